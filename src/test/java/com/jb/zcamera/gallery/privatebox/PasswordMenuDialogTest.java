/*
 * Checks which entries the box's password menu shows and passes on, for each mode and for VIP
 * users. Mode 2 must show all six entries, and every click must reach the listener. Mode 1 hides
 * some of them, and a hidden entry that is clicked must not reach the listener. Once a
 * subscription purchase is saved, a menu built in mode 1 must hide a4d and keep a4a.
 */
package com.jb.zcamera.gallery.privatebox;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.jb.zcamera.iab.Purchase;
import com.jb.zcamera.vip.subscription.SubscriptionUtil;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasswordMenuDialogTest {

    @Test
    public void boxWithPinShowsEveryEntryOtherwiseWidgetAndAppLockOnly() throws Exception {
        // A plain activity gives the dialog a window to show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener records the id of each view it receives, so the count shows how many clicks
        // got through.
        final List<Integer> clicked = new ArrayList<Integer>();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v.getId());
            }
        };
        PasswordMenuDialog menu = new PasswordMenuDialog(activity, listener, 2);
        menu.showAt(10, 20);
        // Six ids are checked, so six recorded clicks mean each entry forwarded exactly one click.
        for (int id : new int[]{R.id.a4b, R.id.a4c, R.id.a4a, R.id.a4d, R.id.a4e, R.id.a4f}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
            menu.findViewById(id).performClick();
        }
        assertEquals(6, clicked.size());
        // Only y is checked, and it must equal the second argument given to showAt.
        assertEquals(20, menu.getWindow().getAttributes().y);

        menu.setMenuMode(1);
        assertEquals(View.GONE, menu.getButtonOne().getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.a4f).getVisibility());
        assertEquals(View.VISIBLE, menu.getButtonThree().getVisibility());
        // A click on the hidden button must leave the count at 6.
        menu.getButtonOne().performClick();
        assertEquals(6, clicked.size());

        // A VIP has no ads, so the app-lock entry (an ad for another app) is hidden.
        SubscriptionUtil.savePurchases(new Purchase("subs", "{\"productId\":\"com.jb.zcamera.subst.season\"}", "s"));
        PasswordMenuDialog vipMenu = new PasswordMenuDialog(activity, listener, 1);
        assertEquals(View.GONE, vipMenu.findViewById(R.id.a4d).getVisibility());
        assertEquals(View.VISIBLE, vipMenu.findViewById(R.id.a4a).getVisibility());
    }
}
