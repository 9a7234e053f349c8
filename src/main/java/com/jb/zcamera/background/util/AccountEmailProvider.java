package com.jb.zcamera.background.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The user's Google accounts on the device, whose names are their e-mail addresses.
 */
public class AccountEmailProvider {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /** The device's Google accounts; each has a {@code name} field holding its address. */
    public static Object[] getAccounts(Context context) {
        return AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
    }

    /** The first Google account's address, or null if there is none. */
    public static String getEmail(Context context) {
        Object[] accounts = getAccounts(context);
        return accounts.length > 0 ? ((Account) accounts[0]).name : null;
    }

    public static String getAccount(Context context) {
        return getEmail(context);
    }
}
