/*
 * Checks the recent-photo picker that TopicDetailsActivity shows from its add button. The first
 * topic a signed-in user gets from requestAllTopics is passed in whole as the topic extra. A fake
 * MediaStore provider answers queries with rows for two real 8x8 JPEGs in the test folder and one
 * path that does not exist. The test expects the missing file to be dropped, the remaining photos
 * to sit in one row of the picker list, and a click on a photo to open ImageEditActivity with that
 * file and the topic id.
 */
package com.jb.zcamera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.community.bean.CommunityTopicList;
import com.jb.zcamera.community.bean.UserProfile;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TopicPhotoPickerTest extends ServerTestBase {

    /**
     * Writes a real 8x8 JPEG under the given name in the test's temporary folder and returns it,
     * so the picker finds a readable image at that path.
     */
    private File photo(String name) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A media store holding the given photo rows (path, date taken), newest first. */
    private static void mediaStoreOf(final Object[][] rows) {
        // registerProviderInternal installs this provider for MediaStore.AUTHORITY, so queries to
        // that authority reach it; query ignores the Uri, selection, arguments and sort order.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                // Each row holds i + 1, the path, 8, 8, the date taken and 0, so the caller's
                // projection must have exactly six columns in that order or addRow throws.
                MatrixCursor cursor = new MatrixCursor(projection);
                // Rows come back in the array's order because sortOrder is ignored, which is why
                // the test lists them newest first.
                for (int i = 0; i < rows.length; i++) {
                    cursor.addRow(new Object[]{i + 1, rows[i][0], 8, 8, rows[i][1], 0});
                }
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    @Test
    public void addButtonOffersTheRecentPhotosInARowAndOpensOneInTheEditorToPublish() throws Exception {
        UserProfile google = new UserProfile();
        google.setThirdPartyId("g-1");
        google.setDisplayName("Ann");
        google.setLoginType(70);
        HttpUtil.loginCommunity(google, handler, 1001);
        nextReply();
        HttpUtil.requestAllTopics(handler, 0, 1);
        Intent intent = new Intent().putExtra("topic", ((CommunityTopicList) nextReply().obj).getTopics().get(0));
        // setClass points the bare Intent at TopicDetailsActivity before it is used to build the
        // activity.
        TopicDetailsActivity page = Robolectric.buildActivity(TopicDetailsActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), TopicDetailsActivity.class)).setup().get();

        // the media store's newest photos; a row whose file is gone is skipped
        File newest = photo("newest.jpg");
        File older = photo("older.jpg");
        // The dates 3, 2 and 1 set the order; the middle path is never created, so only the newest
        // and older files exist.
        mediaStoreOf(new Object[][]{{newest.getPath(), 3L}, {new File(folder.getRoot(), "gone.jpg").getPath(), 2L},
                {older.getPath(), 1L}});

        // The add button is clicked after the provider is registered, so the picker's query sees
        // these rows.
        page.findViewById(R.id.oz).performClick();
        ListView grid = page.findViewById(R.id.nd);
        // The two photos that exist fit into a single list row.
        assertEquals(1, grid.getAdapter().getCount());
        ViewGroup row = (ViewGroup) grid.getAdapter().getView(0, null, grid);
        // Each row has four cells: cell 1 is expected to be visible and cell 2 invisible.
        assertEquals(4, row.getChildCount());
        assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, row.getChildAt(2).getVisibility());

        // Clicking R.id.nj in cell 1 must open the editor on older.jpg's file Uri with topic id 1,
        // and must hide R.id.k5.
        row.getChildAt(1).findViewById(R.id.nj).performClick();
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(older), edit.getData());
        assertEquals(1, edit.getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0));
        assertEquals(View.GONE, page.findViewById(R.id.k5).getVisibility());
    }
}
