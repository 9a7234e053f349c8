/*
 * Shows a local image, GIF or video before it is posted to a community topic, lets the user pick
 * at most one share target, and publishes it when the publish button is pressed. Publishing is a
 * chain of callbacks. A video is first uploaded by prepareImage, and its result is turned into an
 * image file for publishPost; images and GIFs go straight to publishPost. publishPost uploads the
 * file and asks HttpUtil to create the post, which replies through publishHandler. On success,
 * shareAndExit starts the selected share path or closes the screen; the Facebook path resumes in
 * onActivityResult before postToFacebook runs.
 */
package com.jb.zcamera.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.jb.gosms.gif.GifUtils;
import com.jb.zcamera.background.util.NetworkUtils;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.community.bean.CommunityEvent;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.bean.TopicImage;
import com.jb.zcamera.community.utils.AvatarUploader;
import com.jb.zcamera.community.utils.CommunityDialogs;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.community.view.TextureVideoView;
import com.jb.zcamera.facebooksdk.FacebookShareCallback;
import com.jb.zcamera.facebooksdk.FacebookShareHelper;
import com.jb.zcamera.filterstore.imageloade.BitmapFileSaver;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.gallery.util.UrlUtils;
import com.jb.zcamera.pref.ConfigPrefs;
import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;

import de.greenrobot.event.EventBus;
import pl.droidsonroids.gif.GifImageView;

/**
 * 确认发布界面。
 */
