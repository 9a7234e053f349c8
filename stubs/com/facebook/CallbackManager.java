package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's callback manager, to which the host screen forwards its activity
 * results. The stand-in's sign-in opens no screen of its own, so no result is ever its own.
 */
public class CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
