/*
 * Renders a shareable picture as a new ARGB_8888 bitmap on a white background. It draws a scaled
 * source photo at the top and text blocks and an app icon below it, with sizes taken from
 * dimension resources. createShareImageWithDetails keeps the photo's aspect ratio and grows the
 * canvas to fit the text. createShareImageWithIcon instead uses a fixed square canvas, fills its
 * top three quarters with a 4:3 crop of the photo, and puts the icon row and text beneath it. Both
 * return null for a null or recycled source, and every text argument must be non-null because its
 * length is read.
 */
package com.jb.zcamera.image.shareimage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.jb.zcamera.utils.BitmapUtils;
import com.seals.camera360.selfie.beauty.R;

public class ShareImageComposer {

    /**
     * The canvas is dstWidth wide and as tall as the scaled photo plus the text area; text is
     * drawn first, and the icon row under it.
     */
    public static Bitmap createShareImageWithDetails(Context context, Bitmap srcBitmap, String
            text, String footerText, int appIconRes, String appName, String startText) {
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            return null;
        }
        Resources res = context.getResources();
        int bitmapHeight = srcBitmap.getHeight();
        int bitmapWidth = srcBitmap.getWidth();

        final int dstWidth = res.getDimensionPixelSize(R.dimen.k_);
        final int itemPadding = res.getDimensionPixelSize(R.dimen.k4);
        final int itemMarginTop = res.getDimensionPixelSize(R.dimen.k8);
        final int itemMarginBottom = res.getDimensionPixelSize(R.dimen.k5);
        // Scales the photo height by the same factor as its width. For example, a 1000x750 source
        // with dstWidth 600 gives dstHeight = 750 * 0.6 = 450.
        final int dstHeight = (int) (bitmapHeight * ((dstWidth * 1F) / bitmapWidth));

        final TextPaint textPaint1 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint1.setTextSize(res.getDimension(R.dimen.k2));
        textPaint1.setColor(res.getColor(R.color.share_content_text_color));
        final int padding = res.getDimensionPixelOffset(R.dimen.k1);
        final int textWidth = dstWidth - padding * 2;
        final float desiredWidth1 = StaticLayout.getDesiredWidth(text, textPaint1);
        // Wraps at textWidth and uses a line spacing multiplier of 1.25; the ellipsize width is
        // the text's full one-line width plus one, so wrapped lines are not cut short.
        StaticLayout textLayout = new StaticLayout(text, 0, text.length(), textPaint1, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.25F, 0.0F, false, TextUtils.TruncateAt.END,
                (int) (desiredWidth1 + 1F));

        // Copies the main text's paint, so the footer text has the same size and color.
        final TextPaint textPaint2 = new TextPaint(textPaint1);
        final float desiredWidth2 = StaticLayout.getDesiredWidth(footerText, textPaint2);
        StaticLayout footerTextLayout = new StaticLayout(footerText, 0, footerText.length(), textPaint2, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.25F, 0.0F, false, TextUtils.TruncateAt.END,
                (int) (desiredWidth2 + 1F));

        TextPaint itemTextPaint1 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        itemTextPaint1.setTextSize(res.getDimension(R.dimen.k7));
        itemTextPaint1.setColor(res.getColor(R.color.black));
        float itemTextWidth1 = StaticLayout.getDesiredWidth(appName, itemTextPaint1);
        // The layout width is the name's own width plus one, so it fits on a single line, while
        // ellipsizing is limited to the canvas width minus paddings.
        final StaticLayout itemTextLayout1 = new StaticLayout(appName, 0, appName.length(), itemTextPaint1,
                (int) (itemTextWidth1 + 1), Layout.Alignment.ALIGN_NORMAL, 1, 0.0F, false,
                TextUtils.TruncateAt.END, (int) (dstWidth - padding * 2 - itemMarginBottom - itemPadding + 1));