public class ConfirmReleaseActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Holds this activity so the anonymous listeners and the inner task can use it as a Context.
	 */
	private Activity activity;

	private int topicId; // 话题Id

	/**
	 * Stays empty until a media file is known. It is set directly for video and GIF, or by
	 * ImageLoadTask once the decoded image has been saved again. The publish button ignores clicks
	 * while it is empty.
	 */
	private String imagePath = ""; // 本地图片路径

	private String shareFailMessage = "分享失败!"; // 分享失败提示语

	private FacebookShareHelper facebookShare; // 分享到facebook的类

	private CallbackManager callbackManager;

	private ImageView facebookButton; // facebook按钮

	private ImageView instagramButton; // instagram按钮

	private ImageView wechatButton; // wechat按钮

	private TextView facebookLabel; // facebook文字按钮

	private TextView instagramLabel; // instagram文字按钮

	private TextView wechatLabel; // wechat文字按钮
	
	private TextureVideoView videoView;

	/**
	 * Filled from publishHandler's success message; for non-video posts, postToFacebook can share
	 * a link only when this is non-empty.
	 */
	private String publishedUrl = ""; // 发布成功的图片链接

	/**
	 * Chosen in onCreate from the file name and read later by the server publish call and by
	 * postToFacebook, so it keeps the original type even when a video is sent on as an image.
	 */
	private int mediaType = Post.TYPE_IMAGE; // 发布内容的类型
	
	/**
	 * toggleShareTarget keeps at most one of these three flags true; shareAndExit checks them in
	 * the order facebook, instagram, wechat.
	 */
	private boolean facebookSelected = false;

	private boolean instagramSelected = false;

	private boolean wechatSelected = false;

	/**
	 * Overwritten in onCreate from preferences and appended to every statistics event name.
	 */
	private String source = "d"; // 来源

	/**
	 * Lets prepareImage's success callback publish only once per prepareImage call, even if the
	 * uploader reports success again.
	 */
	private boolean pathResolved = false; // 发布地址is ready

	/**
	 * Same guard for publishPost, so the server publish request is sent only once per upload.
	 */
	private boolean uploadDone = false; // 图片发布是否完成


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.community_confirm_release);

		activity = this;

		// 初始化标题栏的按钮
		RelativeLayout titlebar = (RelativeLayout)findViewById(R.id.j5);
		CommunityUtils.setupTitleBar(activity, titlebar, getResources().getString(R.string.dm));

		facebookShare = new FacebookShareHelper(this);

		callbackManager = facebookShare.getCallbackManager();

		facebookButton = (ImageView)findViewById(R.id.kq);
		instagramButton = (ImageView)findViewById(R.id.ks);
		wechatButton = (ImageView)findViewById(R.id.ku);

		facebookLabel = (TextView)findViewById(R.id.kr);
		instagramLabel = (TextView)findViewById(R.id.kt);
		wechatLabel = (TextView)findViewById(R.id.kv);

		facebookButton.setOnClickListener(this);

		instagramButton.setOnClickListener(this);

		wechatButton.setOnClickListener(this);

		// 发布的图片或者视频
		ImageView imageView = (ImageView)findViewById(R.id.kj);
		GifImageView gifImage = (GifImageView)findViewById(R.id.kk);
		videoView = (TextureVideoView)findViewById(R.id.ki);

		Intent intent = getIntent();

		source = ConfigPrefs.getString("commu_photograph_default");

		// Missing extras give topic 0 and a null imageUrl; in that case only a topicThumbnailBO
		// extra produces a preview.
		topicId = intent.getIntExtra("topicId", 0);
		String imageUrl = intent.getStringExtra("imageUrl");
		TopicImage topicImage = (TopicImage)intent.getSerializableExtra("topicThumbnailBO");

		// 日志统计
		ProStatistics.logEvent("commu_publish_main_" + source);

		// 设置标题和标签
		if (!TextUtils.isEmpty(imageUrl)) {
			// The order of checks matters: ".mp4" first, then the GIF check on the file, and
			// anything else is decoded as a still image. For example, clip.mp4 plays in the video
			// view and sets mediaType to video.
			if (imageUrl.endsWith(".mp4")) {// 视频
				videoView.setVisibility(ImageView.VISIBLE);
				imageView.setVisibility(ImageView.GONE);
				gifImage.setVisibility(ImageView.GONE);
				mediaType = Post.TYPE_VIDEO;
				imagePath = imageUrl;
				// 播放本地视频
				videoView.setVideoPath(imagePath);
			} else if(GifUtils.isGifFile(imageUrl)){
				gifImage.setVisibility(ImageView.VISIBLE);
				imageView.setVisibility(ImageView.GONE);
				videoView.setVisibility(ImageView.GONE);
				mediaType = Post.TYPE_GIF;
				imagePath = imageUrl;
				gifImage.setImageURI(Uri.fromFile(new File(imageUrl)));
			} else { // 图片
				mediaType = Post.TYPE_IMAGE;
				imageView.setVisibility(ImageView.VISIBLE);
				gifImage.setVisibility(ImageView.GONE);
				videoView.setVisibility(ImageView.GONE);
				// Placeholder shown until ImageLoadTask decodes the file. The task also saves a
				// copy and sets imagePath, so publishing does nothing until it finishes.
				imageView.setImageResource(R.drawable.filter_store_details_default);
				// 异步加载缩略图
				new ImageLoadTask(imageView).execute(imageUrl);
			}

		} else {
			// Without an imageUrl the topic thumbnail is loaded, its saved copy becomes imagePath,
			// and mediaType stays image.
			if (topicImage != null) {
				imageView.setImageResource(R.drawable.filter_store_details_default);
				new ImageLoadTask(imageView).execute(topicImage.getUrl());
			}
		}

		// 发布
		findViewById(R.id.kw).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Network is checked first. While imagePath is still empty the click is ignored
				// with no feedback.
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					Toast.makeText(activity, getResources().getString(R.string.gj), Toast.LENGTH_LONG)
						.show();
				} else if (!TextUtils.isEmpty(imagePath)) {
					// This loading dialog is dismissed by either upload failure callback or by
					// publishHandler.
					CommunityDialogs.getInstance().showLoading(activity);

					// 日志统计
					ProStatistics.logEvent("commu_publish_click_" + source);
					ProStatistics.logEvent("commu_p_c_tid" + topicId + "_" + source);

					// Videos take two uploads (prepareImage, then publishPost); other types upload
					// once with an empty extra path.
					if (mediaType == Post.TYPE_VIDEO) {
						prepareImage(mediaType, imagePath, topicId);
					} else {
						publishPost(mediaType, imagePath, "", topicId);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 先上传原文件，成功后将结果转为图片再发布
	 */
	private void prepareImage(int mediaType, String imagePath, int inputTopicId) {
		// Reset on each call so the first success of this upload can go on to publish.
		pathResolved = false;

		final int tid = inputTopicId;

		AvatarUploader.upload(mediaType, imagePath, new ShareListener() {

			@Override
			public void onSuccess(int picType, String url, String fileName) {
				if (!pathResolved) {

					// Turns the returned url into a local path with UrlUtils and passes it to
					// BitmapFileSaver.save. The result is published as an image, and the
					// uploader's fileName is passed along as path.
					String srcPath = BitmapFileSaver.save(UrlUtils.getLocalPath(url, 1));

					publishPost(Post.TYPE_IMAGE, srcPath, fileName, tid);

					pathResolved = true;
				}
			}

			@Override
			public void onFailure() {
				Toast.makeText(activity, activity.getResources().getString(R.string.eb), Toast.LENGTH_LONG).show();
				CommunityDialogs.getInstance().dismissLoading();
			}
		});
	}

	/**
	 * 上传并最终发布
	 */
	private void publishPost(int type, final String imagePath, final String path, final int tid) {
		uploadDone = false;

		AvatarUploader.upload(type, imagePath, new ShareListener() {

			@Override
			public void onSuccess(int picType, String url, String fileName) {
				// Only the first success proceeds. The server request uses the mediaType field
				// rather than type, so a video is reported as a video even though the uploaded
				// file is the image from prepareImage. path is empty for images and GIFs.
				if (!uploadDone) {
					// 服务器发布
					HttpUtil.uploadInvolveImage(publishHandler, tid, mediaType, url, path);

					uploadDone = true;
				}
			}

			@Override
			public void onFailure() {
				// 上传失败
				Toast.makeText(activity, activity.getResources().getString(R.string.eb), Toast.LENGTH_LONG).show();
				// 日志统计
				ProStatistics.logEvent("commu_publish_failure_" + source);
				ProStatistics.logEvent("commu_p_f_tid" + tid + "_" + source);
				CommunityDialogs.getInstance().dismissLoading();
			}
		});
	}

	/**
	 * 发布post结束
	 */
	private Handler publishHandler = new Handler() {
		// The no-argument Handler uses the Looper of the thread that created this field, here the
		// main thread, so UI calls are allowed. Loading is dismissed before the result is read, on
		// both success and failure.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 隐藏loading
			CommunityDialogs.getInstance().dismissLoading();

			// what 1 means success, with the published url in obj. Any other value is a failure,
			// and arg1 holds the server's code.
			if (msg.what == 1) {
				// 统计发布成功
				ProStatistics.logEvent("commu_publish_success_" + source);
				ProStatistics.logEvent("commu_p_s_tid" + topicId + "_" + source);

				Toast.makeText(ConfirmReleaseActivity.this, getResources().getString(R.string.ec), Toast.LENGTH_LONG)
					.show();

				// 编辑界面
				publishedUrl = (String)msg.obj;

				// 分享
				shareAndExit();

			} else {
				// 发布失败
				// 统计发布失败
				ProStatistics.logEvent("commu_publish_failure_" + source);
				ProStatistics.logEvent("commu_p_f_tid" + topicId + "_" + source);

				if (msg.arg1 == 10009) { // 用户没有发帖权限
					CommunityDialogs.getInstance().showCustomDialog(activity);
				} else {
					// 失败重新上传提示
					Toast.makeText(ConfirmReleaseActivity.this, getResources().getString(R.string.eb), Toast.LENGTH_LONG)
						.show();
				}
			}
		}
	};

	/**
	 * 分享之前的准备
	 */
	private void shareAndExit() {

		// Posts a CommunityEvent of type 2005 on the default EventBus before any sharing, so
		// subscribers are told whichever share path follows.
		CommunityEvent event = new CommunityEvent();
		event.setType(2005);
		EventBus.getDefault().post(event);

		// 多渠道分享
		if (facebookSelected) {// facebook
			// Facebook needs a login first. The share itself happens in postToFacebook once
			// onActivityResult sees RESULT_OK.
			loginFacebook();
		} else if (instagramSelected) {// instagram
			shareToInstagram();
		} else if (wechatSelected) {// wechat
			shareToWechat();
		} else {
			// With no target selected, the screen closes right after publishing.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.kq == v.getId()) { // facebook
			toggleShareTarget(1);
		} else if (R.id.ks == v.getId()) { // instagram
			toggleShareTarget(2);
		} else if (R.id.ku == v.getId()) { // wechat
			toggleShareTarget(3);
		}
	}

	/**
	 * 选择某个要分享的目标
	 * 
	 * @param index 1 -- facebook，2 -- instagram，3 -- wechat
	 */
	private void toggleShareTarget(int index) {
		// Flips the tapped target and clears the other two. Tapping a selected target leaves none
		// selected: tapping facebook twice turns all three off.
		if (index == 1) { // facebook
			if (facebookSelected) {// 取消选中
				deselectFacebook();
			} else {// 选中
				selectFacebook();
			}

			deselectInstagram();
			deselectWechat();
		} else if (index == 2) { // instagram
			if (instagramSelected) {// 取消选中
				deselectInstagram();
			} else {// 选中
				selectInstagram();
			}

			deselectFacebook();
			deselectWechat();
		} else if (index == 3) { // wechat
			if (wechatSelected) {// 取消选中
				deselectWechat();
			} else {// 选中
				selectWechat();
			}

			deselectFacebook();
			deselectInstagram();
		}
	}

	/**
	 * 选择facebook
	 */
	private void selectFacebook() {
		// Flag, icon and label colour change together, so the buttons always show which flag is
		// set.
		facebookSelected = true;
		facebookButton.setImageResource(R.drawable.share_icon_facebook);
		facebookLabel.setTextColor(getResources().getColor(R.color.community_share_text));
	}

	/**
	 * 取消选择Facebook
	 */
	private void deselectFacebook() {
		facebookSelected = false;
		facebookButton.setImageResource(R.drawable.community_share_facebook_off);
		facebookLabel.setTextColor(getResources().getColor(R.color.community_topic_top));
	}

	/**
	 * 选择Instagram
	 */
	private void selectInstagram() {
		instagramSelected = true;
		instagramButton.setImageResource(R.drawable.share_icon_instagram);
		instagramLabel.setTextColor(getResources().getColor(R.color.community_share_text));
	}

	/**
	 * 取消选择Instagram
	 */
	private void deselectInstagram() {
		instagramSelected = false;
		instagramButton.setImageResource(R.drawable.community_share_instagram_off);
		instagramLabel.setTextColor(getResources().getColor(R.color.community_topic_top));
	}

	/**
	 * 选择wechat
	 */
	private void selectWechat() {
		wechatSelected = true;
		wechatButton.setImageResource(R.drawable.community_share_wechat_on);
		wechatLabel.setTextColor(getResources().getColor(R.color.community_share_text));
	}

	/**
	 * 取消选择wechat
	 */
	private void deselectWechat() {
		wechatSelected = false;
		wechatButton.setImageResource(R.drawable.community_share_wechat_off);
		wechatLabel.setTextColor(getResources().getColor(R.color.community_topic_top));
	}

	/**
	 * 加载图片
	 */
	private class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {

		private ImageView imageView;

		private ImageLoadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				// Decodes the file off the main thread and saves a new copy whose path replaces
				// imagePath. An exception here is logged and leaves imagePath as it was.
				bitmap = BitmapFactory.decodeFile(params[0]);
				imagePath = BitmapFileSaver.save(bitmap);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// An empty imagePath here means no copy was saved, so the user gets a warning and the
			// publish button stays inert.
			if (TextUtils.isEmpty(imagePath)) {
				Toast.makeText(activity, activity.getResources().getString(R.string.in), Toast.LENGTH_LONG).show();
			}

			try {
				// result is null when decoding failed or threw.
				imageView.setImageBitmap(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
	}

	/**
	 * 上传Avatar的回调监听。主要是上传图片是否成功的回调
	 */
	public interface ShareListener {

		/**
		 * 上传成功
		 */
		public void onSuccess(int clipType, String url, String fileName);

		/**
		 * 上传失败
		 */
		public void onFailure();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Facebook's CallbackManager must see the result first so the login started by
		// loginFacebook completes. Any RESULT_OK then triggers postToFacebook, whatever the
		// requestCode.
		callbackManager.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			postToFacebook();
		}
	}

	/**
	 * 分享微信
	 */
	private void shareToWechat() {

		// 图片文件path
		File imageFile = new File(imagePath);

		// If the file is missing, nothing happens and the screen stays open. A successful launch
		// closes the activity; a failed one shows a toast.
		if (imageFile.exists()) {
			Uri uri = Uri.fromFile(imageFile);
			BitmapBean bean = new BitmapBean();
			bean.mType = 2;
			bean.mUri = uri;

			if (!ShareImageTools.startShareActivity(activity,
				"com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareToTimeLineUI",
				bean)) {
				Toast.makeText(activity, shareFailMessage, Toast.LENGTH_LONG)
					.show();
			} else {
				finish();
			}
		}
	}

	/**
	 * 分享到instagram
	 */
	private void shareToInstagram() {

		// 图片文件path
		File imageFile = new File(imagePath);

		// Same rule as shareToWechat: a missing file does nothing, and the screen closes only
		// after a successful launch.
		if (imageFile.exists()) {

			Uri uri = Uri.fromFile(imageFile);

			if (!ShareImageTools.startInstagramShareActivity(activity,
				"com.instagram.android",
				"com.instagram.android.activity.ShareHandlerActivity",
				uri,
				true)) {
				Toast.makeText(activity, shareFailMessage, Toast.LENGTH_LONG)
					.show();
			} else {
				finish();
			}
		}
	}

	/**
	 * 登录facebook
	 */
	private void loginFacebook() {
		// The SDK is initialised each time a Facebook share starts, just before login.
		FacebookSdk.sdkInitialize(this);
		facebookShare.login(this);
	}

	/**
	 * 分享到facebook
	 */
	private void postToFacebook() {
		String text = getResources().getString(R.string.fh);

		ShareCallback shareCallback = new ShareCallback();

		// Videos are uploaded from the local imagePath. Images and GIFs share the published link,
		// so they need publishedUrl.
		if (mediaType == Post.TYPE_VIDEO) {// 视频
			facebookShare.uploadVideo(imagePath, text, shareCallback);
		} else {
			if (TextUtils.isEmpty(publishedUrl)) {
				Toast.makeText(activity, shareFailMessage, Toast.LENGTH_LONG)
					.show();
			} else {
				facebookShare.shareLink(publishedUrl, "http://photo-share.example/#fb_filter", text, shareCallback);
			}
		}

	}

	/**
	 * 分享的响应
	 */
	private class ShareCallback implements FacebookShareCallback {

		@Override
		public void onShareSuccess() {
			// Only success closes the screen; on failure the user stays here with a toast.
			finish();
		}

		@Override
		public void onShareFailed() {
			Toast.makeText(activity, shareFailMessage, Toast.LENGTH_LONG)
				.show();
		}
	}

	/**
	 * 启动确认编辑界面
	 */
	public static void startConfirmReleaseActivity(Activity launchActivity, String imagePath, int topicId) {
		// Only imageUrl and topicId are set, so onCreate finds no topicThumbnailBO and imagePath
		// must name a local file.
		Intent intent = new Intent(launchActivity, ConfirmReleaseActivity.class);
		intent.putExtra("imageUrl", imagePath);
		intent.putExtra("topicId", topicId);
		launchActivity.startActivity(intent);
	}

}
