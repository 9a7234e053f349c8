/*
 * Wraps the Facebook SDK to publish a link post through ShareApi and to upload a local video file
 * to the Graph "me/videos" edge, reporting each outcome to a FacebookShareCallback. The
 * constructor initializes the SDK and registers a login callback on a CallbackManager that
 * getCallbackManager exposes. shareLink stores its arguments in fields, and doShare reads them
 * back, shows a progress spinner and hands shareCallback to ShareApi. shareCallback then hides the
 * spinner unless keepDialog is set, and notifies the listener. uploadVideo reads the whole file
 * and posts it asynchronously, and VideoUploadCallback turns the response into success or failure.
 * Both paths write the same listener field, so a later call replaces the listener that an earlier
 * pending request will notify.
 */
package com.jb.zcamera.facebooksdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.seals.camera360.selfie.beauty.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Facebook 分享助手类，这里包括认证、分享、上传视频等的实现
 */
public class FacebookShareHelper {

    /** 图片url */
    private String imageUrl = "";

    /**
     * Body text of the link post; doShare turns a null or empty value into "" before building the
     * content.
     */
    private String description = "";

    /**
     * Link target of the post, set only by shareLink and parsed in doShare with no fallback value.
     */
    private String contentUrl;

    /**
     * Created in initLoginCallback and registered with the LoginManager singleton, so login
     * results reach the callback only through this manager.
     */
    private CallbackManager callbackManager;

    private Context context;

    /** 是否保留分享dialog，即在分享结束后不关闭 */
    private boolean keepDialog = false;

    /** 分享结果回调 */
    private FacebookShareCallback listener;

    /**
     * Built lazily on the first showProgress call and reused by later shares; hideProgress only
     * dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Receives the outcome of ShareApi.share. Cancel and error both hide the spinner, but only
     * error and success notify the listener, so a cancelled share gives the listener no callback.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            handleResult(result);
        }

        @Override
        public void onCancel() {
            handleMessage(context.getString(R.string.fm));
        }

        @Override
        public void onError(FacebookException error) {
            handleMessage(context.getString(R.string.fm));
            if (listener != null) {
                listener.onShareFailed();
            }
        }

        // A success without a post id is still reported as a success.
        public void handleResult(Sharer.Result result) {
            String postId = result.getPostId();
            if (postId == null) {
                postId = "";
            }
            handleMessage(context.getString(R.string.fp));
            if (listener != null) {
                listener.onShareSuccess();
            }
        }

        // Only dismisses the spinner, and only when keepDialog is false.
        private void handleMessage(String message) {
            if (!keepDialog) {
                hideProgress();
            }
        }
    };

    /**
     * The SDK is initialized with the given context before initLoginCallback touches LoginManager.
     */
    public FacebookShareHelper(Context context) {
        this.context = context;
        FacebookSdk.sdkInitialize(context);
        initLoginCallback();
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    private void initLoginCallback() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onLoginResult(loginResult);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }

            public void onLoginResult(LoginResult loginResult) {

            }
        });
    }

    /**
     * Requests the publish_actions permission; the result is delivered to the callback registered
     * on callbackManager.
     */
    public void login(Activity activity) {
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
    }

    /**
     * Overwrites all stored share fields and the listener, then shares at once; values from an
     * earlier call are replaced, not merged.
     */
    public void shareLink(String imageUrl,String contentUrl,String description,FacebookShareCallback listener){
        this.imageUrl=imageUrl;
        this.description=description;
        this.contentUrl=contentUrl;
        this.listener=listener;
        doShare();
    }

    /**
     * The whole file is loaded into memory before upload; a read failure is printed and reported
     * to the listener as a failure.
     */
    public void uploadVideo(String videoUrl,String videoDescription,FacebookShareCallback listener) {
        this.listener = listener;
        GraphRequest.Callback callback = new VideoUploadCallback();
        // POST request built with the current access token; its parameter bundle is filled after
        // creation and set back before the request runs asynchronously.
        GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/videos", null, callback);
        Bundle params = request.getParameters();
        try {
            byte[] videoBty = readFileBytes(videoUrl);
            params.putByteArray("video.mp4", videoBty);
            params.putString("title", "ZCamera");
            params.putString("description", videoDescription);
            request.setParameters(params);
            request.executeAsync();
        }catch (Exception e){
            e.printStackTrace();
            if (listener != null) {
                listener.onShareFailed();
            }
        }
    }

    /**
     * Copies the file in 1024-byte chunks, so a 2500-byte file takes reads of 1024, 1024 and 452
     * bytes before read returns -1. The input stream is closed in finally even when a read throws.
     */
    private byte[] readFileBytes(String videoFile) throws IOException {
        InputStream in = new FileInputStream(videoFile);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }




    /**
     * The spinner is shown before ShareApi runs so it stays up until shareCallback reacts. An
     * empty image URL falls back to a fixed cover image, and the title always comes from the app
     * name string.
     */
    private void doShare() {
        showProgress();
        if (TextUtils.isEmpty(imageUrl)){
            imageUrl="http://images.example/share_cover.jpg";
        }
        String title=context.getString(R.string.camera_app_name);
        if(TextUtils.isEmpty(description)){
            description="";
        }
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(contentUrl))
                .setImageUrl(Uri.parse(imageUrl))
                .build();
        ShareApi.share(content, shareCallback);
    }

    /**
     * The first call builds a cancelable spinner dialog with theme 1, shows it and then replaces
     * its content with the inflated layout; later calls only show the existing dialog.
     */
    private void showProgress() {
        if (progressDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.h3, null, false);
            progressDialog = new ProgressDialog(context, 1);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            progressDialog.show();
            progressDialog.setContentView(view, layoutParams);
        } else {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Any FacebookRequestError in the response counts as a failure, and anything else counts as a
     * success.
     */
    private class VideoUploadCallback implements GraphRequest.Callback {
        @Override
        public void onCompleted(GraphResponse response) {
            FacebookRequestError error = response.getError();
            if (error != null) {
                error.getErrorMessage();
                if (listener != null) {
                    listener.onShareFailed();
                }
            } else {
                if (listener != null) {
                    listener.onShareSuccess();
                }
            }
        }
    }

}
