/*
 * Checks that the themes page of MyFilterActivity lists installed theme apps and drops one after
 * it is uninstalled. installTheme registers a package in Robolectric's package manager together
 * with an activity that answers ThemeManager.ACTION_THEME. After two installs, the test lays out
 * the window, finds the MyThemePage by walking the view tree, and waits for two grid items. It
 * then removes the red package, broadcasts ACTION_PACKAGE_REMOVED, and waits until only the blue
 * theme remains.
 */
package com.jb.zcamera.filterstore.theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jb.zcamera.filterstore.activity.MyFilterActivity;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.theme.ThemeManager;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MyThemePageTest extends ServerTestBase {

    /**
     * Both the package and an activity with an intent filter for the theme action are registered,
     * so the theme shows up both to a package lookup and to a query by action. Returns the
     * component so the caller can remove that activity later.
     */
    private static ComponentName installTheme(ShadowPackageManager pm, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ComponentName theme = new ComponentName(pkg, pkg + ".ThemeActivity");
        pm.addActivityIfNotPresent(theme);
        pm.addIntentFilterForActivity(theme, new IntentFilter(ThemeManager.ACTION_THEME));
        return theme;
    }

    @Test
    public void myThemesListInstalledThemesAndDropOneWhenItIsUninstalled() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        installTheme(pm, "com.example.theme.blue");
        ComponentName red = installTheme(pm, "com.example.theme.red");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFilterActivity.class)
                .putExtra("extra_first_page", 2);
        MyFilterActivity mine = Robolectric.buildActivity(MyFilterActivity.class, intent).setup().get();
        View root = mine.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        final GridView grid = themePage(root).findViewById(R.id.r3);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        // Both the activity and the package are removed, so neither kind of lookup still reports
        // the red theme when the broadcast triggers a reload.
        pm.removeActivity(red);
        pm.removePackage("com.example.theme.red");
        // The data URI uses the package scheme followed by the removed package name, the form this
        // system broadcast carries.
        mine.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.theme.red")));
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("com.example.theme.blue", ((ResourceTheme) grid.getAdapter().getItem(0)).getPackageName());
    }

    /**
     * Depth-first search that returns the first MyThemePage found in child order, or null if the
     * tree holds none.
     */
    private static MyThemePage themePage(View view) {
        if (view instanceof MyThemePage) {
            return (MyThemePage) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MyThemePage page = themePage(((ViewGroup) view).getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }
}