        TextPaint itemTextPaint2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        itemTextPaint2.setTextSize(res.getDimension(R.dimen.k3));
        itemTextPaint2.setColor(res.getColor(R.color.black));
        float itemTextWidth2 = StaticLayout.getDesiredWidth(startText, itemTextPaint2);
        final StaticLayout itemTextLayout2 = new StaticLayout(startText, 0, startText.length(), itemTextPaint2,
                (int) (itemTextWidth2 + 1), Layout.Alignment.ALIGN_NORMAL, 1, 0.0F, false,
                TextUtils.TruncateAt.END, dstWidth - padding * 2 - itemMarginBottom - itemPadding + 1);

        // Extra canvas height below the photo: both text layouts, the k9 gap above them, two item
        // top margins and one bottom margin.
        final float bottomDimension = textLayout.getHeight() + footerTextLayout.getHeight() + res
                .getDimensionPixelSize(R.dimen.k9) + itemMarginTop * 2 + itemMarginBottom;
        final int footerTextPadding = res.getDimensionPixelSize(R.dimen.k9);
        //文字区域距离顶端的距离
        final int textAreaMarginTop = dstHeight + footerTextPadding;
        //水印图标
        final int footerAppIconMarginTop = textAreaMarginTop + itemMarginTop + textLayout.getHeight()
                + footerTextLayout.getHeight();

        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // The extra 1 makes up for the fractions lost when the float height is truncated to an
        // int.
        final int dstHeightContent = (int) (dstHeight + bottomDimension + 1);
        Bitmap dstBitmap = Bitmap.createBitmap(dstWidth, dstHeightContent, Bitmap.Config.ARGB_8888);
        dstBitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(dstBitmap);
        // A null source rectangle draws the whole photo, stretched into the top dstWidth by
        // dstHeight area.
        canvas.drawBitmap(srcBitmap, null, new Rect(0, 0, dstWidth, dstHeight), paint);

        int saveCount = canvas.save();
        // Both text blocks are positioned from one translated origin; restoring to saveCount then
        // returns to the unshifted canvas for the icon row.
        canvas.translate(padding, textAreaMarginTop);
        textLayout.draw(canvas);

        canvas.translate(0, textLayout.getHeight());
        footerTextLayout.draw(canvas);

        canvas.restoreToCount(saveCount);

