package com.jiubang.commerce.tokencoin;

import android.content.Context;

/**
 * Stand-in for the token-coin SDK (coins earned in partner apps, spent on store items): no coin
 * service exists here, so it is never available.
 */
public class TokenCoinApi {

    public static boolean isAvailable(Context context) {
        return false;
    }
}
