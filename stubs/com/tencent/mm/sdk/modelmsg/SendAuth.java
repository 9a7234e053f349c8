package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for WeChat's sign-in request.
 */
public final class SendAuth {

    private SendAuth() {
    }

    /** Asks WeChat to sign in with the given scope; state comes back with the answer. */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
