/*
 * Lists push messages with an unread dot, a status label and a body, and sends a tap to a screen
 * chosen by the message type. getView reuses a MessageViewHolder kept as the row tag, fills it
 * from the PushMessage at that position, and binds a click listener on the row container. A tap
 * first marks an unread message as read through LoginStateManager and hides its dot. It then
 * starts MessageWebActivity, a market link, a class named in the link, ShowWinnersActivity or
 * ShowReportActivity, depending on the type. The message list is held by reference, so addMessages
 * grows the caller's list.
 */
package com.jb.zcamera.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.zcamera.community.activity.MessageWebActivity;
import com.jb.zcamera.community.activity.ShowReportActivity;
import com.jb.zcamera.community.activity.ShowWinnersActivity;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.manager.LoginStateManager;
import com.jb.zcamera.utils.MarketLauncher;
import com.jb.zcamera.wecloudpush.PushMessage;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

/**
 * @Description: 消息界面适配器
 */
public class MessageAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Stored as the caller's own list; addMessages appends to this same list.
     */
    private ArrayList<PushMessage> messages;
    private LayoutInflater inflater;

    public MessageAdapter(Activity activity, ArrayList<PushMessage> messages){
        this.activity = activity;
        this.messages = messages;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows the row index rather than the message.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new MessageViewHolder();
            convertView = inflater.inflate(R.layout.community_message_item,null);

            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.mq);
            viewHolder.statusText = (TextView) convertView.findViewById(R.id.ms);
            viewHolder.unreadDot = (ImageView) convertView.findViewById(R.id.mt);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.mu);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (MessageViewHolder) convertView.getTag();
        }

        final PushMessage message = messages.get(position);
        // A read status of 0 means unread. Any other value hides the dot, and GONE also frees the
        // dot's layout space.
        if(message.getReadStatus() == 0){
            viewHolder.unreadDot.setVisibility(View.VISIBLE);
        }else{
            viewHolder.unreadDot.setVisibility(View.GONE);
        }

        // Types not matched below keep this empty label. "1" and "2001" share one label but open
        // different screens when tapped.
        String statusText = "";
        final String type = message.getType();
        if("1".equals(type) || "2001".equals(type)){
            statusText = activity.getResources().getString(R.string.d9);
        }else if("2".equals(type)){
            statusText = activity.getResources().getString(R.string.dc);
        }else if("3".equals(type)){
            statusText = activity.getResources().getString(R.string.db);
        }else if("4".equals(type)){
            statusText = activity.getResources().getString(R.string.da);
        }else if("5".equals(type)){
            statusText = activity.getResources().getString(R.string.d_);
        }else if("1001".equals(type)){
            statusText = activity.getResources().getString(R.string.dd);
        }

        viewHolder.statusText.setText(statusText);
        // Type "1001" shows a label picked by media type instead of the message content. A media
        // type other than image, GIF or video leaves the body empty.
        if("1001".equals(type)){
            String reportText = "";
            if (message.getMediaType() == Post.TYPE_IMAGE){
                reportText = activity.getResources().getString(R.string.us);
            }else if(message.getMediaType() == Post.TYPE_GIF){
                reportText = activity.getResources().getString(R.string.ur);
            }else if(message.getMediaType() == Post.TYPE_VIDEO){
                reportText = activity.getResources().getString(R.string.ut);
            }
            viewHolder.contentText.setText(reportText);
        }else{
            viewHolder.contentText.setText(message.getContent());
        }

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // 更新未读状态
                    if(message.getReadStatus() == 0){
                        viewHolder.unreadDot.setVisibility(View.GONE);
                        LoginStateManager.getInstance().markAsRead(message);
                    }

                    // 处理跳转
                    if("1".equals(type) || "4".equals(type) || "5".equals(type)){
                        Intent intent = new Intent(activity,MessageWebActivity.class);
                        intent.putExtra("messageBO",message);
                        activity.startActivity(intent);
                    }else if("2".equals(type)){
                        String link = message.getLink();
                        MarketLauncher.openLink(activity,link);
                    }else if("3".equals(type)){
                        // 跳转到其他界面
                        String link = message.getLink();
                        // The link is read as page?name=value. The part before "?" is a class
                        // name, and the value after the first "=" is parsed as the tab index. For
                        // example, "x.MainPage?tab=2" starts x.MainPage with extra_first_page 2. A
                        // link with no "?" or "=", or a value that is not a number, throws; the
                        // catch below handles it and nothing opens.
                        if (!TextUtils.isEmpty(link)) {
                            String[] linkValue = link.split("\\?");
                            String page = linkValue[0];
                            String toValue = linkValue[1].split("=")[1];
                            int tabIndex = Integer.parseInt(toValue);
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("extra_first_page", tabIndex);
                            intent.setClassName(activity, page);
                            activity.startActivity(intent);
                        }
                    }else if("2001".equals(type)){
                        // 跳转到获奖名单
                        Intent intent = new Intent(activity,ShowWinnersActivity.class);
                        intent.putExtra("messageBO",message);
                        activity.startActivity(intent);
                    }else if("1001".equals(type)){
                        // 跳转到举报详情
                        Intent intent = new Intent(activity,ShowReportActivity.class);
                        intent.putExtra("messageBO",message);
                        activity.startActivity(intent);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        return convertView;
    }

    /**
     * Appends to the shared list and refreshes the view. A null argument throws from addAll.
     */
    public void addMessages(ArrayList<PushMessage> newMessages){
        messages.addAll(newMessages);
        notifyDataSetChanged();
    }

    private class MessageViewHolder {
        private RelativeLayout container;
        private TextView statusText;
        private ImageView unreadDot;
        private TextView contentText;
    }

}
