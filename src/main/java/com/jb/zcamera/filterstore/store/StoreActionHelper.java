package com.jb.zcamera.filterstore.store;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jb.zcamera.facebooksdk.FacebookShareCallback;
import com.jb.zcamera.facebooksdk.FacebookShareHelper;

/**
 * Facebook for the store's detail screens: signs in (the result comes back through the screen's
 * onActivityResult) and shares an item's link.
 */
public class StoreActionHelper {

    /** Told how a Facebook sign-in ended. */
    public interface ActionListener {
        void onLoginSuccess();

        void onLoginFailed();

        void onLoginCanceled();
    }

    private final FacebookShareHelper shareHelper;
    private ActionListener pendingListener;

    public StoreActionHelper(Activity activity) {
        shareHelper = new FacebookShareHelper(activity);
    }

    public void loginFacebook(Activity activity) {
        LoginManager.getInstance().registerCallback(shareHelper.getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (pendingListener != null) {
                    pendingListener.onLoginSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (pendingListener != null) {
                    pendingListener.onLoginCanceled();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (pendingListener != null) {
                    pendingListener.onLoginFailed();
                }
            }
        });
        shareHelper.login(activity);
    }

    /** Hands a sign-in result to Facebook; the listener hears how it ended. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, ActionListener listener) {
        pendingListener = listener;
        shareHelper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /** Shares the link with the title and message as its text. */
    public void shareToFacebook(String title, String message, String url, FacebookShareCallback callback) {
        shareHelper.shareLink(null, url, title + "\n" + message, callback);
    }
}
