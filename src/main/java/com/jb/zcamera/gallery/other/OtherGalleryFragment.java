/*
 * Shows either a list of media folders, one cover per folder (the first item met for it in the
 * all-items list), or the items of one folder. The fields mode and folderId decide what loadItems
 * returns, and switchMode is the only place either changes; it clears the selection and reloads.
 * loadFolders builds folderIds in the same order as the covers, so a cover's index in items gives
 * its folder id in switchMode and onDeleteClick. Folder names come from the media store, or else
 * from the directory's own name.
 */
package com.jb.zcamera.gallery.other;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.gallery.common.CommonGalleryFragment;
import com.jb.zcamera.gallery.common.GalleryActivity;
import com.jb.zcamera.gallery.common.TabSwitchListener;
import com.jb.zcamera.gallery.common.ThumbnailBean;
import com.jb.zcamera.gallery.util.SelectionListener;
import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's "other folders" page. Mode 0 lists the media folders, each by its newest item;
 * a tap opens the folder (mode 1), whose items behave as on the "all" page. Back returns to the
 * list.
 */
@SuppressLint("ValidFragment")
public class OtherGalleryFragment extends CommonGalleryFragment {

    /** Switches between the folder list (0) and one folder (1). */
    public final ModeSwitcher modeSwitcher = new ModeSwitcher();

    /**
     * Maps bucket id to display name; each folder-list load adds entries and none are removed, so
     * a folder missing from an id gets the empty-string default.
     */
    private final SparseArray<String> folderNames = new SparseArray<String>();
    /** The folder ids of the list's covers, in list order. */
    private final ArrayList<Integer> folderIds = new ArrayList<Integer>();
    /**
     * 0 shows the folder list, 1 shows the folder in folderId.
     */
    private int mode;
    /**
     * Stays -1 while the folder list is shown.
     */
    private int folderId = -1;

    public OtherGalleryFragment() {
    }

    public OtherGalleryFragment(SelectionListener selectionListener, TabSwitchListener tabListener) {
        super(selectionListener, tabListener);
    }

    public class ModeSwitcher {

        /** Shows the folder list (mode 0) or the folder at {@code index} of the list (mode 1). */
        public void switchMode(int newMode, int index) {
            clearSelection();
            // An out-of-range index, such as -1 from indexOf on a bean not in items, falls back to
            // the list instead of failing in folderIds.get.
            if (newMode == 1 && index >= 0 && index < folderIds.size()) {
                mode = 1;
                folderId = folderIds.get(index);
                reloadFolder(true);
            } else {
                mode = 0;
                folderId = -1;
                reload(true);
            }
        }
    }

    @Override
    protected int getPosition() {
        return GalleryActivity.TYPE_FRAGMENT_OTHER_GALLERY;
    }

    public int getMode() {
        return mode;
    }

    public int getFolderId() {
        return folderId;
    }

    public String getFolderName(int id) {
        return folderNames.get(id, "");
    }

    @Override
    protected List<BitmapBean> loadItems() {
        // The folder query takes the bucket id as a string.
        if (mode == 1) {
            return ImageUtils.getBucketBitmapBeans(CameraApp.getApplication(), String.valueOf(folderId));
        }
        return loadFolders();
    }

    /** One cover per media folder (its newest item), the folders' names remembered. */
    private List<BitmapBean> loadFolders() {
        ArrayList<BitmapBean> covers = new ArrayList<BitmapBean>();
        ArrayList<Integer> ids = new ArrayList<Integer>();
        List<BitmapBean> all = ImageUtils.getAllBitmapBeans(CameraApp.getApplication());
        SparseArray<String> names = readFolderNames();
        for (BitmapBean bean : all) {
            int id = bucketId(bean);
            // Only the first bean per id becomes the cover. The contains check is a linear search,
            // so the work grows with items times folders.
            if (!ids.contains(id)) {
                ids.add(id);
                covers.add(bean);
            }
        }
        // The new ids are built in a local list and swapped in under the lock, so folderIds is
        // never seen half filled.
        synchronized (folderIds) {
            folderIds.clear();
            folderIds.addAll(ids);
            for (int i = 0; i < names.size(); i++) {
                folderNames.put(names.keyAt(i), names.valueAt(i));
            }
        }
        return covers;
    }

