package com.jb.zcamera.community.utils;

import com.jb.zcamera.community.bean.UserProfile;

/**
 * Told how a sign-in with Facebook or WeChat ended: the account it gave, or a failure.
 */
public interface LoginCallback {

    void onSuccess(UserProfile userProfile);

    void onError();
}
