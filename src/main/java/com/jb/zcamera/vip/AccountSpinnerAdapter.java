package com.jb.zcamera.vip;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Lists the user's accounts in the purchase dialog's chooser.
 */
public class AccountSpinnerAdapter extends ArrayAdapter<String> {

    public AccountSpinnerAdapter(Context context, String[] accounts) {
        super(context, android.R.layout.simple_spinner_item, accounts);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
