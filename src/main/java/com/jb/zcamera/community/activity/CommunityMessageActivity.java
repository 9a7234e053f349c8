/*
 * Shows the push messages held by LoginStateManager in an XListView backed by MessageAdapter. The
 * list is filled once during onCreate by loadMessages. A separate header layout opens
 * LikeMessageActivity, and pull-to-refresh is turned off.
 */
package com.jb.zcamera.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.jb.zcamera.community.adapter.MessageAdapter;
import com.jb.zcamera.community.manager.LoginStateManager;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.filterstore.xlistview.XListView;
import com.jb.zcamera.wecloudpush.PushMessage;

import java.util.ArrayList;

public class CommunityMessageActivity extends AppCompatActivity implements View.OnClickListener, XListView.XListViewListener {

    private XListView messageList;
    private MessageAdapter messageAdapter;
    private RelativeLayout likeMessageLayout;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.seals.camera360.selfie.beauty.R.layout.community_message);
        activity = this;
        RelativeLayout titleBar = (RelativeLayout) findViewById(com.seals.camera360.selfie.beauty.R.id.j5);
        CommunityUtils.setupTitleBar(this, titleBar, getResources().getString(com.seals.camera360.selfie.beauty.R.string.dj));
        likeMessageLayout = (RelativeLayout) findViewById(com.seals.camera360.selfie.beauty.R.id.mo);
        messageList = (XListView) findViewById(com.seals.camera360.selfie.beauty.R.id.mp);
        messageList.setPullLoadEnable(true);
        messageList.setXListViewListener(this);
        messageList.setDivider(null);
        messageList.setPullRefreshEnable(false);
        // The adapter starts with an empty list; the messages are appended afterwards through
        // addMessages.
        messageAdapter = new MessageAdapter(activity, new ArrayList<PushMessage>());
        messageList.setAdapter(messageAdapter);
        loadMessages();

        likeMessageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommunityMessageActivity.this, LikeMessageActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onClick(View view) {

    }


    private void showMessages(ArrayList<PushMessage> messages) {
        messageAdapter.addMessages(messages);
    }

    /**
     * Reads the current message list from the LoginStateManager singleton a single time; nothing
     * in this class reloads it afterwards.
     */
    private void loadMessages() {
        LoginStateManager manager = LoginStateManager.getInstance();
        ArrayList<PushMessage> messages = manager.getMessages();
        showMessages(messages);
    }


    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
