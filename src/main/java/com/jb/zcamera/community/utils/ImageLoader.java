/*
 * Loads community images into several kinds of views along two paths. GIF and photo views go
 * through loadAsync, which reuses a file already saved by BitmapFileSaver or downloads one on a
 * thread pool, then hands the local path to GifLoader. Plain, circular and shaped image views load
 * through Glide with bitmap targets. Each display method first shows a placeholder and stores the
 * url as the view's tag, and the Glide callbacks apply a bitmap only while the tag still matches,
 * so a view rebound to another url keeps its newer content. One shared instance from getInstance
 * owns the executor, main-thread handler and byte cache.
 */
package com.jb.zcamera.community.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jb.zcamera.CameraApp;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.community.bean.CommunityEvent;
import com.jb.zcamera.community.view.CircleImageView;
import com.jb.zcamera.filterstore.imageloade.BitmapFileSaver;
import com.jb.zcamera.filterstore.utils.HttpClientHolder;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.image.PhotoView;
import com.jb.zcamera.image.collage.view.ShapeImageView;
import com.seals.camera360.selfie.beauty.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import pl.droidsonroids.gif.GifImageView;

public class ImageLoader {
    /**
     * Runs the downloads started by loadAsync; at most eight run at once and further ones wait in
     * the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(8);
    /**
     * Byte arrays keyed by string, weighed by array length so the capacity is a byte budget rather
     * than an entry count.
     */
    private LruCache<String, byte[]> memoryCache;
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that first calls
     * getInstance; download results posted here run on that thread.
     */
    private Handler mainHandler = new Handler();

    /**
     * Receives the local path of the downloaded file, or null when the download failed.
     */
    public interface Callback2 {
        void onLoaded(String file);
    }

    /**
     * Drops every cached entry; the null check covers a cache that was never built.
     */
    public void clearMemoryCache() {
        if (this.memoryCache != null) {
            this.memoryCache.evictAll();
        }
    }

    private static ImageLoader instance;

    private ImageLoader() {
        // Cache sized to an eighth of the maximum heap, measured in bytes
        int maxMemory = (int) Runtime.getRuntime().maxMemory() / 8;
        // sizeOf delegates to sizeOfEntry, so an entry of 1,000 bytes uses 1,000 of the budget;
        // entryRemoved forwards through onEntryRemoved to the base implementation, keeping the
        // default removal behaviour.
        this.memoryCache = new LruCache<String, byte[]>(maxMemory) {
            protected int sizeOfEntry(String key, byte[] value) {
                return value.length;
            }

            protected void entryRemoved(boolean evicted, String key, byte[] oldValue, byte[] newValue) {
                onEntryRemoved(evicted, key, oldValue, newValue);
            }

            protected void onEntryRemoved(boolean evicted, String key, byte[] oldValue, byte[] newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }

            protected int sizeOf(String key, byte[] value) {
                return this.sizeOfEntry(key, value);
            }
        };
    }

