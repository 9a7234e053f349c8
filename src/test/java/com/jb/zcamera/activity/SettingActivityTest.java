/*
 * Robolectric tests that drive the settings screen through its views. Each test builds a fresh
 * SettingActivity, clicks a row, switch or dialog entry by resource id, and checks the stored
 * result through the class that owns it. A second activity is then built to prove the new screen
 * reads the stored value back rather than keeping it in memory. Rows that open other screens are
 * checked through the shadow's queue of started intents instead of running those screens. Dialogs
 * are reached through ShadowDialog's latest dialog.
 */
package com.jb.zcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.jb.zcamera.camera.CameraFeatures;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.image.compose.CircleColorView;
import com.jb.zcamera.image.folder.FolderSelectActivity;
import com.jb.zcamera.locker.ChargeLockerManager;
import com.jb.zcamera.screenlock.setting.ScreenLockSettingActivity;
import com.jb.zcamera.theme.RandomThemeManager;
import com.jb.zcamera.theme.ThemeManager;
import com.jb.zcamera.ui.CustomSwitchCompat;
import com.jb.zcamera.ui.coverflow.CoverFlow;
import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Opens the settings from the home page's entry, as the launcher starts the app. */
    public static SettingActivity fromLauncher() {
        // Builds the home activity with the package's own launch intent and runs its full
        // lifecycle through setup, so it starts the way the launcher would start it.
        Context app = RuntimeEnvironment.getApplication();
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Runs work posted to the main looper during startup, so the home page is settled before
        // the settings entry vz is clicked.
        shadowMainLooper().idle();
        home.findViewById(R.id.vz).performClick();
        // The settings activity is built from the exact intent the home page started, so any
        // extras that intent carries reach it.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static SettingActivity open() {
        // Each call creates a new instance with a default intent, which must read its state from
        // storage; tests use a second call to check persistence.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static boolean checked(SettingActivity activity, int id) {
        // Throws ClassCastException if the id does not name a CustomSwitchCompat.
        return ((CustomSwitchCompat) activity.findViewById(id)).isChecked();
    }

    private static int count(SettingActivity activity, String event) {
        // Reads a counter from the "pro_statistics" preferences. The default of 0 means an event
        // that was never recorded counts as zero.
        return activity.getSharedPreferences("pro_statistics", Context.MODE_PRIVATE).getInt(event, 0);
    }

    @Test
    public void locationSwitchPersists() {
        SettingActivity activity = open();
        // The current state is read first, so the test holds whichever default the feature has;
        // the click only has to flip it.
        boolean before = CameraFeatures.isPositionEnabled();
        activity.findViewById(R.id.g0).performClick();
        assertEquals(!before, CameraFeatures.isPositionEnabled());
        assertEquals(!before, checked(open(), R.id.g0));
    }

    @Test
    public void randomThemeHidesTheColourRowAndPersists() {
        SettingActivity activity = open();
        // The colour row is expected to be visible before random theme is turned on, so the later
        // GONE check shows a real change.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ft).getVisibility());
        activity.findViewById(R.id.fr).performClick();
        assertTrue(RandomThemeManager.getInstance().isRandomThemeEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.ft).getVisibility());
        SettingActivity again = open();
        assertTrue(checked(again, R.id.fr));
        assertEquals(View.GONE, again.findViewById(R.id.ft).getVisibility());
    }

    @Test
    public void colourDialogPreviewsThenSavesTheChosenColours() {
        SettingActivity activity = open();
        activity.findViewById(R.id.ft).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CoverFlow coverFlow = dialog.findViewById(R.id.aae);
        // Moves the cover flow to its second page without animation, so option aah is taken from
        // that page.
        coverFlow.setSelection(1, false);
        CircleColorView option = dialog.findViewById(R.id.aah);
        option.performClick();
        // Advancing the clock one second lets delayed work from the colour click run before the
        // preview swatch fu is read.
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        // The screen's swatch already shows the chosen primary colour before the dialog is
        // confirmed.
        assertEquals(0xFF1E88E5, ((CircleColorView) activity.findViewById(R.id.fu)).getColor());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        // The positive button saves both the primary and the emphasis colour, and a newly opened
        // screen shows the saved emphasis colour in swatch fv.
        assertEquals(0xFF1E88E5, ThemeManager.getInstance().getPrimaryColor());
        assertEquals(0xFF90CAF9, ThemeManager.getInstance().getEmphasisColor());
        assertEquals(0xFF90CAF9, ((CircleColorView) open().findViewById(R.id.fv)).getColor());
    }

    @Test
    public void homepageChoicePersists() {
        SettingActivity activity = open();
        activity.findViewById(R.id.fm).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the second list entry. The dialog closes itself, index 1 is stored, and a new
        // screen labels row fn with string v6.
        shadowOf(dialog.getListView()).performItemClick(1);
        assertFalse(dialog.isShowing());
        assertEquals(1, ShareRecorder.getHomepageIndex());
        assertEquals(activity.getString(R.string.v6), ((TextView) open().findViewById(R.id.fn)).getText().toString());
    }

    @Test
    public void chargeLockerSwitchTurnsTheLockerOffAndPersists() {
        // The locker is refreshed first so that it is running. That is the state in which row g4
        // is expected to be visible and switch g5 checked.
        ChargeLockerManager.getInstance().refreshLocker();
        assertTrue(ChargeLockerManager.getInstance().isLockerStarted());
        SettingActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.g4).getVisibility());
        assertTrue(checked(activity, R.id.g5));
        activity.findViewById(R.id.g5).performClick();
        assertFalse(ChargeLockerManager.getInstance().getLockerSwitch());
        assertFalse(checked(open(), R.id.g5));
    }

    @Test
    public void saveFolderRowOpensTheFolderPickerWhoseChoiceBecomesTheSaveFolder() {
        SettingActivity activity = open();
        activity.findViewById(R.id.g1).performClick();
        // Takes the intent the save-folder row started, without launching it, and then builds the
        // picker from that intent by hand.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderSelectActivity.class.getName(), picker.getComponent().getClassName());
        FolderSelectActivity folders = Robolectric.buildActivity(FolderSelectActivity.class, picker).setup().get();
        // The parent of the current save folder is read before the picker changes anything. The
        // test expects the first list entry to stand for that parent.
        String parent = new java.io.File(CameraFeatures.getSavePath()).getParent();
        shadowOf((android.widget.ListView) folders.findViewById(R.id.folder_list)).performItemClick(0);
        folders.findViewById(R.id.folder_confirm).performClick();
        assertTrue(folders.isFinishing());
        assertEquals(parent, CameraFeatures.getSavePath());
    }

    @Test
    public void followLikeAndInviteGoThroughFacebook() {
        SettingActivity activity = open();
        activity.findViewById(R.id.g8).performClick();
        // The follow row starts a view intent whose data is the page address.
        assertEquals("https://www.facebook.com/examplepage", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.g_).performClick();
        // The like and invite rows each clear a hint flag in "share_recorder". The default of true
        // means a missing key would fail the check.
        assertFalse(activity.getSharedPreferences("share_recorder", Context.MODE_PRIVATE).getBoolean("show_concern_hint", true));
        activity.findViewById(R.id.ga).performClick();
        assertFalse(activity.getSharedPreferences("share_recorder", Context.MODE_PRIVATE).getBoolean("show_invite_hint", true));
        // The invite counts exactly one statistics event.
        assertEquals(1, count(activity, "facebook_sdk_invite_friends"));
    }

    @Test
    public void rowsOpenTheirScreensAndBackCloses() {
        SettingActivity activity = open();
        // rows and screens are parallel arrays: the click on rows[i] must start screens[i].
        int[] rows = {R.id.g7, R.id.gc, R.id.fw, R.id.fy, R.id.fp};
        String[] screens = {AboutActivity.class.getName(), FeedbackActivity.class.getName(),
                CameraSettingActivity.class.getName(), ScreenLockSettingActivity.class.getName(),
                "com.jb.zcamera.store.activity.StoreActivity"};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // getNextStartedActivity takes the oldest queued intent, so each click is checked
            // before the next one is made.
            assertEquals(screens[i], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Clicking j6 finishes the screen.
        activity.findViewById(R.id.j6).performClick();
        assertTrue(activity.isFinishing());
    }
}
