/*
 * Shows the gallery's media as a four-column grid of thumbnails. reload runs loadItems on a
 * background task, and setBeans copies the result into items, hands that list to the selection
 * controller and redraws the grid. onItemTap sends a tap to one of five outcomes: toggling while
 * checking, collecting for collage or lock screen, opening an editor, returning the item to a
 * picking caller, or opening the preview. Share, move and delete act on the controller's checked
 * items. Move and delete run on a background task, then end checking and reload all three gallery
 * pages through the tab listener.
 */
package com.jb.zcamera.gallery.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.gallery.encrypt.EncryptManager;
import com.jb.zcamera.gallery.encrypt.EncryptManager2;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.gallery.util.SelectionListener;
import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.MediaTypes;
import com.jb.zcamera.pip.activity.PipProcessActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's "all" page: every picture and video as a grid of thumbnails, newest first. A tap
 * opens the preview (or, for a caller picking media, returns the item; in a pick-to-edit mode,
 * opens the editor); a long tap starts checking items for share, move to the private box and
 * delete.
 */
@SuppressLint("ValidFragment")
public class CommonGalleryFragment extends GalleryPage {

    private static final int COLUMNS = 4;

    protected SelectionListener selectionListener;
    protected TabSwitchListener tabListener;
    /**
     * Final and only cleared and refilled in place, so the adapter, the click handlers and the
     * selection controller always read the same list instance.
     */
    protected final ArrayList<ThumbnailBean> items = new ArrayList<ThumbnailBean>();
    protected SelectionController selectionController;
    protected GridView grid;
    protected TextView emptyView;
    /**
     * Field initializers run before the constructor body, so the adapter already exists when the
     * constructor's Runnable is built.
     */
    private final GridAdapter adapter = new GridAdapter();

    public CommonGalleryFragment() {
    }

    public CommonGalleryFragment(SelectionListener selectionListener, TabSwitchListener tabListener) {
        this.selectionListener = selectionListener;
        this.tabListener = tabListener;
        // The controller gets a Runnable that redraws the grid, so it can refresh check marks
        // without holding the adapter.
        selectionController = new SelectionController(selectionListener, new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** The page's place in the gallery's pager. */
    protected int getPosition() {
        return GalleryActivity.TYPE_FRAGMENT_GALLERY;
    }

    /** Whether the page shows private-box items. */
    protected boolean isPrivate() {
        return false;
    }

    /** The page's items; runs off the UI thread. */
    protected List<BitmapBean> loadItems() {
        // loadItems runs on a background task, so the fragment may have been detached by then; an
        // empty list lets setBeans clear the grid instead of failing.
        Activity activity = getActivity();
        if (activity == null) {
            return new ArrayList<BitmapBean>();
        }
        return ImageUtils.getAllBitmapBeans(activity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.widget.FrameLayout root = new android.widget.FrameLayout(inflater.getContext());
        grid = new GridView(inflater.getContext());
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header rows, so the click position indexes items directly.
                onItemTap(items.get(position));
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long tap, so no ordinary click (and no preview)
                // follows it.
                selectionController.toggle(items.get(position));
                return true;
            }
        });
        emptyView = new TextView(inflater.getContext());
        emptyView.setGravity(android.view.Gravity.CENTER);
        emptyView.setText(com.seals.camera360.selfie.beauty.R.string.gallery_empty);
        emptyView.setTextColor(getResources().getColor(com.seals.camera360.selfie.beauty.R.color.gallery_empty_text_color));
        root.addView(grid);
        root.addView(emptyView);
        // With the empty view set, the grid shows the text instead of itself whenever the
        // adapter's count is zero.
        grid.setEmptyView(emptyView);
        // The first load passes true, so the tab listener hears when this page has its items.
        reload(true);
        return root;
    }

    protected void onItemTap(ThumbnailBean bean) {
        // While checking, a tap only flips the item's check and nothing is opened.
        if (selectionController.isCheckMode()) {
            selectionController.toggle(bean);
            return;
        }
        Activity activity = getActivity();
        if (activity instanceof GalleryActivity && (((GalleryActivity) activity).isPickToCollageMode()
                || ((GalleryActivity) activity).isPickScreenLockBg())) {
            // Collage and lock-screen picking gather the tapped items in the gallery's strip.
            ((GalleryActivity) activity).addCollageBitmap(bean, true);
            return;
        }
        // startEditor returns false outside the pick-to-edit modes, so control falls through to
        // picking or preview.
        if (activity instanceof GalleryActivity && startEditor((GalleryActivity) activity, bean)) {
            return;
        }
        String action = activity.getIntent() == null ? null : activity.getIntent().getAction();
        // The private page never hands items back to a picking caller; there a tap falls through
        // to the preview.
        if (!isPrivate() && (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action))) {
            // A caller picking media gets the item's address back (and the item under "images",
            // as the collage's replace reads it).
            activity.setResult(Activity.RESULT_OK, new Intent().setData(bean.getUri())
                    .putExtra("images", ImageUtils.getBitmapBean(activity, bean.getUri()))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            activity.finish();
            return;
        }
        // Reached only when no mode above took the tap.
        startPreview(bean, 101);
    }

