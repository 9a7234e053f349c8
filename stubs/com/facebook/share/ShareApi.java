package com.facebook.share;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's direct share: posts the link as the signed-in account (it needs
 * publish permission) to the stand-in's Graph service and tells the callback.
 */
public final class ShareApi {

    private ShareApi() {
    }

    public static void share(ShareLinkContent content, final FacebookCallback<Sharer.Result> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || !token.getPermissions().contains("publish_actions")) {
            callback.onError(new FacebookException("Sharing needs the publish_actions permission"));
            return;
        }
        GraphRequest request = GraphRequest.newPostRequest(token, "me/feed", null, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    callback.onError(new FacebookException(response.getError().getErrorMessage()));
                } else {
                    callback.onSuccess(new Sharer.Result(response.getId()));
                }
            }
        });
        Bundle params = request.getParameters();
        params.putString("name", content.getContentTitle());
        params.putString("description", content.getContentDescription());
        params.putString("link", String.valueOf(content.getContentUrl()));
        params.putString("picture", String.valueOf(content.getImageUrl()));
        request.executeAsync();
    }
}