    /** The media store's folder id: the hash of the lower-cased folder path. */
    private static int bucketId(BitmapBean bean) {
        java.io.File parent = new java.io.File(bean.mPath).getParentFile();
        // Items whose path has no parent all share id 0.
        return parent == null ? 0 : parent.getPath().toLowerCase().hashCode();
    }

    private SparseArray<String> readFolderNames() {
        SparseArray<String> names = new SparseArray<String>();
        Cursor cursor = null;
        try {
            // Rows for the same bucket repeat the same id, so put simply overwrites with the same
            // name.
            cursor = CameraApp.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{"bucket_id", "bucket_display_name"}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                names.put(cursor.getInt(0), cursor.getString(1));
            }
        } catch (RuntimeException e) {
            // Names fall back to the folder's own name below.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A second pass gives every folder the store did not name its directory's name, or "" when
        // there is no parent.
        for (BitmapBean bean : ImageUtils.getAllBitmapBeans(CameraApp.getApplication())) {
            int id = bucketId(bean);
            if (names.get(id) == null) {
                java.io.File parent = new java.io.File(bean.mPath).getParentFile();
                names.put(id, parent == null ? "" : parent.getName());
            }
        }
        return names;
    }

    @Override
    protected void onItemTap(ThumbnailBean bean) {
        // While checking, a tap in the list goes to the base handling instead of opening the
        // folder.
        if (mode == 0 && !selectionController.isCheckMode()) {
            modeSwitcher.switchMode(1, items.indexOf(bean));
            return;
        }
        super.onItemTap(bean);
    }

    @Override
    public boolean onBackClick(View v) {
        // The base handler gets back first. Only when it does not consume it does an open folder
        // return to the list. In the list, false leaves back to the caller.
        if (super.onBackClick(v)) {
            return true;
        }
        if (mode == 1) {
            modeSwitcher.switchMode(0, -1);
            return true;
        }
        return false;
    }

    /** In the folder list, deletes every item of the checked folders. */
    @Override
    public void onDeleteClick(View v) {
        if (mode == 1) {
            super.onDeleteClick(v);
            return;
        }
        final ArrayList<Integer> checkedIds = new ArrayList<Integer>();
        for (ThumbnailBean bean : selectionController.getChecked()) {
            // Maps each checked cover to its folder id by its position in items, which holds only
            // while items and folderIds come from the same load.
            checkedIds.add(folderIds.get(items.indexOf(bean)));
        }
        final ArrayList<ThumbnailBean> inFolders = new ArrayList<ThumbnailBean>();
        for (int id : checkedIds) {
            for (BitmapBean bean : ImageUtils.getBucketBitmapBeans(getActivity(), String.valueOf(id))) {
                inFolders.add(new ThumbnailBean(bean.mPath, bean.mDate, true, bean.mUri, bean.mDegree, bean.mType));
            }
        }
        // Deletes every item of every checked folder, not only the covers.
        runOnItems(inFolders, new ItemAction() {
            @Override
            public void run(ThumbnailBean bean) {
                ImageUtils.deleteMedia(getActivity(), bean.getUri(), bean.getPath());
            }
        });
    }

    /** Ends checking without leaving the open folder. */
    public void exitSelectMode() {
        clearSelection();
    }

    public void setAllChecked(boolean checked) {
        selectionController.setAllChecked(checked);
    }

    /** Reloads the open folder's items. */
    public void reloadFolder(boolean notify) {
        // Calls super.reload directly. Calling this.reload would loop, because reload sends mode 1
        // back here.
        super.reload(notify);
    }

    @Override
    public void reload(boolean notify) {
        // In mode 1 the reload goes through reloadFolder, and in mode 0 straight to the base,
        // which rebuilds the list through loadFolders.
        if (mode == 1) {
            reloadFolder(notify);
        } else {
            super.reload(notify);
        }
    }
}
