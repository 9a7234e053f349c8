/*
 * Shared helpers for the community screens: third-party sign-in, stored account data, screen
 * navigation, post conversion, date formatting and image sizing. Facebook sign-in finishes in SDK
 * callbacks and hands a UserProfile to a LoginCallback. WeChat sign-in is split in two:
 * wechatLogin keeps the callback in a static field, and loginWithWechatCode later exchanges the
 * returned code over HTTP and reports to that same callback. saveAccount, loadAccount and
 * clearAccount share one set of preference keys, and the login checks read the stored account id
 * back through getDisplayName. The static fields are shared by every caller in the process.
 */
package com.jb.zcamera.community.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jb.zcamera.CameraApp;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.community.activity.CommunityLoginActivity;
import com.jb.zcamera.community.activity.CommunityMainActivity;
import com.jb.zcamera.community.activity.OthersActivity;
import com.jb.zcamera.community.activity.ShowDetailsActivity;
import com.jb.zcamera.community.activity.TopicDetailsActivity;
import com.jb.zcamera.community.bean.AuthorInfo;
import com.jb.zcamera.community.bean.CommunityMessage;
import com.jb.zcamera.community.bean.CommunityTopicList;
import com.jb.zcamera.community.bean.HotPost;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.bean.TopicInfo;
import com.jb.zcamera.community.bean.UserProfile;
import com.jb.zcamera.filterstore.utils.CacheManager;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.pref.PreferenceHelper;
import com.jb.zcamera.store.util.StoreUrlUtil;
import com.seals.camera360.selfie.beauty.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.json.JSONObject;

public class CommunityUtils {
	/**
	 * Counts Facebook attempts in the current sign-in run; every outcome that reports to the
	 * caller first resets it to zero, so it caps the profile-wait retries.
	 */
	private static int loginAttempts = 0;
	/**
	 * Ids seen so far as boxed Longs, oldest first, capped at 100 entries by checkAndRecordId.
	 */
	private static ArrayList recentIds = new ArrayList();
	private static IWXAPI wxApi = null;
	/**
	 * Kept between wechatLogin and loginWithWechatCode, because the code exchange runs later and
	 * has no callback parameter of its own.
	 */
	private static LoginCallback loginCallback = null;

	/**
	 * Each call registers a fresh callback on the shared LoginManager and then starts a login with
	 * publish permission. A second attempt comes only from handleLoginResult.
	 */
	public static void facebookLogin(final Activity activity, final CallbackManager callbackManager, final LoginCallback callback){
		loginAttempts ++;
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						handleLoginResult(loginResult);
					}

					protected void handleLoginResult(LoginResult loginResult){
						try{
							Profile profile = Profile.getCurrentProfile();
							// A null result or callback resets the counter but reports nothing to
							// the caller.
							if (loginResult == null || callback == null){
								loginAttempts = 0;
							}
							else if (profile != null) {
								// Needs both the token's user id and the loaded Profile; the image
								// URL asks for a 480 by 480 picture.
								UserProfile account = new UserProfile();
								account.setThirdPartyId(loginResult.getAccessToken().getUserId());
								account.setDisplayName(profile.getName());
								account.setImageUrl(profile.getProfilePictureUri(480, 480).toString());
								loginAttempts = 0;
								callback.onSuccess(account);
							}
							else if (loginAttempts < 2){
								// Profile not loaded yet, retry the login
								facebookLogin(activity, callbackManager, callback);
							}
							else {
								resetAndFail(callback);
							}
						}
						catch(Exception e){
							e.printStackTrace();
							resetAndFail(callback);
						}

					}

					@Override
					public void onCancel() {
						if(DebugLog.isDebug())
							DebugLog.logError("login", "fb login onCancel");
						resetAndFail(callback);
					}

