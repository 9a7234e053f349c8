package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK's Graph request. The stand-in's service takes POSTs of the
 * signed-in account (a video upload to {@code me/videos} needs publish permission and a file),
 * numbers what was posted and answers on the main thread, as the SDK does.
 */
public class GraphRequest {

    /** How many posts the service took, for their ids. */
    private static int postCount;

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, Object graphObject,
            Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(new FacebookRequestError("An active access token must be used"), null);
        }
        if (graphPath.endsWith("/videos")) {
            if (!accessToken.getPermissions().contains("publish_actions")) {
                return new GraphResponse(new FacebookRequestError("Permission publish_actions required"), null);
            }
            boolean hasFile = false;
            for (String key : parameters.keySet()) {
                hasFile |= parameters.get(key) instanceof byte[];
            }
            if (!hasFile) {
                return new GraphResponse(new FacebookRequestError("No video file"), null);
            }
        }
        postCount++;
        return new GraphResponse(null, accessToken.getUserId() + "_" + postCount);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
