/*
 * Holds one emoji cell: an inflated icon view sized to the requested width and height over a
 * selector background, plus the EmojiItemData it stands for. setItemData passes the cell to
 * PhotoStickManager when the Context is a MainActivity and to EmojiManager otherwise.
 * setIconBitmap is the public way to put a picture into the icon.
 */
package com.jb.zcamera.image.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.camera.photostick.PhotoStickManager;
import com.jb.zcamera.image.emoji.bean.EmojiItemData;
import com.seals.camera360.selfie.beauty.R;

public class EmojiItem extends RelativeLayout {

    private ImageView iconView;
    private EmojiItemData itemData;

    private Context context;

    public EmojiItem(Context context, int width, int height) {
        super(context);
        this.context = context;

        initLayout(width, height);
    }

    private void initLayout(int width, int height) {
        LayoutInflater.from(getContext()).inflate(R.layout.ct, this, true);
        setBackgroundResource(R.drawable.emoji_item_selector);
        iconView = (ImageView) findViewById(R.id.qy);
        // The cast assumes the icon sits directly in this RelativeLayout. The given width and
        // height override the sizes in the layout file.
        LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        iconView.setLayoutParams(layoutParams);
    }

    public EmojiItemData getItemData() {
        return itemData;
    }

    public void setItemData(EmojiItemData itemData) {
        // Stored before the loader is called, so getItemData returns the new data from then on,
        // whatever the loader does.
        this.itemData = itemData;
        if (this.context instanceof MainActivity) {
            PhotoStickManager.getInstance().useItem(this, itemData);
        } else {
            EmojiManager.getInstance().loadEmojiIcon(this, itemData);
        }
    }

    public void setIconBitmap(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

}