        saveCount = canvas.save();
        canvas.translate(padding, footerAppIconMarginTop);
        // The icon is drawn at its decoded pixel size, with no scaling.
        Bitmap footerAppIcon = BitmapFactory.decodeResource(res, appIconRes);
        canvas.drawBitmap(footerAppIcon, 0, 0, paint);
        // Moves right past the icon plus itemPadding and down by k6, so the app name and the start
        // text below it sit beside the icon.
        canvas.translate(footerAppIcon.getWidth() + itemPadding, res.getDimensionPixelSize(R.dimen.k6));
        itemTextLayout1.draw(canvas);
        canvas.translate(0F, itemTextLayout1.getHeight());
        itemTextLayout2.draw(canvas);
        canvas.restoreToCount(saveCount);
        return dstBitmap;
    }

    /**
     * Draws onto a fixed square canvas, so anything laid out below its bottom edge is cut off
     * rather than making the bitmap larger.
     */
    public static Bitmap createShareImageWithIcon(Context context, Bitmap srcBitmap, String textContent, int contentIconRes, String tip, String detailsText) {
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            return null;
        }
        Resources res = context.getResources();
        int bitmapHeight = srcBitmap.getHeight();
        int bitmapWidth = srcBitmap.getWidth();
        final int dstWidth = res.getDimensionPixelSize(R.dimen.j3);
        final Bitmap footerAppIcon = BitmapFactory.decodeResource(res, contentIconRes);
        final int iconPadding = res.getDimensionPixelSize(R.dimen.it);
        final int padding = res.getDimensionPixelSize(R.dimen.j0);
        res.getDimensionPixelSize(R.dimen.iz);
        final int iconWidth = res.getDimensionPixelSize(R.dimen.ix);
        final int itemPadding = res.getDimensionPixelOffset(R.dimen.iq);
        final int itemMarginBottom = res.getDimensionPixelOffset(R.dimen.iw);
        // Height of the photo area at a 4:3 ratio. For example, a dstWidth of 720 gives
        // Math.round(540.0) = 540, which leaves 180 px of the 720 px square for the icon row and
        // text.
        final int dstHeight = Math.round(dstWidth * 3F / 4);

        final TextPaint textPaint1 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint1.setTextSize(res.getDimension(R.dimen.ir));
        textPaint1.setColor(res.getColor(R.color.share_content_text_color));
        float desiredWidth1 = StaticLayout.getDesiredWidth(textContent, textPaint1);
        // Wraps the main text to the canvas width minus itemPadding on both sides.
        StaticLayout textLayout = new StaticLayout(textContent, 0, textContent.length(), textPaint1, dstWidth
                - itemPadding * 2, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false, TextUtils.TruncateAt.END,
                (int) (desiredWidth1 + 1F));

        final TextPaint textPaint2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint2.setTextSize(res.getDimension(R.dimen.iy));
        textPaint2.setColor(res.getColor(R.color.black));
        float desiredWidth2 = StaticLayout.getDesiredWidth(tip, textPaint2);
        // The tip and details layouts are each one line wide; their ellipsize limit is the space
        // right of the icon, that is, the width minus both paddings, the icon and iconPadding.
        StaticLayout tipLayout = new StaticLayout(tip, 0, tip.length(), textPaint2,
                (int) (desiredWidth2 + 1F), Layout.Alignment.ALIGN_NORMAL, 1, 0.0F, false,
                TextUtils.TruncateAt.END, (int) (dstWidth - itemPadding * 2 - iconWidth - iconPadding + 1F));

        TextPaint itemTextPaint1 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        itemTextPaint1.setTextSize(res.getDimension(R.dimen.is));
        itemTextPaint1.setColor(res.getColor(R.color.share_content_text_color));
        float detailsTextWidth = StaticLayout.getDesiredWidth(detailsText, itemTextPaint1);
        final StaticLayout detailsLayout = new StaticLayout(detailsText, 0, detailsText.length(),
                itemTextPaint1, (int) (detailsTextWidth + 1), Layout.Alignment.ALIGN_NORMAL, 1,
                0.0F, false,
                TextUtils.TruncateAt.END, (int) (dstWidth - itemPadding * 2 - iconWidth - iconPadding + 1));

        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        Bitmap dstBitmap = Bitmap.createBitmap(dstWidth, dstWidth, Bitmap.Config.ARGB_8888);
        dstBitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(dstBitmap);
        // The source rectangle is the part of the whole photo that cropRectToRatio returns for the
        // ratio 4/3, scaled into the top dstWidth by dstHeight area.
        canvas.drawBitmap(srcBitmap, BitmapUtils.cropRectToRatio(new Rect(0, 0, bitmapWidth,
                bitmapHeight), 4F / 3), new Rect(0, 0, dstWidth, dstHeight), paint);

        int saveCount = canvas.save();
        final int itemMarginTop = dstHeight + padding;
        canvas.translate(itemPadding, itemMarginTop);
        // The icon is scaled into an iconWidth square at itemPadding from the left, padding below
        // the photo.
        canvas.drawBitmap(footerAppIcon, null, new Rect(0, 0, iconWidth, iconWidth), paint);
        canvas.translate(iconWidth + iconPadding, 0F);

        // The tip starts at the icon's top, to its right, and the details text is drawn directly
        // under it.
        tipLayout.draw(canvas);
        canvas.translate(0F, tipLayout.getHeight());
        detailsLayout.draw(canvas);
        canvas.restoreToCount(saveCount);

        saveCount = canvas.save();
        // The main text starts under the icon row, at the icon's bottom plus itemMarginBottom.
        canvas.translate(itemPadding, itemMarginTop + iconWidth + itemMarginBottom);
        textLayout.draw(canvas);
        canvas.restoreToCount(saveCount);
        return dstBitmap;
    }

}
