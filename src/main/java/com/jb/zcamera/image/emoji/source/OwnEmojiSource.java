/*
 * Loads the stickers bundled with the app from a typed array into parallel id and name arrays, as
 * a free source drawn from the app's own resources with the given tab icon.
 */
package com.jb.zcamera.image.emoji.source;

import android.content.Context;
import android.content.res.TypedArray;

import com.seals.camera360.selfie.beauty.R;

/**
 * The stickers that come with the app (array {@code own_emojis}), free for everyone.
 */
public class OwnEmojiSource extends EmojiData {

    private final int iconResId;
    private final int[] emojiResIds;

    public OwnEmojiSource(Context context, int iconResId) {
        super(context, context.getPackageName());
        this.iconResId = iconResId;
        resources = context.getResources();
        // Entry i fills both emojiResIds[i] and emojiNames[i], so the two arrays stay
        // index-aligned; an entry that is not a resource gives id 0, on which getResourceEntryName
        // throws.
        TypedArray array = resources.obtainTypedArray(R.array.own_emojis);
        emojiResIds = new int[array.length()];
        emojiNames = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            emojiResIds[i] = array.getResourceId(i, 0);
            emojiNames[i] = resources.getResourceEntryName(emojiResIds[i]);
        }
        // Recycled once read, as any TypedArray obtained this way must be.
        array.recycle();
        loaded = true;
    }

    public int[] getEmojiResIds() {
        return emojiResIds;
    }

    /** The editor's name for {@link #getEmojiResIds()}. */
    public int[] getResIds() {
        return emojiResIds;
    }

    @Override
    public int getIconResId() {
        return iconResId;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.emoji_own_title);
    }
}
