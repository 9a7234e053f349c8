package com.jb.zcamera.image;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.gallery.encrypt.EncryptManager;
import com.jb.zcamera.gallery.encrypt.EncryptManager2;
import com.jb.zcamera.storage.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Picture helpers of the editor and the gallery.
 */
public class ImageUtils {

    /** The width of the screen in pixels. */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    /** The height of the screen in pixels. */
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    /** Density-independent pixels in pixels, rounded. */
    public static int dpToPx(Resources resources, int dp) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    /**
     * The media at {@code uri}: a MediaStore row, or a file whose type its name tells.
     *
     * @return null when the media is not there
     */
    public static BitmapBean getBitmapBean(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        BitmapBean bean = null;
        if ("content".equals(uri.getScheme())) {
            String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED,
                    MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, columns, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bean = new BitmapBean();
                    bean.mId = cursor.getLong(0);
                    bean.mPath = cursor.getString(1);
                    bean.mType = getType(cursor.getString(2), bean.mPath);
                    bean.mDate = cursor.getLong(3) * 1000L;
                    bean.mWidth = cursor.getInt(4);
                    bean.mHeight = cursor.getInt(5);
                    bean.mDegree = cursor.getInt(6);
                }
            } catch (RuntimeException e) {
                bean = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            File file = new File(uri.getPath());
            if (file.isFile()) {
                bean = new BitmapBean();
                bean.mPath = file.getPath();
                bean.mType = getType(null, bean.mPath);
                bean.mDate = file.lastModified();
            }
        }
        if (bean != null) {
            bean.mUri = uri;
        }
        return bean;
    }

    /** The {@link MediaTypes} kind of a MIME type, or else of a file name. */
    private static int getType(String mimeType, String path) {
        String name = path == null ? "" : path.toLowerCase();
        if (mimeType == null) {
            mimeType = "";
        }
        if (mimeType.startsWith("video/") || name.endsWith(".mp4") || name.endsWith(".3gp")) {
            return MediaTypes.VIDEO;
        } else if (mimeType.equals("image/gif") || name.endsWith(".gif")) {
            return MediaTypes.GIF;
        } else if (mimeType.equals("image/png") || name.endsWith(".png")) {
            return MediaTypes.PNG;
        } else if (mimeType.equals("image/jpeg") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return MediaTypes.JPEG;
        }
        return MediaTypes.IMAGE;
    }

    /** The gallery's pictures and videos, newest first. */
    public static ArrayList<BitmapBean> getAllBitmapBeans(Context context) {
        return queryMedia(context, null, null);
    }

    /** The pictures and videos of the folder {@code path} (the save folder), newest first. */
    public static ArrayList<BitmapBean> getBitmapBeans(Context context, String path) {
        String dir = path.endsWith(File.separator) ? path : path + File.separator;
        return queryMedia(context, MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{dir + "%"});
    }

    /** The newest picture or video of the folder {@code path}, or null when it has none. */
    public static BitmapBean getNewestMedia(Context context, String path) {
        ArrayList<BitmapBean> beans = getBitmapBeans(context, path);
        return beans.isEmpty() ? null : beans.get(0);
    }

    /**
     * A thumbnail of {@code width} x {@code height}: the picture turned by {@code degree}, then
     * scaled to cover that size and cut to it in the middle; the source is recycled if asked.
     * Without a size (a view not laid out yet) the turned picture itself.
     */
    public static Bitmap createThumbnail(Bitmap bitmap, int degree, int width, int height, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (width <= 0 || height <= 0) {
            if (recycle && turned != bitmap) {
                bitmap.recycle();
            }
            return turned;
        }
        float scale = Math.max((float) width / turned.getWidth(), (float) height / turned.getHeight());
        int w = Math.min(turned.getWidth(), Math.round(width / scale));
        int h = Math.min(turned.getHeight(), Math.round(height / scale));
        Bitmap cut = Bitmap.createBitmap(turned, (turned.getWidth() - w) / 2, (turned.getHeight() - h) / 2, w, h);
        Bitmap thumb = Bitmap.createScaledBitmap(cut, width, height, true);
        if (recycle && bitmap != thumb) {
            bitmap.recycle();
        }
        return thumb;
    }

    /** The pictures and videos of the media folder {@code bucketId}, newest first. */
    public static ArrayList<BitmapBean> getBucketBitmapBeans(Context context, String bucketId) {
        return queryMedia(context, "bucket_id=?", new String[]{bucketId});
    }

    /**
     * Pictures and videos from the media store's file table, newest first; rows whose file is
     * gone are left out.
     */
    private static ArrayList<BitmapBean> queryMedia(Context context, String selection, String[] args) {
        ArrayList<BitmapBean> beans = new ArrayList<BitmapBean>();
        String where = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)" + (selection == null ? "" : " AND " + selection);
        String[] whereArgs = new String[2 + (args == null ? 0 : args.length)];
        whereArgs[0] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        whereArgs[1] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        if (args != null) {
            System.arraycopy(args, 0, whereArgs, 2, args.length);
        }
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), columns,
                    where, whereArgs, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                BitmapBean bean = new BitmapBean();
                bean.mId = cursor.getLong(0);
                bean.mPath = cursor.getString(1);
                if (bean.mPath == null || !new File(bean.mPath).exists()) {
                    continue;
                }
                bean.mType = getType(cursor.getString(2), bean.mPath);
                bean.mDate = cursor.getLong(3) * 1000L;
                boolean video = cursor.getInt(4) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                bean.mUri = Uri.withAppendedPath(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(bean.mId));
                bean.mDegree = video ? 0 : cursor.getInt(5);
                beans.add(bean);
            }
        } catch (RuntimeException e) {
            // No media store: an empty gallery.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beans;
    }

    /** The private box's items, newest first; their addresses are the encrypted files. */
    public static ArrayList<BitmapBean> getPrivateBitmapBeans(Context context) {
        ArrayList<BitmapBean> beans = new ArrayList<BitmapBean>();
        Cursor cursor = EncryptManager2.getInstance().getDatabase().getWritable().query(EncryptManager2.TABLE,
                new String[]{EncryptManager2.COLUMN_ID, EncryptManager2.COLUMN_FILE, EncryptManager2.COLUMN_TYPE,
                        EncryptManager2.COLUMN_DATE, EncryptManager2.COLUMN_DEGREE},
                null, null, null, null, EncryptManager2.COLUMN_DATE + " DESC");
        try {
            while (cursor.moveToNext()) {
                BitmapBean bean = new BitmapBean();
                bean.mId = cursor.getLong(0);
                bean.mPath = cursor.getString(1);
                bean.mType = cursor.getInt(2);
                bean.mDate = cursor.getLong(3);
                bean.mDegree = cursor.getInt(4);
                bean.mUri = Uri.fromFile(new File(bean.mPath));
                beans.add(bean);
            }
        } finally {
            cursor.close();
        }
        return beans;
    }

    /** Deletes the gallery item: its media-store row and its file. */
    public static boolean deleteMedia(Context context, Uri uri, String path) {
        if (uri != null && "content".equals(uri.getScheme())) {
            try {
                context.getContentResolver().delete(uri, null, null);
            } catch (RuntimeException e) {
                // The file below is deleted all the same.
            }
        }
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /** Deletes the private item at {@code uri}: its encrypted file and its record. */
    public static boolean deletePrivateMedia(Context context, Uri uri, String path, boolean isImage) {
        String file = path != null ? path : (uri == null ? null : uri.getPath());
        if (file == null) {
            return false;
        }
        EncryptManager2.getInstance().getDatabase().getWritable().delete(EncryptManager2.TABLE,
                EncryptManager2.COLUMN_FILE + "=?", new String[]{file});
        File f = new File(file);
        return !f.exists() || f.delete();
    }

    /** The picture, upright and no larger than the screen; null when it cannot be read. */
    public static Bitmap decodeBitmap(BitmapBean bean) {
        if (bean.mPath != null && new File(bean.mPath).isFile()) {
            return decodeFile(bean.mPath, bean.mDegree, Math.max(screenWidth, screenHeight));
        }
        if (bean.mUri == null) {
            return null;
        }
        try (InputStream in = CameraApp.getApplication().getContentResolver().openInputStream(bean.mUri)) {
            return rotateBitmap(BitmapFactory.decodeStream(in), bean.mDegree);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A still of a video (its first frame, at thumbnail size) or of a GIF (its first frame); null
     * when it cannot be read.
     */
    public static Bitmap decodeVideoThumbnail(BitmapBean bean) {
        if (MediaTypes.isVideo(bean.mType)) {
            return bean.mPath == null ? null
                    : android.media.ThumbnailUtils.createVideoThumbnail(bean.mPath, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return decodeBitmap(bean);
    }

    /** A private picture, decrypted first; null when it cannot be read. */
    public static Bitmap decodePrivateBitmap(BitmapBean bean) {
        File file = EncryptManager.decryptToFile(CameraApp.getApplication(), bean.mUri, true);
        if (file == null) {
            return null;
        }
        Bitmap bitmap = decodeFile(file.getPath(), bean.mDegree, Math.max(screenWidth, screenHeight));
        file.delete();
        return bitmap;
    }

    /**
     * Decodes a picture file sampled down so its longer side is near {@code maxSize}, then turns
     * it by {@code degree}.
     */
    public static Bitmap decodeFile(String path, int degree, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (maxSize > 0 && longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        return rotateBitmap(decodeStream(path, options), degree);
    }

    private static Bitmap decodeStream(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }

    /** Turns the picture by {@code degree} clockwise; the original is recycled. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Decodes the pictures for a collage of as many cells, each no larger than a cell can show.
     *
     * @return the pictures in order, without those that could not be read
     */
    public static ArrayList<Bitmap> loadBitmaps(ArrayList<BitmapBean> beans) {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (BitmapBean bean : beans) {
            Bitmap bitmap = loadBitmap(bean, beans.size());
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        return bitmaps;
    }

    /** Decodes a picture for one of {@code count} collage cells; null when it cannot be read. */
    public static Bitmap loadBitmap(BitmapBean bean, int count) {
        int longer = Math.max(screenWidth, screenHeight);
        int maxSize = count <= 1 ? longer : count <= 4 ? longer / 2 : longer / 3;
        if (bean.mPath != null && new File(bean.mPath).isFile()) {
            return decodeFile(bean.mPath, bean.mDegree, maxSize);
        }
        return decodeBitmap(bean);
    }

    /** The time as it goes into the name of a saved picture, e.g. 20261216_043015. */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }

    /**
     * Saves the picture as {@code directory}/{@code name} (PNG for a .png name, else JPEG), adds
     * it to the media store and tells {@code callback} where it is.
     *
     * @return false when it could not be written
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String directory, String name,
            FileUtils.SaveCallback callback) {
        return saveBitmap(context, bitmap, 95, directory, name, callback);
    }

    /** {@link #saveBitmap(Context, Bitmap, String, String, FileUtils.SaveCallback)} at the given JPEG quality. */
    public static boolean saveBitmap(Context context, Bitmap bitmap, int quality, String directory, String name,
            FileUtils.SaveCallback callback) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File dir = new File(directory);
        dir.mkdirs();
        File file = new File(dir, name);
        boolean png = name.toLowerCase(Locale.US).endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out)) {
                file.delete();
                return false;
            }
        } catch (Exception e) {
            file.delete();
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, png ? "image/png" : "image/jpeg");
        values.put(MediaStore.MediaColumns.WIDTH, bitmap.getWidth());
        values.put(MediaStore.MediaColumns.HEIGHT, bitmap.getHeight());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            uri = null;
        }
        if (callback != null) {
            callback.onSaved(file.getAbsolutePath(), uri != null ? uri : Uri.fromFile(file), 0);
        }
        return true;
    }

    /**
     * Writes the picture as a JPEG {@code directory}/{@code name}, without adding it to the media
     * store.
     *
     * @return false when it could not be written
     */
    public static boolean saveBitmapToFile(Context context, Bitmap bitmap, String directory, String name) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File dir = new File(directory);
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return true;
            }
        } catch (Exception e) {
            // deleted below
        }
        file.delete();
        return false;
    }

    /** The file path of the media at {@code uri}, or null when it has none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] columns = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /** A mutable copy of the picture, or null when there is none or memory runs out. */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        try {
            return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** The drawable drawn into a new {@code width} x {@code height} bitmap, as a drawable. */
    public static android.graphics.drawable.Drawable scaleDrawable(android.graphics.drawable.Drawable drawable,
            int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            return drawable;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        android.graphics.Rect old = new android.graphics.Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return new android.graphics.drawable.BitmapDrawable(CameraApp.getApplication().getResources(), bitmap);
    }

    /** {@link #getBitmapBeans} for systems before API 16; the query needs nothing newer. */
    public static ArrayList<BitmapBean> getBitmapBeansCompat(Context context, String path) {
        return getBitmapBeans(context, path);
    }

    /** {@link #getBucketBitmapBeans} for systems before API 16; the query needs nothing newer. */
    public static ArrayList<BitmapBean> getBucketBitmapBeansCompat(Context context, String bucketId) {
        return getBucketBitmapBeans(context, bucketId);
    }

    /** Plays the video at {@code uri} in a video player app. */
    public static void playVideo(Context context, Uri uri) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            android.widget.Toast.makeText(context, com.seals.camera360.selfie.beauty.R.string.ja,
                    android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The item's size, upright, scaled to fit in {@code maxWidth} x {@code maxHeight}: {width,
     * height}; the whole box when the size is not known.
     */
    public static int[] getFitSize(BitmapBean bean, int maxWidth, int maxHeight) {
        boolean turned = bean.mDegree % 180 != 0;
        int width = turned ? bean.mHeight : bean.mWidth;
        int height = turned ? bean.mWidth : bean.mHeight;
        if (width <= 0 || height <= 0) {
            return new int[]{maxWidth, maxHeight};
        }
        float scale = Math.min(maxWidth / (float) width, maxHeight / (float) height);
        return new int[]{Math.round(width * scale), Math.round(height * scale)};
    }

    /** Shows the private GIF at {@code path} (the box's encrypted file) in {@code viewer}; false when it cannot be read. */
    public static boolean loadPrivateGif(PhotoViewer viewer, String path) {
        if (path == null) {
            return false;
        }
        File file = EncryptManager.decryptToFile(CameraApp.getApplication(), Uri.fromFile(new File(path)), true);
        if (file == null) {
            return false;
        }
        boolean result = viewer.setImageFile(file.getPath());
        file.delete();
        return result;
    }
}
