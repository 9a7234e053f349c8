package com.jb.zcamera.filterstore.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.jb.zcamera.extra.util.ExtraManager;
import com.jb.zcamera.theme.ThemeManager;
import com.jb.zcamera.vip.Billing;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {

    private static ThemeDetailActivity open(ThemeItem theme) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeDetailActivity.class)
                .putExtra("extra_data", theme);
        return Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
    }

    @Test
    public void installedThemeUninstallsAndApplies() {
        String pkg = "com.example.theme.blue";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = "Blue";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        ThemeDetailActivity activity = open(new ResourceTheme(pkg));
        assertEquals("Blue", ((TextView) activity.findViewById(R.id.a4p)).getText().toString());
        TextView primary = activity.findViewById(R.id.aan);
        assertEquals(activity.getString(R.string.p8), primary.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rq).getVisibility());

        activity.findViewById(R.id.aam).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + pkg, uninstall.getDataString());

        primary.performClick();
        assertEquals(pkg, ThemeManager.getInstance().getSelectedPackage());
        assertEquals("com.jb.zcamera.camera.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeThemeDownloadsAndAPaidOneStaysLockedWhenBillingAnswersUnpaid() {
        Billing.connect();
        ThemeItem free = new ThemeItem();
        free.setName("Sea");
        free.setPackageName("com.example.theme.sea");
        free.setDownloadUrl("market://details?id=com.example.theme.sea");
        ThemeDetailActivity activity = open(free);
        assertEquals(activity.getString(R.string.pb), ((TextView) activity.findViewById(R.id.qu)).getText().toString());
        activity.findViewById(R.id.rq).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(free.getDownloadUrl(), download.getDataString());

        ThemeItem paid = new ThemeItem();
        paid.setName("Gold");
        paid.setPackageName("com.example.theme.gold");
        paid.setType(1);
        activity = open(paid);
        TextView label = activity.findViewById(R.id.qu);
        assertEquals(activity.getString(R.string.pd), label.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a8z).getVisibility());

        activity.findViewById(R.id.rq).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        Billing.answerBuyScreen(activity);

        assertFalse(ExtraManager.getInstance().isPurchased(paid.getPackageName()));
        assertEquals(activity.getString(R.string.pd), label.getText().toString());
    }
}