    /**
     * Created on the first call and reused after that, so all callers share the pool, handler and
     * cache.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    // Returns the cached file path if present; otherwise downloads in the background and reports through the callback
    private String loadAsync(final String url2, final Callback2 callback) {
        // A null or empty url returns null and never reaches the callback, so the caller's
        // placeholder stays.
        if (TextUtils.isEmpty(url2)) {
            return null;
        }
        // The url is mapped to a file name and looked up on disk; a non-empty result means an
        // earlier download saved it, and the callback is then not called.
        String path = BitmapFileSaver.getFileName(url2);
        String file = BitmapFileSaver.getExistingFilePath(path);
        if (!TextUtils.isEmpty(file)) {
            return file;
        }
        // Null is returned below to tell the caller the result will come later through the
        // callback.
        executor.submit(new Runnable() {
            public void run() {
                try {
                    // One statistics event is sent for each download attempt, before the request
                    // starts.
                    ProStatistics.uploadEvent("commu_d_image");
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("HttpUtil_GetData", "commu_d_image");
                    }
                    final String path = download(url2);
                    if (!TextUtils.isEmpty(path)) {
                        // On success the callback is posted to mainHandler so it can touch views
                        // on that thread; a success event and a CommunityEvent of type 2008 on the
                        // default EventBus follow the callback.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoaded(path);
                                ProStatistics.uploadEvent("commu_d_image_success");
                                if (DebugLog.isEnabled()) {
                                    DebugLog.log("HttpUtil_GetData", "commu_d_image_success");
                                }

                                CommunityEvent event = new CommunityEvent();
                                event.setType(2008);
                                de.greenrobot.event.EventBus.getDefault().post(event);
                            }
                        });
                        // Returning here skips the failure reporting below.
                        return;
                    }
                    // A null or empty path from download, such as a non-200 response, reports null
                    // from the worker thread and sends a failure event.
                    callback.onLoaded(null);
                    ProStatistics.uploadEvent("commu_d_image_failure");
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("HttpUtil_GetData", "commu_d_image_failure");
                    }
                    return;
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
                callback.onLoaded(null);
                ProStatistics.uploadEvent("commu_d_image_failure");
                if (DebugLog.isEnabled()) {
                    DebugLog.log("HttpUtil_GetData", "commu_d_image_failure");
                }
            }
        });
        return null;
    }

    /**
     * Sends a GET through the shared client; on status 200 the body stream is written by
     * BitmapFileSaver under a name derived from the url and that path is returned. Any other
     * status drains the entity so the client's connection is released, and returns null.
     */
    private String download(String url2) throws Exception {
        HttpGet get = new HttpGet(url2);
        HttpResponse res = HttpClientHolder.getHttpClient().execute(get);
        if (200 == res.getStatusLine().getStatusCode()) {
            return BitmapFileSaver.saveToFile(res.getEntity().getContent(), url2);
        }
        if (res.getEntity() != null) {
            res.getEntity().consumeContent();
        }
        return null;
    }

    /**
     * loadAsync gives a path on a cache hit and null otherwise; the callback later calls showGif
     * with the downloaded path.
     */
    public void displayGif(final String url, final boolean loop, final GifImageView view) {
        view.setImageResource(R.drawable.community_image_placeholder);
        view.setTag(url);
        view.setScaleType(ScaleType.CENTER_INSIDE);
        String file = loadAsync(url, new Callback2() {
            public void onLoaded(String file) {
                showGif(url, file, loop, view);
            }
        });

        // On a cache hit the GIF shows at once; on a miss file is null and showGif does nothing
        // until the callback fires.
        showGif(url, file, loop, view);
    }

    /**
     * Same flow as displayGif, ending in showPhoto instead of showGif.
     */
    public void displayPhoto(final String url, final PhotoView photoview) {
        photoview.setImageResource(R.drawable.community_image_placeholder);
        photoview.setTag(url);
        photoview.setScaleType(ScaleType.CENTER_INSIDE);
        String file = loadAsync(url, new Callback2() {
            public void onLoaded(String file) {
                showPhoto(url, file, photoview);
            }
        });

        showPhoto(url, file, photoview);
    }