    /**
     * In the gallery's pick-to-edit modes, opens the editor (the PiP editor for PiP) on {@code bean}
     * for the gallery's request 107, with the mode's action and extras; false in the other modes.
     */
    private boolean startEditor(GalleryActivity gallery, ThumbnailBean bean) {
        // The intent gets data, degree and privacy first, and the mode then sets its action. For
        // PiP, the class is swapped to PipProcessActivity and the URI is also passed as a string.
        // The first true check wins, so the order of the checks matters if several modes could
        // hold at once.
        Intent intent = new Intent(gallery, ImageEditActivity.class).setData(bean.getUri())
                .putExtra("degree", bean.getDegree()).putExtra("isPrivate", isPrivate());
        if (gallery.isPickToPipEditMode()) {
            intent.setClass(gallery, PipProcessActivity.class).putExtra("SelectedImageUri", bean.getUri().toString())
                    .putExtra("IsPrivate", isPrivate());
        } else if (gallery.isPickToEditMode()) {
            intent.setAction("com.jb.zcamera.action.PICK_TO_EDIT");
        } else if (gallery.isPickToEditModeAndShare()) {
            intent.setAction("com.jb.zcamera.action.IAMGE_EDIT_AND_SHARE");
        } else if (gallery.isPickToEditAndPublishMode()) {
            intent.setAction("com.jb.zcamera.action.IAMGE_EDIT_AND_PUBLISH")
                    .putExtra("com.jb.zcamera.extra.TOPIC_ID", gallery.getTopicIdFromIntent());
        } else if (gallery.isPickToAddSticker()) {
            intent.setAction("com.jb.zcamera.action.PICK_TO_ADD_STICKER_EDIT")
                    .putExtra("com.jb.zcamera.extra.PACKAGE_NAME", gallery.getStickerPkgName());
        } else if (gallery.isPickToFunctionEdit()) {
            intent.setAction("com.jb.zcamera.action.PICK_TO_FUNCTION_EDIT")
                    .putExtra("com.jb.zcamera.extra.FUNCTION_ID", gallery.getEditFunctionId());
        } else {
            return false;
        }
        // Started from the activity, not the fragment, so the result comes back to the activity's
        // onActivityResult.
        gallery.startActivityForResult(intent, GalleryActivity.REQUEST_CODE_PICK_TO_EDIT);
        return true;
    }

    @Override
    public boolean onBackClick(View v) {
        // A back press first leaves check mode and reports the press as handled; only outside
        // check mode does it go on to the activity.
        if (selectionController.isCheckMode()) {
            selectionController.setCheckMode(false);
            return true;
        }
        return false;
    }

    @Override
    public void onCancelClick(View v) {
        clearSelection();
    }

    /** Ends checking and unchecks everything. */
    public void clearSelection() {
        // The no-argument constructor leaves the controller null, hence the check.
        if (selectionController != null) {
            selectionController.setCheckMode(false);
        }
    }

