/*
 * Drives a sticker editing canvas inside a Robolectric activity. It adds one sticker from the
 * built-in emoji source, drags it with synthetic touches and deletes it by touching the corner of
 * its box. It then checks that a server pack reports itself free only after it is marked
 * downloaded. The canvas is laid out at 480×640 before the add, so the expected placement and
 * every touch coordinate are measured against that size.
 */
package com.jb.zcamera.camera.photostick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jb.zcamera.camera.photostick.model.PhotoSticker;
import com.jb.zcamera.camera.photostick.model.PhotoStickerSource;
import com.jb.zcamera.camera.photostick.view.PhotoStickerCanvasEditEmojiView;
import com.jb.zcamera.image.emoji.bean.EmojiItemData;
import com.jb.zcamera.image.emoji.source.OwnEmojiSource;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoStickerCanvasTest {

    /**
     * Builds a single-pointer MotionEvent whose down time and event time are both "now", with no
     * meta state, and hands it straight to onTouchEvent. The event is never dispatched through a
     * view tree, so no parent can intercept it. It is recycled afterwards because obtain takes it
     * from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void freeStickerIsPlacedMovedAndDeletedPaidPackStaysLocked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OwnEmojiSource own = new OwnEmojiSource(activity, R.drawable.emoji_icon);
        assertTrue(own.isFree());
        assertTrue(own.getEmojiNames().length > 16);

        PhotoStickerCanvasEditEmojiView canvas = new PhotoStickerCanvasEditEmojiView(activity);
        // Without a layout the canvas has zero size. A width of 480 puts its horizontal centre at
        // 240, which is where the added sticker is expected to sit.
        canvas.layout(0, 0, 480, 640);
        canvas.addEmoji(new EmojiItemData(own.getEmojiResIds()[0], own.getEmojiNames()[0],
                own.getEmojiWidth(), own.getEmojiHeight()));
        assertEquals(1, canvas.getBeans().size());
        RectF placed = canvas.getCurrentTouchRectf();
        assertEquals(240f, placed.centerX(), 1f);

        // One finger drags it 50 px right.
        touch(canvas, MotionEvent.ACTION_DOWN, 240, 320);
        touch(canvas, MotionEvent.ACTION_MOVE, 290, 320);
        touch(canvas, MotionEvent.ACTION_UP, 290, 320);
        // The down lands on the sticker's centre, because 240, 320 is the middle of the 480×640
        // canvas. The 50 px move therefore shifts the centre from 240 to 290, and the 1 px
        // tolerance absorbs float rounding.
        assertEquals(290f, canvas.getCurrentTouchRectf().centerX(), 1f);

        // The delete corner takes it away.
        RectF box = canvas.getCurrentTouchRectf();
        // The box is read again after the drag, so its top-left corner is the point touched. A
        // down and an up there with no move in between removes the only sticker and clears the
        // current selection, hence the null rect.
        touch(canvas, MotionEvent.ACTION_DOWN, box.left, box.top);
        touch(canvas, MotionEvent.ACTION_UP, box.left, box.top);
        assertEquals(0, canvas.getBeans().size());
        assertNull(canvas.getCurrentTouchRectf());

        // A server pack is locked until its purchase is recorded.
        PhotoStickerSource paid = new PhotoStickerSource("p1",
                new PhotoSticker("p1", "Party", "", "", "", "http://127.0.0.1/p1.zip", 1));
        // A pack built from a server record starts out not free; marking that same object as
        // downloaded flips isFree to true.
        assertFalse(paid.isFree());
        paid.setDownloaded(true);
        assertTrue(paid.isFree());
    }
}
