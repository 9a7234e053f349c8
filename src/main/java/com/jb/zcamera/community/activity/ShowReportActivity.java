/*
 * Shows the notice for a reported post that arrives in the Intent as a PushMessage. The title and
 * message strings are picked by the post's media type, with separate texts for photo, video and
 * multi-photo posts.
 */
package com.jb.zcamera.community.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.wecloudpush.PushMessage;

public class ShowReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.seals.camera360.selfie.beauty.R.layout.community_show_report);
        CommunityUtils.setupTitleBar(this,(RelativeLayout)findViewById(com.seals.camera360.selfie.beauty.R.id.j5), getResources().getString(com.seals.camera360.selfie.beauty.R.string.dj));
        TextView title = (TextView) findViewById(com.seals.camera360.selfie.beauty.R.id.mw);
        TextView msg = (TextView) findViewById(com.seals.camera360.selfie.beauty.R.id.mx);
        PushMessage messageBO = (PushMessage) getIntent().getSerializableExtra("messageBO");
        String msgString = getResources().getString(com.seals.camera360.selfie.beauty.R.string.un);
        // These defaults are the photo strings, so any type other than the three checked below
        // also shows the photo text.
        String titleString = getResources().getString(com.seals.camera360.selfie.beauty.R.string.us);
        if (messageBO.getMediaType() == Post.TYPE_PHOTO) {
            titleString = getResources().getString(com.seals.camera360.selfie.beauty.R.string.us);
            msgString = getResources().getString(com.seals.camera360.selfie.beauty.R.string.un);
        } else if (messageBO.getMediaType() == Post.TYPE_VIDEO) {
            titleString = getResources().getString(com.seals.camera360.selfie.beauty.R.string.ur);
            msgString = getResources().getString(com.seals.camera360.selfie.beauty.R.string.um);
        } else if (messageBO.getMediaType() == Post.TYPE_MULTI_PHOTO) {
            titleString = getResources().getString(com.seals.camera360.selfie.beauty.R.string.ut);
            msgString = getResources().getString(com.seals.camera360.selfie.beauty.R.string.uo);
        }
        title.setText(titleString);
        // The four leading spaces indent the first line of the message.
        msg.setText("    " + msgString);
    }
}