    @Override
    public void onShareClick(View v) {
        ArrayList<ThumbnailBean> checked = selectionController.getChecked();
        if (checked.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        boolean allImages = true;
        for (ThumbnailBean bean : checked) {
            uris.add(bean.getUri());
            allImages &= MediaTypes.isImage(bean.getType());
        }
        Intent intent;
        // A single item goes out as ACTION_SEND with one stream; two or more go out as
        // ACTION_SEND_MULTIPLE with the whole list.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(allImages ? "image/*" : "*/*");
        // Lets the chosen app read the content URIs it is sent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, null));
        // Checking ends as soon as the chooser starts; nothing waits for the share to finish.
        clearSelection();
    }

    /** Moves the checked items into the private box (encrypted); needs a PIN to have been set. */
    @Override
    public void onMoveClick(View v) {
        // Without a saved password record, the user is told to set a PIN and nothing is moved.
        if (EncryptManager2.getInstance().getPasswordRecord() == null) {
            android.widget.Toast.makeText(getActivity(), com.seals.camera360.selfie.beauty.R.string.gallery_set_pin_first,
                    android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        final ArrayList<ThumbnailBean> checked = selectionController.getChecked();
        runOnItems(checked, new ItemAction() {
            @Override
            public void run(ThumbnailBean bean) {
                // The encrypted copy is named with the current milliseconds before the file's own
                // name, so same-named files from different folders get different names.
                String name = System.currentTimeMillis() + "_" + new java.io.File(bean.getPath()).getName();
                // The media type decides between the video and image encryption calls.
                if (MediaTypes.isVideo(bean.getType())) {
                    EncryptManager.encryptVideo(getActivity(), bean.getUri(), bean.getPath(), name, null);
                } else {
                    EncryptManager.encryptImage(getActivity(), bean.getUri(), bean.getPath(), name, null);
                }
            }
        });
    }

    @Override
    public void onDeleteClick(View v) {
        runOnItems(selectionController.getChecked(), new ItemAction() {
            @Override
            public void run(ThumbnailBean bean) {
                // On the private page, deletion goes through the private-media call, which is told
                // whether the item is an image; elsewhere the ordinary media delete is used.
                if (isPrivate()) {
                    ImageUtils.deletePrivateMedia(getActivity(), bean.getUri(), bean.getPath(),
                            MediaTypes.isImage(bean.getType()));
                } else {
                    ImageUtils.deleteMedia(getActivity(), bean.getUri(), bean.getPath());
                }
            }
        });
    }

    protected interface ItemAction {
        void run(ThumbnailBean bean);
    }

    /** Runs {@code action} on each item off the UI thread, then ends checking and reloads. */
    protected void runOnItems(final List<ThumbnailBean> beans, final ItemAction action) {
        // With nothing checked, no task starts and check mode stays as it is.
        if (beans.isEmpty()) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Items are handled one after another in the order the controller returned them.
                for (ThumbnailBean bean : beans) {
                    action.run(bean);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the UI thread, so it can touch the controller and views
                // after all items are done.
                clearSelection();
                reloadAll();
            }
        }.executeOnExecutor(AsyncTask.TASK_EXECUTOR);
    }

    /** Reloads this page and the ones whose items a move or delete changed. */
    protected void reloadAll() {
        // A move takes items out of the gallery and into the private box, and a delete can come
        // from any page, so all three pages reload.
        tabListener.reload(GalleryActivity.TYPE_FRAGMENT_GALLERY);
        tabListener.reload(GalleryActivity.TYPE_FRAGMENT_OTHER_GALLERY);
        tabListener.reload(GalleryActivity.TYPE_FRAGMENT_PRIVATE_GALLERY);
    }

    @Override
    public SelectionController getSelectionController() {
        return selectionController;
    }

    @Override
    public void startPreview(ThumbnailBean bean, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), "com.jb.zcamera.image.PictureViewActivity");
        intent.setData(bean.getUri());
        // The preview gets the item's index in items; indexOf gives -1 if the bean is not in the
        // list.
        intent.putExtra("position", items.indexOf(bean));
        intent.putExtra("extra_private", isPrivate());
        startActivityForResult(intent, requestCode);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void reload(final boolean notify) {
        // Skipped while detached, since loadItems needs the activity.
        if (getActivity() == null) {
            return;
        }
        new AsyncTask<Void, Void, List<BitmapBean>>() {
            @Override
            protected List<BitmapBean> doInBackground(Void... params) {
                return loadItems();
            }

            @Override
            protected void onPostExecute(List<BitmapBean> beans) {
                // Runs on the UI thread, so items changes only here and never while the adapter is
                // drawing. With notify false, the page refreshes without telling the tab listener.
                setBeans(beans);
                if (notify) {
                    tabListener.onLoadFinish(getPosition());
                }
            }
        }.executeOnExecutor(AsyncTask.EXECUTOR);
    }

    protected void setBeans(List<BitmapBean> beans) {
        items.clear();
        for (BitmapBean bean : beans) {
            // Each loaded bean becomes a thumbnail carrying its path, date, URI, rotation and
            // type.
            items.add(new ThumbnailBean(bean.mPath, bean.mDate, false, bean.mUri, bean.mDegree, bean.mType));
        }
        // The controller gets the new list after it is filled, so its checked items refer to
        // current entries.
        selectionController.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ThumbnailBean getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if it is a GalleryItem; otherwise a new one is made,
            // and bind fills it with the row's item.
            GalleryItem view = convertView instanceof GalleryItem ? (GalleryItem) convertView
                    : new GalleryItem(parent.getContext());
            view.bind(items.get(position));
            return view;
        }
    }
}
