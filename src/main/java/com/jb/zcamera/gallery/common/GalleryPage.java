package com.jb.zcamera.gallery.common;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

/**
 * One page of the gallery's pager. The gallery's top panel and keys act on the page on screen.
 */
public abstract class GalleryPage extends Fragment {

    /** Back pressed in the top panel; true when the page used it. */
    public abstract boolean onBackClick(View v);

    /** A key released; true when the page used it. */
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && onBackClick(null);
    }

    public abstract void onCancelClick(View v);

    public abstract void onShareClick(View v);

    public abstract void onMoveClick(View v);

    public abstract void onDeleteClick(View v);

    /** The page's multi-selection, or null when it has none. */
    public abstract SelectionController getSelectionController();

    /** The gallery screen started again. */
    public void onActivityStart() {
    }

    /** The page came on screen. */
    public void onShow() {
    }

    /** Opens {@code bean} in the full-screen preview; its result comes back with {@code requestCode}. */
    public abstract void startPreview(ThumbnailBean bean, int requestCode);

    /** How many items the page shows. */
    public abstract int getItemCount();

    /** Loads the page's items again; {@code notify} tells the gallery when it is done. */
    public abstract void reload(boolean notify);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reload(true);
    }
}
