/*
 * Drives the gallery screen end to end under Robolectric through taps, dialogs and the results
 * that activities hand back. It checks what each action leaves behind: item counts, files on disk,
 * started intents and dialog text. setUp registers a back-facing camera and an empty media store
 * before each test, and the photo helpers write small JPEGs and index them. openFromHome starts
 * the launcher activity, clicks an entry and builds the GalleryActivity from the intent that click
 * started. page looks up a fragment by its exact class. Pickers and editors are built from the
 * intents the gallery started, and their results go back through receiveResult, the way the
 * platform would return them.
 */
package com.jb.zcamera.gallery.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.camera.CameraFeatures;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.gallery.MediaStoreStandIn;
import com.jb.zcamera.gallery.encrypt.EncryptManager;
import com.jb.zcamera.gallery.encrypt.EncryptManager2;
import com.jb.zcamera.gallery.other.OtherGalleryFragment;
import com.jb.zcamera.gallery.privatebox.PasswordRecord;
import com.jb.zcamera.gallery.privatebox.PrivateGalleryFragment;
import com.jb.zcamera.gallery.privatebox.PrivateLockView;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.gallery.view.ConfirmPasswordActivity;
import com.jb.zcamera.gallery.view.GalleryPaths;
import com.jb.zcamera.gallery.view.PasswordHasher;
import com.jb.zcamera.gallery.view.SecretEmailStore;
import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.folder.FolderSelectActivity;
import com.jb.zcamera.pip.activity.PipProcessActivity;
import com.jb.zcamera.vip.Billing;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The gallery from the home page's entry. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Runs before every test, so each one begins with a camera present and a media store that has
     * no rows.
     */
    @Before
    public void setUp() {
        // Camera 0 is registered as back-facing, so code that reads camera info finds a camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MediaStoreStandIn.register();
    }

    /**
     * Writes a blue picture into the app's save directory under the given name.
     */
    public static File photo(String name) throws Exception {
        return photo(new File(CameraFeatures.getSavePath()), name, Color.BLUE);
    }

    /** A picture of one {@code color} in {@code dir}, in the media store. */
    public static File photo(File dir, String name, int color) throws Exception {
        // mkdirs creates any missing directories, and an existing directory is left as it is.
        dir.mkdirs();
        File file = new File(dir, name);
        // A small 40x30 bitmap filled with one colour is enough to give a valid JPEG that decoders
        // can read back.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // try-with-resources closes the stream before the file is indexed, so the media store
        // never points at a half-written file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The returned address is dropped, and callers that need one call add again.
        MediaStoreStandIn.add(file);
        return file;
    }

    /** Clicks the home entry {@code id} and opens the gallery it starts. */
    public static GalleryActivity openFromHome(int id) {
        // The intent marks the activity as the launcher entry, as the home screen would send it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // setup() takes the activity through create, start and resume before any click.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Work that the launch posted to the main looper runs before the entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(id).performClick();
        // Returns the intent the click recorded, and removes it from the shadow's queue.
        Intent started = shadowOf(home).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started).setup().get();
        Billing.settle();
        return gallery;
    }

    /**
     * Compares classes exactly, so a subclass of type does not match, and the first fragment of
     * that class wins.
     */
    public static <T extends Fragment> T page(GalleryActivity gallery, Class<T> type) {
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return type.cast(fragment);
            }
        }
        // An AssertionError fails the test and names the fragment type it could not find.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void homeEntryListsThePhotosAndDeletesOne() throws Exception {
        // Both photos go into the save directory before the gallery opens.
        photo("a.jpg");
        photo("b.jpg");
        GalleryActivity gallery = openFromHome(R.id.w9);
        CommonGalleryFragment all = page(gallery, CommonGalleryFragment.class);
        assertEquals(2, all.getItemCount());

        // The path is read before the view u8 is clicked, because the items list changes once the
        // file goes.
        File checked = new File(all.items.get(1).getPath());
        GridView grid = all.grid;
        // The listener is called directly with a null view, for position 1 and id 1.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        gallery.findViewById(R.id.u8).performClick();
        Billing.settle();
        // The two asserts require that one item is left in the list and that the checked file is
        // gone from disk.
        assertEquals(1, all.getItemCount());
        assertFalse(checked.exists());
    }

    /** Opens the more menu's {@code entry}, confirms, and returns the folder picker it starts. */
    private static FolderSelectActivity menuToFolderPicker(GalleryActivity gallery, int entry) {
        gallery.findViewById(R.id.u2).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmed choice must have started the folder picker, whose intent is used to build
        // it here.
        Intent picker = shadowOf(gallery).getNextStartedActivity();
        return Robolectric.buildActivity(FolderSelectActivity.class, picker).setup().get();
    }

    /**
     * Each digit is found as the view whose tag is that character, e.g. "1234" clicks the views
     * tagged "1", "2", "3" and "4".
     */
    private static void type(View keypad, String digits) {
        for (char c : digits.toCharArray()) {
            keypad.findViewWithTag(String.valueOf(c)).performClick();
            // The looper is idled after every digit, so work posted by one key runs before the
            // next key is pressed.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the picker's list entry {@code name}. */
    private static void tap(FolderSelectActivity picker, String name) {
        ListView list = picker.findViewById(R.id.folder_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** Hands the picker's answer back to the gallery. */
    private static void answer(GalleryActivity gallery, FolderSelectActivity picker) {
        // The picker must already have called finish before its result is delivered.
        assertTrue(picker.isFinishing());
        // receiveResult finds the request code that was used to start the picker intent and calls
        // the gallery's onActivityResult with it.
        shadowOf(gallery).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        Billing.settle();
    }

    @Test
    public void privateBoxIsBackedUpIntoTheChosenFolderAndRestored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File photo = photo("c.jpg");
        // The photo is moved into the private box, and a second media-store row for the same file
        // gives the address passed in.
        EncryptManager.encryptImage(app, MediaStoreStandIn.add(photo), photo.getPath(), "c.jpg", null);
        // The first box entry is kept so the restore can be checked against its path.
        BitmapBean item = ImageUtils.getPrivateBitmapBeans(app).get(0);
        // The Backups folder is created under external storage so the picker can list it.
        File folder = new File(Environment.getExternalStorageDirectory(), "Backups");
        folder.mkdirs();
        GalleryActivity gallery = openFromHome(R.id.w9);
        // No PIN yet: the private tab asks for one (twice) before the box and its menu open.
        gallery.findViewById(R.id.ub).performClick();
        View keypad = gallery.findViewById(R.id.tx);
        type(keypad, "1234");
        type(keypad, "1234");
        Billing.settle();
        // Two identical entries of the PIN must leave the private page unlocked.
        assertFalse(page(gallery, PrivateGalleryFragment.class).isLocked());

        // The first picker round, opened from entry a4e, must write exactly one file ending in
        // .zcamerabackup into the chosen folder.
        FolderSelectActivity picker = menuToFolderPicker(gallery, R.id.a4e);
        tap(picker, "Backups");
        picker.findViewById(R.id.folder_confirm).performClick();
        answer(gallery, picker);
        File[] backups = folder.listFiles();
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().endsWith(".zcamerabackup"));

        // The count is measured here instead of assumed, so the restore is checked against the
        // real number of entries.
        int inBox = ImageUtils.getPrivateBitmapBeans(app).size();
        // Removing one entry must lower the count by exactly one before the restore.
        ImageUtils.deletePrivateMedia(app, item.mUri, item.mPath, true);
        assertEquals(inBox - 1, ImageUtils.getPrivateBitmapBeans(app).size());
        // The second round, opened from entry a4f, taps the folder first and then the backup file
        // inside it.
        picker = menuToFolderPicker(gallery, R.id.a4f);
        tap(picker, "Backups");
        tap(picker, backups[0].getName());
        answer(gallery, picker);
        // The count must be back to what it was, and the removed entry's file must exist again at
        // its old path.
        assertEquals(inBox, ImageUtils.getPrivateBitmapBeans(app).size());
        assertTrue(new File(item.mPath).isFile());
    }

    @Test
    public void privateBoxOpensOnlyBehindThePin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File photo = photo("d.jpg");
        EncryptManager.encryptImage(app, MediaStoreStandIn.add(photo), photo.getPath(), "d.jpg", null);
        // A PIN record is saved before the gallery opens, so the box starts locked and shows no
        // items.
        EncryptManager2.getInstance().savePasswordRecord(new PasswordRecord(true, PasswordHasher.hash("2468")));
        GalleryActivity gallery = openFromHome(R.id.w9);
        gallery.findViewById(R.id.ub).performClick();
        PrivateGalleryFragment box = page(gallery, PrivateGalleryFragment.class);
        assertTrue(box.isLocked());
        assertEquals(0, box.getItemCount());

        // The unlock button must start the PIN screen, which is built from the intent it recorded.
        box.getPasswordView().getUnlockButton().performClick();
        Intent ask = shadowOf(gallery).getNextStartedActivity();
        ConfirmPasswordActivity pin = Robolectric.buildActivity(ConfirmPasswordActivity.class, ask).setup().get();
        // A wrong PIN must leave the screen open, while the saved one finishes it.
        type(pin.findViewById(R.id.tx), "1357");
        assertFalse(pin.isFinishing());
        type(pin.findViewById(R.id.tx), "2468");
        assertTrue(pin.isFinishing());
        // The PIN screen's result goes back under the intent that started it, and the box must
        // then list every private entry.
        shadowOf(gallery).receiveResult(ask, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        Billing.settle();
        assertFalse(box.isLocked());
        assertEquals(ImageUtils.getPrivateBitmapBeans(app).size(), box.getItemCount());
        assertTrue(box.getItemCount() > 0);
    }

    /** Waits until {@code activity} finishes (the editor's save runs in the background). */
    private static void awaitFinishing(android.app.Activity activity) throws Exception {
        // The loop runs at most 1200 rounds of 25 ms, about 30 seconds of real time, and each
        // round moves the main looper clock forward by 3 seconds so delayed tasks run.
        for (int i = 0; i < 1200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        }
        // The test fails here if the activity has not finished within those rounds.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editEntryOpensTheEditorOnTheTappedPictureAndItsSaveClosesTheGallery() throws Exception {
        photo("e.jpg");
        GalleryActivity gallery = openFromHome(R.id.we);
        CommonGalleryFragment all = page(gallery, CommonGalleryFragment.class);
        // A tap on position 0 must start the editor for a result instead of opening the picture.
        all.grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult edit = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.REQUEST_CODE_PICK_TO_EDIT, edit.requestCode);
        assertEquals(ImageEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("com.jb.zcamera.action.PICK_TO_EDIT", edit.intent.getAction());
        // The editor must receive the tapped item's address as its data.
        assertEquals(all.items.get(0).getUri(), edit.intent.getData());

        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, edit.intent).setup().get();
        // This polls for up to about 30 seconds until the editor has its source bitmap, idling the
        // looper so the load can report back.
        for (int i = 0; i < 1200 && editor.getSrcBitmap() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        editor.findViewById(R.id.go).performClick();
        awaitFinishing(editor);
        // The editor must report RESULT_OK, and that result is handed back to the gallery.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(gallery).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The gallery closes once its exit ad is closed.
        assertFalse(gallery.isFinishing());
        // The close view is looked up in the newest dialog, which must be the one the result
        // showed.
        ShadowDialog.getLatestDialog().findViewById(R.id.ad_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void eachPickToEditModeHandsThePictureToItsEditorWithItsExtras() throws Exception {
        photo("m.jpg");
        // Each row gives the incoming action, the extra key, the extra value and the action the
        // editor must get; a null in the last place means the PIP editor.
        Object[][] modes = {
                {"com.jb.zcamera.action.PICK_TO_EDIT_AND_PUBLISH", "com.jb.zcamera.extra.TOPIC_ID", 7,
                        "com.jb.zcamera.action.IAMGE_EDIT_AND_PUBLISH"},
                {"com.jb.zcamera.action.IMAGE_PICK_TO_EDIT_AND_SHARE", null, null,
                        "com.jb.zcamera.action.IAMGE_EDIT_AND_SHARE"},
                {"com.jb.zcamera.action.PICK_TO_ADD_STICKER_EDIT", "com.jb.zcamera.extra.PACKAGE_NAME", "com.example.stickers",
                        "com.jb.zcamera.action.PICK_TO_ADD_STICKER_EDIT"},
                {"com.jb.zcamera.action.PICK_TO_FUNCTION_EDIT", "com.jb.zcamera.extra.FUNCTION_ID", 3,
                        "com.jb.zcamera.action.PICK_TO_FUNCTION_EDIT"},
                {"com.jb.zcamera.action.PICK_TO_PIP_EDIT", null, null, null}};
        // Every row builds its own gallery straight from the pick intent, without going through
        // the home screen.
        for (Object[] mode : modes) {
            Intent pick = new Intent((String) mode[0]).setClass(RuntimeEnvironment.getApplication(), GalleryActivity.class);
            // The branch picks the putExtra overload from the value's type, and a row with a null
            // value adds no extra.
            if (mode[2] instanceof Integer) {
                pick.putExtra((String) mode[1], (Integer) mode[2]);
            } else if (mode[2] != null) {
                pick.putExtra((String) mode[1], (String) mode[2]);
            }
            GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
            Billing.settle();
            CommonGalleryFragment all = page(gallery, CommonGalleryFragment.class);
            all.grid.performItemClick(null, 0, 0);
            ShadowActivity.IntentForResult edit = shadowOf(gallery).getNextStartedActivityForResult();
            assertEquals(GalleryActivity.REQUEST_CODE_PICK_TO_EDIT, edit.requestCode);
            assertEquals(mode[3], edit.intent.getAction());
            // The PIP editor gets the address as the string extra "SelectedImageUri" and not as
            // data.
            if (mode[3] == null) {
                assertEquals(PipProcessActivity.class.getName(), edit.intent.getComponent().getClassName());
                assertEquals(all.items.get(0).getUri().toString(), edit.intent.getStringExtra("SelectedImageUri"));
            } else {
                assertEquals(ImageEditActivity.class.getName(), edit.intent.getComponent().getClassName());
                assertEquals(all.items.get(0).getUri(), edit.intent.getData());
            }
            // The extra must reach the editor under the same key and value, e.g. the first row's
            // topic id 7 must still be 7.
            if (mode[1] != null) {
                assertEquals(mode[2], edit.intent.getExtras().get((String) mode[1]));
            }
        }
    }

    @Test
    public void albumsTabOpensTheTappedFolderOnItsPictures() throws Exception {
        photo("a.jpg");
        File trips = new File(Environment.getExternalStorageDirectory(), "Trips");
        // The two red photos put a second directory next to the save directory that holds a.jpg.
        photo(trips, "t1.jpg", Color.RED);
        photo(trips, "t2.jpg", Color.RED);
        GalleryActivity gallery = openFromHome(R.id.w9);
        gallery.findViewById(R.id.ua).performClick();
        Billing.settle();
        OtherGalleryFragment albums = page(gallery, OtherGalleryFragment.class);
        // The page must show two items before any folder is opened.
        assertEquals(2, albums.getItemCount());
        // The two items can come in either order, so the index of the Trips item is worked out: 0
        // if the first item's parent is Trips, otherwise 1.
        int folder = new File(albums.items.get(0).getPath()).getParentFile().equals(trips) ? 0 : 1;

        albums.grid.performItemClick(null, folder, folder);
        Billing.settle();
        // After the tap the page must be in mode 1, show Trips' two pictures and have "Trips" as
        // its title.
        assertEquals(1, albums.getMode());
        assertEquals(2, albums.getItemCount());
        assertEquals(trips, new File(albums.items.get(0).getPath()).getParentFile());
        assertEquals("Trips", ((TextView) gallery.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void selectAllAfterOneCheckedChecksEveryItemAndSharesThemAll() throws Exception {
        photo("a.jpg");
        photo("b.jpg");
        photo("c.jpg");
        GalleryActivity gallery = openFromHome(R.id.w9);
        CommonGalleryFragment all = page(gallery, CommonGalleryFragment.class);
        // One long press must check one item, shown as "1/3".
        all.grid.getOnItemLongClickListener().onItemLongClick(all.grid, null, 0, 0);
        assertEquals("1/3", ((TextView) gallery.findViewById(R.id.tj)).getText().toString());

        // After the click on u4, u3 must be visible and the counter must read "3/3".
        gallery.findViewById(R.id.u4).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.u3).getVisibility());
        assertEquals("3/3", ((TextView) gallery.findViewById(R.id.tj)).getText().toString());
        // Check mode ended by Cancel or by Back: the next select-all checks every item again.
        gallery.findViewById(R.id.gn).performClick();
        all.grid.getOnItemLongClickListener().onItemLongClick(all.grid, null, 0, 0);
        gallery.findViewById(R.id.u4).performClick();
        assertEquals("3/3", ((TextView) gallery.findViewById(R.id.tj)).getText().toString());
        // The key is delivered straight to onKeyUp, and u3 must be gone afterwards.
        gallery.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, gallery.findViewById(R.id.u3).getVisibility());
        all.grid.getOnItemLongClickListener().onItemLongClick(all.grid, null, 0, 0);
        gallery.findViewById(R.id.u4).performClick();
        assertEquals("3/3", ((TextView) gallery.findViewById(R.id.tj)).getText().toString());
        // The click on u6 must start a chooser that wraps an ACTION_SEND_MULTIPLE intent with one
        // stream for each of the three checked items.
        gallery.findViewById(R.id.u6).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /** How far apart two colours' lightness is, 0 to 1. */
    private static float contrast(int a, int b) {
        // Color.luminance gives values from 0 to 1, so black against white gives 1 and the tests
        // require more than 0.5.
        return Math.abs(Color.luminance(a) - Color.luminance(b));
    }

    @Test
    public void privateTabReadsRightAndItsPinKeepsTheRecoveryAddress() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The width the app stored is read before the orientation changes, so the two values can
        // differ.
        int measured = ImageUtils.screenWidth;
        // The window is wider than the screen the app measured when it started (turned, resized).
        RuntimeEnvironment.setQualifiers("+land");
        assertTrue(app.getResources().getDisplayMetrics().widthPixels != measured);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A device account is added so that setting the PIN has an address to store.
        shadowOf(AccountManager.get(app)).addAccount(new Account("someone@example.org", "com.google"));
        GalleryActivity gallery = openFromHome(R.id.w9);
        gallery.findViewById(R.id.ub).performClick();
        Billing.settle();
        View tab = gallery.findViewById(R.id.ub);
        View strip = gallery.findViewById(R.id.uc);
        View line = gallery.findViewById(R.id.ud);
        // The indicator line, shifted by the strip's scroll, must line up with the tab's left and
        // right edges within 1 pixel.
        assertEquals(tab.getLeft(), line.getLeft() - strip.getScrollX(), 1);
        assertEquals(tab.getRight(), line.getRight() - strip.getScrollX(), 1);

        PrivateLockView lock = page(gallery, PrivateGalleryFragment.class).getPasswordView();
        int background = ((ColorDrawable) lock.getBackground()).getColor();
        // Both texts on the lock view must stand out against its plain colour background.
        assertTrue(contrast(((TextView) lock.getChildAt(0)).getCurrentTextColor(), background) > 0.5f);
        assertTrue(contrast(((TextView) lock.findViewById(R.id.a77)).getCurrentTextColor(), background) > 0.5f);
        type(gallery.findViewById(R.id.tx), "1234");
        type(gallery.findViewById(R.id.tx), "1234");
        // No pictures: the All page's "empty" text reads on the gallery's dark page.
        int page = ((ColorDrawable) gallery.findViewById(R.id.f7).getBackground()).getColor();
        TextView empty = page(gallery, CommonGalleryFragment.class).emptyView;
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(contrast(empty.getCurrentTextColor(), page) > 0.5f);
        // Setting the PIN must have written the account's name to the email file.
        assertEquals("someone@example.org", SecretEmailStore.readEmail(GalleryPaths.EMAIL_FILE));

        // Next time the box asks for the PIN: four empty places, the first one focused.
        gallery = openFromHome(R.id.w9);
        gallery.findViewById(R.id.ub).performClick();
        page(gallery, PrivateGalleryFragment.class).getPasswordView().getUnlockButton().performClick();
        ConfirmPasswordActivity pin = Robolectric.buildActivity(ConfirmPasswordActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        int[] dots = {R.id.a79, R.id.a7_, R.id.a7a, R.id.a7b};
        // Only the first of the four places may show the focused drawable, and the other three
        // must show the empty one.
        for (int i = 0; i < dots.length; i++) {
            assertEquals(i == 0 ? R.drawable.private_box_input_foucs : R.drawable.private_box_input_empty,
                    shadowOf(((ImageView) pin.findViewById(dots[i])).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void leavingTheGalleryWhileItsPagesLoadKeepsTheAppRunning() throws Exception {
        photo("a.jpg");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A thread-safe list is used because the handler can be called from executor threads.
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of crashing, and the earlier
        // handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // A slow device: the pages' loads wait until the user has left the gallery.
        CountDownLatch left = new CountDownLatch(1);
        try {
            // Two tasks that block on the latch are queued before the gallery opens, ahead of its
            // loads.
            for (int i = 0; i < 2; i++) {
                AsyncTask.EXECUTOR.execute(() -> {
                    try {
                        left.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
            home.findViewById(R.id.w9).performClick();
            ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup();
            // The click on j6 comes first, and then the gallery is taken through pause, stop and
            // destroy before the latch opens.
            gallery.get().findViewById(R.id.j6).performClick();
            gallery.pause().stop().destroy();
            // Opening the latch lets the waiting work run only after the gallery has been
            // destroyed.
            left.countDown();
            Billing.settle();
        } finally {
            // This runs again in finally so the tasks are released if the try fails, and a second
            // countDown on an open latch does nothing.
            left.countDown();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list makes a failure print every throwable that was collected.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void forgottenPinWithNoAddressOnTheDeviceSaysSo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Deleting the email file leaves no stored address for the forgotten-PIN path.
        new File(GalleryPaths.EMAIL_FILE).delete();
        GalleryActivity gallery = openFromHome(R.id.w9);
        gallery.findViewById(R.id.ub).performClick();
        type(gallery.findViewById(R.id.tx), "1234");
        type(gallery.findViewById(R.id.tx), "1234");
        Billing.settle();
        gallery.findViewById(R.id.u2).performClick();
        // The click on a4c must show a dialog whose title is the string qa.
        ShadowDialog.getLatestDialog().findViewById(R.id.a4c).performClick();
        android.app.Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals(gallery.getString(R.string.qa),
                ((TextView) message.findViewById(R.id.alert_message_title)).getText().toString());
    }
}