    /**
     * With an empty url only the placeholder is set and no load starts; otherwise the tag is set
     * before loading so every callback can check it.
     */
    public void displayImage(final Activity activity, final boolean centerCrop, final String url, final ImageView imageView) {
        imageView.setImageResource(R.drawable.community_image_placeholder);
        imageView.setScaleType(ScaleType.CENTER_INSIDE);
        if (!TextUtils.isEmpty(url)) {
            imageView.setTag(url);
            // Only urls that CommunityUtils treats as image files get the suffix, for example
            // "a.jpg" becomes "a.jpg" followed by getThumbnailSuffix(0); other urls load
            // unchanged.
            if(NetworkUtil.shouldUseThumbnail()){
                String thumbUrl = url;
                if(CommunityUtils.isImageFile(url)){
                    thumbUrl += NetworkUtil.getThumbnailSuffix(0);
                }
                // Load the thumbnail first and fall back to the original url on failure
                Glide.with(activity)
                        .load(thumbUrl)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (bitmap != null ) {
                                    // If the view was rebound to another url while loading, this
                                    // bitmap is dropped.
                                    if (url.equals(imageView.getTag())) {
                                        // centerCrop fills the view and resizes it to the bitmap's
                                        // width and height; otherwise the whole bitmap is fitted
                                        // inside the view.
                                        if (centerCrop) {
                                            imageView.setScaleType(ScaleType.CENTER_CROP);
                                            CommunityUtils.resizeImageView(bitmap.getWidth(), bitmap.getHeight(), imageView);
                                        } else {
                                            imageView.setScaleType(ScaleType.FIT_CENTER);
                                        }
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // Retrying is limited to image files, because for other urls
                                // thumbUrl already equals url and would fail the same way.
                                if(CommunityUtils.isImageFile(url)){
                                    Glide.with(activity)
                                            .load(url)
                                            .asBitmap()
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                                    if (bitmap != null) {
                                                        if (url.equals(imageView.getTag())) {
                                                            if (centerCrop) {
                                                                imageView.setScaleType(ScaleType.CENTER_CROP);
                                                                CommunityUtils.resizeImageView(bitmap.getWidth(), bitmap.getHeight(), imageView);
                                                            } else {
                                                                imageView.setScaleType(ScaleType.FIT_CENTER);
                                                            }
                                                            imageView.setImageBitmap(bitmap);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                    super.onLoadFailed(e, errorDrawable);
                                                    // When both loads fail the placeholder stays, shown
                                                    // with CENTER_INSIDE.
                                                    imageView.setScaleType(ScaleType.CENTER_INSIDE);
                                                }
                                            });
                                }
                            }
                        });
            }else {
                // Without thumbnails the url loads once with no failure handler, so a failed load
                // leaves the placeholder.
                Glide.with(activity)
                        .load(url)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (bitmap != null) {
                                    if (url.equals(imageView.getTag())) {
                                        if (centerCrop) {
                                            imageView.setScaleType(ScaleType.CENTER_CROP);
                                            CommunityUtils.resizeImageView(bitmap.getWidth(), bitmap.getHeight(), imageView);
                                        } else {
                                            imageView.setScaleType(ScaleType.FIT_CENTER);
                                        }
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * The avatar placeholder is decoded from the application's resources on every call, even when
     * url is empty.
     */
    public void displayCircle(final Activity activity, final String url, final CircleImageView view) {
        view.setImageBitmap(BitmapFactory.decodeResource(CameraApp.getApplication().getResources(), R.drawable.community_avatar_placeholder));

        if (!TextUtils.isEmpty(url)) {
            view.setTag(url);
            if(NetworkUtil.shouldUseThumbnail()){
                String thumbUrl = url;
                if(CommunityUtils.isImageFile(url)){
                    // Requests the suffix with 240, while displayImage uses 0.
                    thumbUrl += NetworkUtil.getThumbnailSuffix(240);
                }
                // Load the thumbnail first and fall back to the original url on failure
                Glide.with(activity)
                        .load(thumbUrl)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (bitmap != null && url.equals(view.getTag())) {
                                    view.setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // Falls back to the full url only for image files, as in
                                // displayImage; a second failure leaves the placeholder.
                                if(CommunityUtils.isImageFile(url)){
                                    Glide.with(activity)
                                            .load(url)
                                            .asBitmap()
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                                    if (bitmap != null && url.equals(view.getTag())) {
                                                        view.setImageBitmap(bitmap);
                                                    }
                                                }
                                            });
                                }
                            }
                        });
            }else {
                // Direct load without a failure handler; on failure the placeholder stays.
                Glide.with(activity)
                        .load(url)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (bitmap != null && url.equals(view.getTag())) {
                                    view.setImageBitmap(bitmap);
                                }
                            }
                        });
            }
        }
    }

    /**
     * A resId of 0 skips the shape setup and leaves the view's current bitmap; a nonzero one sets
     * both the shape and a first bitmap decoded from that same resource.
     */
    public void displayShape(final Activity activity, final String url, final ShapeImageView view,int resId) {
        if(resId != 0) {
            view.setShapeResouce(resId);
            view.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),resId));
        }

        // No thumbnail suffix is used here; the full url loads once and a failure leaves the
        // resource bitmap.
        if (!TextUtils.isEmpty(url)) {
            view.setTag(url);
            Glide.with(activity)
                    .load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (bitmap != null && url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
        }
    }

    /**
     * An empty file is ignored so this can take loadAsync's null result, and exceptions from
     * GifLoader are printed and swallowed, leaving the placeholder.
     */
    private void showGif(String url, String file, boolean loop, GifImageView view) {
        try {
            if (!TextUtils.isEmpty(file)) {
                GifLoader.getInstance().displayGif(url, view, file, loop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guards as showGif: an empty file is ignored and GifLoader exceptions are printed and
     * swallowed.
     */
    private void showPhoto(String url, String file, PhotoView view) {
        try {
            if (!TextUtils.isEmpty(file)) {
                GifLoader.getInstance().displayPhoto(url, view, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
