/*
 * Crop screen that takes an image path in the filePath extra, shows a downsampled, EXIF-rotated
 * preview in a ClipImageView, and writes the chosen square to a JPEG. When the preview was
 * downsampled, the clip border is mapped back to source-file coordinates and that region is
 * decoded from the file through BitmapRegionDecoder, so detail is kept; otherwise the view's own
 * clip is used. Confirming saves on a background thread and returns the output path with
 * AccountSettingActivity.CLIP_RESULT_CODE, and back returns RESULT_CANCELED.
 */
package com.jb.zcamera.community.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jb.zcamera.community.view.ClipImageView;
import com.jb.zcamera.filterstore.imageloade.BitmapFileSaver;
import com.jb.zcamera.screenlock.util.ScreenUtils;
import com.seals.camera360.selfie.beauty.R;

import java.io.FileOutputStream;
import java.io.IOException;

public class ClipPictureActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView confirmButton;
    private ClipImageView clipView;

    private String sourcePath;
    private String outputPath;
    /**
     * Power-of-two factor the preview was decoded with; clipBitmap multiplies preview coordinates
     * by it to reach source pixels.
     */
    private int sampleSize;
    private int rotation;
    /**
     * Screen width, used as the upper bound on the output width.
     */
    private int maxOutputWidth;

    private ProgressDialog progressDialog;

    /**
     * Raw file dimensions before EXIF rotation, needed by toRotatedRect to flip coordinates.
     */
    private int sourceWidth;
    private int sourceHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_clip_picture);

        clipView = (ClipImageView) findViewById(R.id.kf);
        backButton = (ImageView) findViewById(R.id.kd);
        confirmButton = (ImageView) findViewById(R.id.ke);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        outputPath = BitmapFileSaver.getImageDirectory() + BitmapFileSaver.getOutputFileName();

        sourcePath = getIntent().getStringExtra("filePath");
        maxOutputWidth = ScreenUtils.getScreenWidth();

        // The actual decode is posted, so it runs after this method returns and after layout.
        decodeSourceImage();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.d1));

    }

    private void decodeSourceImage() {
        // Posted so the clip view has been measured and getClipBorder has a real width.
        clipView.post(new Runnable() {
            @Override
            public void run() {
                clipView.setMaxOutputWidth(maxOutputWidth);
                rotation = readPictureDegree(sourcePath);
                // For 90 and 270 degrees the displayed width is the file's height, so that
                // dimension is compared with the clip border.
                boolean isSwell = rotation == 90 ||
                        rotation == 270;

                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only pass reads the dimensions without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(sourcePath, options);

                sourceWidth = options.outWidth;
                sourceHeight = options.outHeight;

                int value = isSwell ? options.outHeight : options.outWidth;
                sampleSize = calculateSampleSize(value, clipView
                        .getClipBorder().width());
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                // RGB_565 takes half the memory of ARGB_8888 for the preview.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);

                if (rotation != 0) {
                    // 旋转bitmap照片
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    Bitmap rota = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    // The pre-rotation bitmap is freed only when createBitmap returned a different
                    // object.
                    if (rota != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    bitmap = rota;
                }

                clipView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Doubles the factor while half of the current size still exceeds wantSize. Example: outSize
     * 4000, wantSize 1000: 2000 > 1000 gives 2, then 1000 stops the loop, so 2 is returned; any
     * outSize up to twice wantSize returns 1.
     */
    private static int calculateSampleSize(int outSize, int wantSize) {
        int l = 1;
        int value = (outSize / 2);
        while (value > wantSize) {
            l *= 2;
            value /= 2;
        }

        return l;
    }

    /**
     * Only the three rotate orientations map to degrees; flips, a missing tag, an empty path or a
     * read error all give 0.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        if (TextUtils.isEmpty(path)) {
            return degree;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.kd) {
            onBackPressed();
        }
        if (id == R.id.ke) {
            saveClippedPicture();
        }
    }

    private void saveClippedPicture() {
        // Without an output path the screen closes with no result.
        if (outputPath != null) {
            progressDialog.show();
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    FileOutputStream fileOutputStream = null;

                    try {
                        fileOutputStream = new FileOutputStream(outputPath);
                        // Any exception here skips setResult and shows a toast; onPostExecute
                        // still dismisses the dialog and finishes.
                        Bitmap outputBitmap = clipBitmap();
                        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
                        if (!outputBitmap.isRecycled()) {
                            outputBitmap.recycle();
                        }

                        Intent intent = new Intent();
                        intent.putExtra("filePath", outputPath);
                        setResult(AccountSettingActivity.CLIP_RESULT_CODE, intent);
                    } catch (Exception e) {
                        // Toasts must be shown from the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ClipPictureActivity.this, R.string.ue, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    progressDialog.dismiss();
                    finish();
                }
            }.execute();
        } else {
            finish();
        }
    }

    private Bitmap clipBitmap() {
        // A factor of 1 means the preview already has full resolution, so the view's clip is
        // enough.
        if (sampleSize <= 1) {
            return clipView.clip();
        }

        float[] mvals = clipView.getClipMatrixValues();
        float scale = mvals[Matrix.MSCALE_X];
        float transX = mvals[Matrix.MTRANS_X];
        float transY = mvals[Matrix.MTRANS_Y];

        Rect clipBorder = clipView.getClipBorder();
        // Maps the border from view space into preview pixels, then to source pixels. Example:
        // scale 0.5, transX -100, border left 50, sampleSize 2 gives rectX = (100 + 50) / 0.5 × 2
        // = 600.
        float rectX = (-transX + clipBorder.left) / scale * sampleSize;
        float rectY = (-transY + clipBorder.top) / scale * sampleSize;
        float rectW = clipBorder.width() / scale * sampleSize;
        float rectH = clipBorder.height() / scale * sampleSize;

        RectF targetRect = new RectF(rectX, rectY, rectX + rectW,
                rectY + rectH);
        // The rectangle is in displayed (rotated) coordinates, but the region decoder reads the
        // file as stored.
        Rect rect = toRotatedRect(targetRect);

        BitmapFactory.Options options = new BitmapFactory.Options();
        Matrix matrix = new Matrix();
        // Rotating the decoded region turns it upright like the preview.
        matrix.setRotate(rotation);

        // Caps wide crops. Example: rectW 3000 with max 1080 gives inSampleSize 2, rectW 1500 and
        // a final scale of 0.72, so the output is 1080 wide.
        if (maxOutputWidth > 0 && rectW > maxOutputWidth) {
            options.inSampleSize = calculateSampleSize((int) rectW, maxOutputWidth);
            rectW = rectW / options.inSampleSize;
            float finalscale = maxOutputWidth / rectW;
            matrix.postScale(finalscale, finalscale);
        }

        BitmapRegionDecoder decoder = null;
        try {
            decoder = BitmapRegionDecoder.newInstance(sourcePath, false);

            Bitmap subBitmap = decoder.decodeRegion(rect, options);
            // Frees the preview from the view once the full-resolution region is in hand.
            clearPreview();

            return Bitmap.createBitmap(subBitmap, 0, 0, subBitmap.getWidth(), subBitmap.getHeight(), matrix, false);
        } catch (Exception e) {
            // On any decode failure the lower-resolution view clip is returned instead.
            return clipView.clip();
        } finally {
            if (decoder != null && !decoder.isRecycled()) {
                decoder.recycle();
            }
        }
    }

    /**
     * Reverses the EXIF rotation on a rectangle. Example for 90 with sourceHeight 3000: displayed
     * (100, 200, 600, 800) becomes source (200, 2400, 800, 2900).
     */
    private Rect toRotatedRect(RectF rectF) {
        Rect rect;
        switch (rotation) {
            case 90:
                rect = new Rect((int) rectF.top, (int) (sourceHeight - rectF.right),
                        (int) rectF.bottom, (int) (sourceHeight - rectF.left));
                break;

            case 180:
                rect = new Rect((int) (sourceWidth - rectF.right), (int) (sourceHeight - rectF.bottom),
                        (int) (sourceWidth - rectF.left), (int) (sourceHeight - rectF.top));
                break;

            case 270:
                rect = new Rect((int) (sourceWidth - rectF.bottom), (int) rectF.left,
                        (int) (sourceWidth - rectF.top), (int) rectF.right);
                break;

            default:
                rect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
                break;
        }
        return rect;
    }

    private void clearPreview() {
        // Posted because clipBitmap runs on the background thread and the view must be changed on
        // the UI thread.
        clipView.post(new Runnable() {
            @Override
            public void run() {
                clipView.setImageBitmap(null);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // AccountSettingActivity acts only on CLIP_RESULT_CODE, so cancelling leaves the avatar
        // unchanged.
        setResult(RESULT_CANCELED, getIntent());
        super.onBackPressed();
    }
}
