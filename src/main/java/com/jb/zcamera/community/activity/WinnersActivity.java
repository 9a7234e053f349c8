/*
 * Builds a list screen in code from the intent extras. The optional title becomes the window
 * title, and each winning post fills a two-line system row with its author name above its
 * description.
 */
package com.jb.zcamera.community.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.zcamera.community.bean.Post;

import java.util.ArrayList;

/**
 * Lists a topic's winning posts (extra "list", an ArrayList of Post) under the topic's title
 * (extra "title"): each row names the winner and the post's text.
 */
public class WinnersActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        @SuppressWarnings("unchecked")
        ArrayList<Post> winners = (ArrayList<Post>) getIntent().getSerializableExtra("list");
        // A missing list extra gives an empty list, so the screen still opens, with no rows.
        if (winners == null) {
            winners = new ArrayList<Post>();
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<Post>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, winners) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter inflates or reuses the two-line row and writes the post's
                // toString into text1; both text views are then overwritten below.
                View row = super.getView(position, convertView, parent);
                Post post = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(post.getUserName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(post.getDescription());
                return row;
            }
        });
        setContentView(listView);
    }
}