					@Override
					public void onError(FacebookException error) {
						resetAndFail(callback);
						if(DebugLog.isDebug())   {
							DebugLog.logError("login", "facebookLogin " + error.getLocalizedMessage());
						}
					}
				});

		LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
	}

	/**
	 * Resets the attempt counter before reporting, so the next facebookLogin starts again from
	 * one.
	 */
	private static void resetAndFail(LoginCallback callback){
		loginAttempts = 0;
		if(callback != null){
			callback.onError();
		}
	}

	/**
	 * Lazily creates and registers a single WeChat API object. The first activity passed is the
	 * one used to create it, and later calls reuse it.
	 */
	public static IWXAPI getWxApi(Activity activity){
		if (wxApi == null){
			wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
		}
		return wxApi;
	}

	/**
	 * Sends only the auth request; the result arrives as a code that must be passed to
	 * loginWithWechatCode, which reports to the callback saved here.
	 */
	public static void wechatLogin(final Activity activity, final LoginCallback callback){
		loginCallback = callback;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_zcamera";
		getWxApi(activity).sendReq(req);
	}

	public static void loginWithWechatCode(final String code, final Activity activity){
		// Network calls run on a new thread, so the callback is invoked off the main thread and
		// any UI work in it needs its own hand-off.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// First request trades the authorization code for an access token and openid;
					// a null body from httpGet goes to the error branch.
					String url = StoreUrlUtil.getUrl("/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code");
					String result = httpGet(url);
					if (result != null) {
    					JSONObject access = new JSONObject(result);
        				url = StoreUrlUtil.getUrl("/sns/userinfo?access_token=" + access.getString("access_token") + "&openid=" + access.getString("openid"));
        				if(DebugLog.isDebug())   {
        					// Logs only the part before '?', keeping the token and openid out of
        					// the log.
        					DebugLog.logDebug("CommunityUtils", "userUrl: " + url.substring(0, url.indexOf('?')));
        				}
        				String userInfo = httpGet(url);
        				if(DebugLog.isDebug())   {
        					DebugLog.logDebug("CommunityUtils", "wxUserInfo: " + userInfo);
        				}
        				UserProfile account = parseWeiXinUser(userInfo);
        				if(DebugLog.isDebug())   {
        					DebugLog.logDebug("CommunityUtils", "account " + account);
        				}
        				// The activity is finished in every branch before the callback runs.
        				activity.finish();
						if(loginCallback != null)   {
							// A profile counts as a success only when it has a non-empty openid;
							// parseWeiXinUser returns an object even when parsing fails.
							if(account != null && !TextUtils.isEmpty(account.getThirdPartyId()))   {
								loginCallback.onSuccess(account);
							}else   {
								loginCallback.onError();
							}
						}

					}
					else {
						activity.finish();
						if(loginCallback != null)   {
							loginCallback.onError();
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					activity.finish();
					if(loginCallback != null)   {
						loginCallback.onError();
					}
				}
			}
		}).start();
	}

	/**
	 * Fields are set in order, so a missing key stops the rest: without "openid" the id stays
	 * unset and the caller reports an error. Parse errors are printed, not thrown.
	 */
	private static UserProfile parseWeiXinUser(String userInfo) {
		UserProfile account = new UserProfile();
		try {
            JSONObject weiXinUser = new JSONObject(userInfo);
            account.setThirdPartyId(weiXinUser.getString("openid"));
            account.setImageUrl(weiXinUser.getString("headimgurl"));
            account.setDisplayName(weiXinUser.getString("nickname"));
            Log.i("getUserByTopicId", "parseWeiXin : " + weiXinUser.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
		return account;
	}

	/**
	 * Returns the response body whatever the HTTP status, or null when the request throws. The
	 * https protocol is registered again on each call, with the default port 443.
	 */
	private static String httpGet(String urlString){
		String result = null;
		HttpClient client = new HttpClient();
		Protocol.registerProtocol("https", new Protocol("https", new SSLProtocolSocketFactory(), 443));

		GetMethod getMethod = new GetMethod(urlString);
		getMethod.setFollowRedirects(true);
		getMethod.addRequestHeader("Content-Type",
				"text/html;charset=UTF-8");
		HttpMethodParams params = new HttpMethodParams();
		params.setContentCharset("UTF-8");
		getMethod.setParams(params);

		try {
			client.executeMethod(getMethod);
			result = getMethod.getResponseBodyAsString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Starts from the application context, which is why the new-task flag is needed.
	 */
	public static void goToLogin(){
		Context context = CameraApp.getApplication();
		Intent intent = new Intent(context, CommunityLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Writes only non-empty fields and a non-zero sex, so a partial profile leaves earlier stored
	 * values in place. A null account writes nothing.
	 */
	public static void saveAccount(UserProfile account){
		if(account != null){
			if(!TextUtils.isEmpty(account.getAccountId())){
				PreferenceHelper.putString("community_account_id", account.getAccountId());
			}
			if(!TextUtils.isEmpty(account.getDisplayName())){
				PreferenceHelper.putString("community_display_name", account.getDisplayName());
			}
			if(!TextUtils.isEmpty(account.getImageUrl())){
				PreferenceHelper.putString("community_image_url", account.getImageUrl());
			}
			if(!TextUtils.isEmpty(account.getImageLocal())){
				PreferenceHelper.putString("community_image_local", account.getImageLocal());
			}
			if(account.getSex() !=  0){
				PreferenceHelper.putInt("community_sex", account.getSex());
			}
		}
	}

	/**
	 * Stores empty strings and 0 rather than removing the keys, so loadAccount then reads empties
	 * and a sex of 0.
	 */
	public static void clearAccount(){
		PreferenceHelper.putString("community_account_id", "");
		PreferenceHelper.putString("community_display_name", "");
		PreferenceHelper.putString("community_image_url", "");
		PreferenceHelper.putString("community_image_local", "");
		PreferenceHelper.putInt("community_sex", 0);
	}

	/**
	 * Always returns a new object; 1 is passed as the default sex for when no value is found.
	 */
	public static UserProfile loadAccount(){
		UserProfile account = new UserProfile();
		account.setAccountId(PreferenceHelper.getString("community_account_id"));
		account.setDisplayName(PreferenceHelper.getString("community_display_name"));
		account.setImageUrl(PreferenceHelper.getString("community_image_url"));
		account.setImageLocal(PreferenceHelper.getString("community_image_local"));
		account.setSex(PreferenceHelper.getInteger("community_sex", 1).intValue());
		return account;
	}

	/**
	 * Returns the stored account id, not the display name; an empty result is what the callers
	 * treat as signed out.
	 */
	public static String getDisplayName(){
		UserProfile account = loadAccount();
		return account != null ? account.getAccountId() : "";
	}

	// Returns true if the id is 0 or was already recorded among the recent ids
	public static boolean checkAndRecordId(String newIdString){
		long newId = Long.parseLong(newIdString);
		boolean result = false;
		if(0 == newId){
			result = true;
		}
		else {
			if(100 <= recentIds.size()){
				recentIds.remove(0);
			}
			if(!recentIds.contains(newId)){
				recentIds.add(newId);
			}
			else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Field-by-field copy; getUser() must be non-null, as the user name comes from it.
	 */
	public static Post toFeedItem(HotPost hotPost){
		Post item = new Post();
		item.setUserAvatar(hotPost.getUserAvatar());
		item.setMessageId(hotPost.getMessageId());
		item.setAuthorId(hotPost.getAuthorId());
		item.setContent(hotPost.getContent());
		item.setAuthorName(hotPost.getAuthorName());
		item.setUserName(hotPost.getUser().getDisplayName());
		item.setImageUrl(hotPost.getImageUrl());
		item.setCreateTime(hotPost.getCreateTime());
		item.setUser(hotPost.getUser());
		item.setTopics(hotPost.getTopics());
		item.setLikeCount(hotPost.getLikeCount());
		item.setLiked(hotPost.isLiked());
		item.setImageWidth(hotPost.getImageWidth());
		item.setImageHeight(hotPost.getImageHeight());
		item.setCommentCount(hotPost.getCommentCount());
		item.setShareCount(hotPost.getShareCount());
		item.setType(hotPost.getType());
		item.setRank(hotPost.getRank());
		item.setHotValue(hotPost.getHotValue());
		item.setLocation(hotPost.getLocation());
		return item;
	}

	/**
	 * Author fields come from the separate AuthorInfo, not from the message, and the message id is
	 * turned into a String.
	 */
	public static Post toFeedItem(CommunityMessage message, AuthorInfo account){
		Post item = new Post();
		item.setUserAvatar(message.getUser().getAvatar());
		item.setMessageId(String.valueOf(message.getMessageId()));
		item.setContent(message.getContent());
		item.setImageUrl(message.getImageUrl());
		item.setCreateTime(message.getCreateTime());
		item.setUser(message.getUser());
		item.setAuthorName(account.getName());
		item.setAuthorId(account.getId());
		item.setUserName(message.getUser().getDisplayName());
		item.setImageUrl(message.getImageUrl());
		item.setLiked(message.isLiked());
		item.setImageWidth(message.getImageWidth());
		item.setImageHeight(message.getImageHeight());
		item.setCommentCount(message.getCommentCount());
		item.setShareCount(message.getShareCount());
		item.setType(message.getType());
		return item;
	}

	/**
	 * Null or empty input gives an empty list, never null.
	 */
	public static ArrayList<Post> toFeedItems(ArrayList<CommunityMessage> messages, AuthorInfo author){
		ArrayList<Post> result = new ArrayList<Post>();
		if(messages != null && messages.size() > 0){
			for(CommunityMessage message : messages){
				result.add(toFeedItem(message, author));
			}
		}
		return result;
	}

	/**
	 * Signed-out users go to login. Otherwise the page opens only for a non-empty user name and
	 * another account's id; tapping one's own avatar does nothing. The stored id must parse as a
	 * long.
	 */
	public static void openOthersPage(long othersAccountId, String imageUrl, String userName){
		String accountId = CommunityUtils.getDisplayName();
		if(TextUtils.isEmpty(accountId)){
			goToLogin();
		}
		else if(!TextUtils.isEmpty(userName) && othersAccountId != Long.parseLong(accountId)){
			ProStatistics.recordEvent("commu_others_portrait");
			Context context = CameraApp.getApplication();
			Intent intent = new Intent(context, OthersActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("othersAccountId", othersAccountId);
			intent.putExtra("imageUrl", imageUrl);
			intent.putExtra("userName", userName);
			context.startActivity(intent);
		}
	}

	/**
	 * A null topic is ignored; the whole object goes in the "topic" extra, while the overload
	 * below sends only "topicId".
	 */
	public static void openTopicDetails(Activity activity, TopicInfo topic){
		if(topic != null){
			ProStatistics.recordEvent("commu_click_label");
			Intent intent = new Intent(activity, TopicDetailsActivity.class);
			intent.putExtra("topic", topic);
			activity.startActivity(intent);
		}
	}

	/** Opens the page of the topic with this id (a post knows only its topic's id). */
	public static void openTopicDetails(Activity activity, int topicId){
		// Zero is treated as no topic; the id is sent as a String under "topicId".
		if(topicId != 0){
			ProStatistics.recordEvent("commu_click_label");
			Intent intent = new Intent(activity, TopicDetailsActivity.class);
			intent.putExtra("topicId", String.valueOf(topicId));
			activity.startActivity(intent);
		}
	}

	/**
	 * Expects the bar to contain both views; a missing one would throw when set up. The back
	 * button finishes the given activity.
	 */
	public static void setupTitleBar(final Activity activity, RelativeLayout titleBar, String title){
		if(titleBar != null){
			TextView titleText= (TextView)titleBar.findViewById(R.id.ou);
			ImageView backButton = (ImageView)titleBar.findViewById(R.id.ot);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
            backButton.setOnClickListener(new View.OnClickListener()   {
                @Override
                public void onClick(View v)  {
                    activity.finish();
                }
            });
		}
	}

	public static void openShowDetails(Activity activity, ArrayList<Post> list, String title, int position){
		ProStatistics.recordEvent("commu_show_details");
		Intent intent = new Intent(activity, ShowDetailsActivity.class);
		intent.putExtra("titleName", title);
		intent.putExtra("position", position);
		// The ArrayList goes through the Serializable overload of putExtra, so its Post items must
		// be serializable for the intent to be delivered.
		intent.putExtra("list", list);
		activity.startActivity(intent);
	}

	public static void cacheTopicRoot(CommunityTopicList topicList){
		if(topicList != null){
			// Only page 1 is cached, so loadTopicRoot always returns the first page of topics.
			if(topicList.getPage() == 1){
				CacheManager cacheManager = CacheManager.getInstance(CameraApp.getApplication());
				if(cacheManager != null){
					cacheManager.putObject(CommunityMainActivity.CACHE_TOPIC_ROOT, topicList);
				}
			}
		}
	}

	/**
	 * Null when no cache manager is available or nothing is stored under the key.
	 */
	public static CommunityTopicList loadTopicRoot(){
		CacheManager cacheManager = CacheManager.getInstance(CameraApp.getApplication());
		return cacheManager != null ? (CommunityTopicList)cacheManager.getObject(CommunityMainActivity.CACHE_TOPIC_ROOT) : null;
	}

	public static void bindMoreButton(final Activity activity, final ImageView moreButton, final String authorId, final Post post){
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ownership is decided at click time by comparing the post's author id with the
				// stored account id, so a sign-in made after binding is picked up.
				String accountId = getDisplayName();
				if(TextUtils.isEmpty(accountId)){
					goToLogin();
				}
				else {
					boolean isOwner = authorId.equals(accountId);
					ProStatistics.recordEvent("commu_click_more_operate");
					CommunityDialogs.getInstance().showPostMenu(activity, isOwner, post, accountId, moreButton);
				}
			}
		});
	}

	/**
	 * Writes false to both keys; nothing else in this class reads them.
	 */
	public static void forbidPublicAndAvatar(){
		PreferenceHelper.putBoolean("community_forbidden_public", false);
		PreferenceHelper.putBoolean("community_forbidden_avatar", false);
	}

	/**
	 * Input is epoch milliseconds as text; the date uses the device time zone. Unparsable input
	 * gives "".
	 */
	public static String formatDateSlash(String timeText){
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		String result = "";
		try{
			long timeLong = Long.parseLong(timeText);
			result = timeFormat.format(new Date(timeLong));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	public static String formatDateTime(long timestamp){
		String result = "";
		try{
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			result = timeFormat.format(new Date(timestamp));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	public static String getTodayDate() {
		String result = "";
		try {
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			result = timeFormat.format(new Date());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same as formatDateSlash with dashes; isDateInRange parses its output back into a Date.
	 */
	public static String formatDateDash(String timeText){
		String result = "";
		try{
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			long timeLong = Long.parseLong(timeText);
			result = timeFormat.format(new Date(timeLong));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	public static String formatDateDot(String timeText){
		String result = "";
		try{
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
			long timeLong = Long.parseLong(timeText);
			result = timeFormat.format(new Date(timeLong));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	public static String getCurrentDateTime(){
		String dateTime = "";
		try{
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			dateTime = format.format(date);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return dateTime;
	}

	/**
	 * Width always becomes the screen width minus padding on both sides. Near-square ratios keep
	 * the aspect: with maxWidth 1000, a 600x800 image (ratio 0.75) gets height 1000 / 600 * 800 =
	 * 1333. Wider images are cut to 4:3, so 1600x900 gives height 1000 / 1.33333 = 750. Taller
	 * images take their height from the screen height / 1.33333. Only LinearLayout params are
	 * changed.
	 */
	public static void resizeImageView(float realWidth, float realHeight, View view){
		if(realWidth <= 0 || realHeight <= 0)   {
			return;
		}
		try{
			int padding = (int)CameraApp.getApplication().getResources().getDimension(R.dimen.dm);
			int maxWidth = ImageUtils.screenWidth - 2 * padding;
			int maxHeight = ImageUtils.screenHeight;
			float newWidth;
			float newHeight;

			float ratio = realWidth / realHeight;

			// The upper bound is 1.33333f, so an exact 4:3 image such as 800x600 (1.3333334) falls
			// outside and takes the 4:3 branch.
			if(ratio >= 0.75 && ratio <= 1.33333f){
				if(realWidth == realHeight){
					newWidth = maxWidth;
					newHeight = maxWidth;
				}
				else {
					newWidth = maxWidth;
					newHeight = maxWidth / realWidth * realHeight;
				}
			}
			else{
				if(realWidth == realHeight){
					newWidth = maxWidth;
					newHeight = maxWidth;
				}
				else if(realWidth > realHeight){
					newWidth = maxWidth;
					newHeight = maxWidth / 1.33333f;
				}
				else {
					newWidth = maxWidth;
					newHeight = maxHeight / 1.33333f;
				}
			}
			if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
				params.width = (int)newWidth;
				params.height = (int)newHeight;
				view.setLayoutParams(params);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Both bounds are reduced to midnight of their day. Today matching either end returns true;
	 * otherwise now must lie after the start day and before the end day's midnight. Bad input
	 * makes formatDateDash return "", the parse throws, and the result is false.
	 */
	public static boolean isDateInRange(String start, String end) {
		boolean result = false;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date currentDate = new Date();
			Date startDate = format.parse(formatDateDash(start));
			Date endDate = format.parse(formatDateDash(end));
			String currentDateStr = format.format(currentDate);
			if (currentDateStr.equals(formatDateDash(start)) || currentDateStr.equals(formatDateDash(end))) {
				result = true;
			} else if (endDate.after(currentDate) && startDate.before(currentDate)) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns fractional days left until end in milliseconds: an end 36 hours from now gives 1.5.
	 * Returns -1 when start is not before end or the end has passed, and 100 when either value
	 * does not parse.
	 */
	public static float getRemainingDays(String startTime, String endTime) {
		float result = -1;
		try {
			long start = Long.parseLong(startTime);
			long end = Long.parseLong(endTime);

			if (start < end) {
				long current = System.currentTimeMillis();
				if (current <= end) {
					result = (end - current) / (float)(24 * 60 * 60 * 1000);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			result = 100;
		}

		return result;
	}

	/**
	 * The check is case-sensitive, so ".JPG" or ".jpeg" paths return false.
	 */
	public static boolean isImageFile(String imagePath){
		return !TextUtils.isEmpty(imagePath) && (imagePath.endsWith(".jpg") || imagePath.endsWith(".png"));
	}
}
