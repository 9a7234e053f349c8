/*
 * Shows one community post from a list passed in the Intent: a swipeable network preview, the
 * author's avatar and name, the description, and like, view and share controls. onCreate builds
 * the preview, looks up the views into a CommunityViewHolder, and calls bindItem for the post at
 * the chosen position. bindItem can run again when an EventBus event arrives, so the activity
 * registers on the bus in onCreate and unregisters in onDestroy. The action button downloads the
 * media through the share dialog helper, which is released when the activity is destroyed.
 */
package com.jb.zcamera.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.zcamera.community.bean.CommunityEvent;
import com.jb.zcamera.community.bean.CommunityVideoInfo;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.holder.CommunityViewHolder;
import com.jb.zcamera.community.utils.AvatarLoader;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.community.utils.ImageLoader;
import com.jb.zcamera.community.utils.LikeManager;
import com.jb.zcamera.community.view.CircleImageView;
import com.jb.zcamera.community.view.NetImagePreviewView;
import com.jb.zcamera.image.shareimage.ShareImageDialog;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.seals.camera360.selfie.beauty.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ShowDetailsActivity extends CustomThemeActivity {
    private Activity activity;
    private ArrayList<Post> itemList;
	private CircleImageView avatarView;
	private ShareImageDialog shareHelper;
	/**
	 * Its view fields are filled in onCreate, and the whole holder is handed to LikeManager, which
	 * drives the like, unlike and count views.
	 */
	private CommunityViewHolder detailModel = new CommunityViewHolder();
	private NetImagePreviewView previewView;
    private ImageView actionButton;
    private TextView titleView;
    private TextView contentView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = ShowDetailsActivity.this;
		Intent intent = getIntent();
		// With no extra, position defaults to 0; it selects both the bound post and the page the
		// preview starts on.
		int position = intent.getIntExtra("position", 0);
		itemList = (ArrayList<Post>)intent.getSerializableExtra("list");
		// A missing or empty list closes the screen before any view or bus registration is set up.
		if (itemList == null || itemList.size() < 1) {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		shareHelper= new ShareImageDialog(this);
		// The preview is built before the layout is inflated and is then added into its container
		// further down.
		previewView = new NetImagePreviewView(this, false, position, itemList);

		setContentView(R.layout.bt);
        EventBus.getDefault().register(this);

        detailModel.likeCountText = (TextView) findViewById(R.id.le);
        detailModel.viewCountText = (TextView) findViewById(R.id.lg);
        detailModel.shareCountText = (TextView) findViewById(R.id.lj);
        detailModel.likeButton = (ImageView) findViewById(R.id.ld);
        detailModel.unlikeButton = (ImageView) findViewById(R.id.lf);
        detailModel.shareIcon = (ImageView) findViewById(R.id.li);
        titleView = (TextView) findViewById(R.id.o5);
        contentView = (TextView) findViewById(R.id.o6);
        actionButton = (ImageView) findViewById(R.id.lh);
		
		RelativeLayout rl_show_details = (RelativeLayout) findViewById(R.id.o2);
		rl_show_details.addView(previewView);
		
		final Post item = itemList.get(position);
		
		String titleName = intent.getStringExtra("titleName");
		
		CommunityUtils.setupTitleBar(activity, (RelativeLayout)findViewById(R.id.j5), titleName);
		
		avatarView = (CircleImageView)findViewById(R.id.o4);
		bindItem(item);
		// The listener captures the post chosen at creation, so the avatar still opens that user's
		// page after an event rebinds the screen with another post.
		avatarView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommunityUtils.openOthersPage(item.getUserId(),item.getAvatarUrl(),item.getUserName());
			}
		});
	}

    /**
     * Photos and videos download the post's own media URL, while multi-photo posts download the
     * URL passed in, which is the picture now shown in the preview; any other type downloads
     * nothing. The result goes to shareHelper.
     */
    private void downloadMedia(Post post, String url) {
        AvatarLoader loader = new AvatarLoader(this);
        if (post.getType() == Post.TYPE_PHOTO) {
            loader.download(post.getMediaUrl(), post.getType(), shareHelper);
        } else if (post.getType() == Post.TYPE_VIDEO) {
            loader.download(post.getMediaUrl(), post.getType(), shareHelper);
        } else if (post.getType() == Post.TYPE_MULTI_PHOTO) {
            // several pictures: take the one currently shown in the preview
            loader.download(url, post.getType(), shareHelper);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
	private void bindItem(final Post post) {
		if (post != null) {
            titleView.setText(post.getUserName());
            if (!TextUtils.isEmpty(post.getDescription())) {
                contentView.setText(post.getDescription());
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }
            contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommunityUtils.openTopicDetails(ShowDetailsActivity.this.activity, post.getTopicId());
				}
			});
			String url = post.getAvatarUrl();
			// The URL is stored as the view's tag before the image request is made.
			avatarView.setTag(url);
			ImageLoader.getInstance().displayCircle(activity, url, avatarView);
			
			LikeManager manager = new LikeManager();
			manager.bindLikeButtons(activity, detailModel, post, 1004);

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no display name the user is sent to login instead of starting a
                    // download.
                    if (TextUtils.isEmpty(CommunityUtils.getDisplayName())) {
                        CommunityUtils.goToLogin();
                    } else {
                        if (previewView != null) {
                            downloadMedia(post, previewView.getCurrentUrl());
                        }
                    }
                }
            });
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shareHelper != null) {
			shareHelper.release();
		}
        EventBus.getDefault().unregister(this);
	}
	private CommunityVideoInfo refreshedMedia;
	/**
	 * Event 2004 rebinds the texts and buttons with the event's post. Event 2007 copies the post's
	 * video fields into a new CommunityVideoInfo and refreshes the preview with it. Any other id
	 * is ignored.
	 */
	public void onEvent(CommunityEvent event) {
        Post post = event.getPost();
		int eventId = event.getEventId();
		if (eventId == 2004) {
			bindItem(post);
		} else  if (eventId == 2007) {
            refreshedMedia = new CommunityVideoInfo();
            refreshedMedia.setVideoId(post.getVideoId());
            refreshedMedia.setProductId(post.getProductId());
            refreshedMedia.setVideoSize(post.getVideoSize());
            refreshedMedia.setCoverUrl(post.getCoverUrl());
            refreshedMedia.setVideoUrl(post.getMediaUrl());
			previewView.refreshVideo(refreshedMedia);
		} 
	}

}
