/*
 * Renders filter preview icons from one small local copy of a photo and delivers them to row image
 * views. loadIcon posts a request to a main-thread handler, which serves a cached bitmap by filter
 * code or submits an IconRenderTask to a single background thread. The task renders under lock and
 * posts the result back, where it is shown and cached only if the view's tag still carries the
 * same code. setSourceBitmap replaces the shared source and clears the cache, and release cancels
 * all work and shuts the executor down for good.
 */
package com.jb.zcamera.image.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.image.filter.FilterUtils;
import com.jb.zcamera.imagefilter.FilterRenderer;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.IDynamicFilter;
import com.jb.zcamera.utils.BitmapUtils;
import com.seals.camera360.selfie.beauty.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通过本地原图bitmap生成的滤镜图替代网络请求下载的图片
 */
public class FilterIconLoader {
	
	/**
	 * Access-ordered map capped at 100 entries by removeEldestEntry, so it keeps the 100 most
	 * recently used icons, keyed by filter code.
	 */
	private LinkedHashMap<String, Bitmap> bitmapCache;
	/**
	 * Latest submitted render per filter code, so a newer request for the same code can cancel it.
	 */
	private HashMap<String, Future> futures;
	protected ExecutorService executor;
	/**
	 * Static, so thread numbers keep rising across all loader instances.
	 */
	private final static ThreadFactory threadFactory = new ThreadFactory() {
		
		private final AtomicInteger counter = new AtomicInteger(1);
		
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "FilterIconTask #" + counter.getAndIncrement());
		}
	};
	/**
	 * Guards sourceBitmap between setSourceBitmap, release and the render task.
	 */
	private Object lock = new Object();
	private Bitmap sourceBitmap;
	/**
	 * Both equal the dz dimension, which gives a square icon.
	 */
	private final int iconSize, iconHeight;
	private Rect iconRect;
	private Paint paint;
	
	/**
	 * Runs on the main looper, so views are changed and the cache and futures maps are used from
	 * the UI thread; message 100 delivers a rendered icon, 101 clears the cache and 102 requests
	 * one.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				IconMessage message = (IconMessage) msg.obj;
				// The tag is checked again on delivery because the row may have been rebound to
				// another item while the render ran.
				FilterItem oldItem = (FilterItem) message.view.getTag();
				if (message.bitmap != null && !message.bitmap.isRecycled()
						&& message.view != null && oldItem != null
						&& message.item != null
						&& message.item.getCode().equals(oldItem.getCode())) {
					message.view.setImageBitmap(message.bitmap);
					bitmapCache.put(oldItem.getCode(), message.bitmap);
				}
			} else if (msg.what == 101) {
				bitmapCache.clear();
			} else if (msg.what == 102) {
				IconMessage message = (IconMessage) msg.obj;
				ImageView view = message.view;
				FilterItem item = message.item;
				String code = item.getCode();
				Bitmap cacheIcon = bitmapCache.get(code);
				if (cacheIcon != null && !cacheIcon.isRecycled()) {
					view.setImageBitmap(cacheIcon);
				} else {
					Future future = futures.get(code);
					// A pending render for the same code may belong to an earlier view, so it is
					// cancelled and a new one is submitted for this view.
					if (executor.isShutdown()) {
						return;
					}
					if (future != null && !future.isDone()) {
						future.cancel(false);
					}
					// The single-thread executor runs renders one at a time in submission order.
					future = executor.submit(new IconRenderTask(view, item), true);
					futures.put(code, future);
				}
			}
		}
	};
	
	public FilterIconLoader(AbsMediaEditActivity activity) {
		this.activity = activity;
		executor = Executors.newSingleThreadExecutor(threadFactory);
		bitmapCache = new LinkedHashMap<String, Bitmap>(100, 0.5f, true) {

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, Bitmap> eldest) {
				if (size() > 100) {
					return true;
				}
				return super.removeEldestEntry(eldest);
			}
		};
		futures = new HashMap<String, Future>();
		iconSize = activity.getResources().getDimensionPixelSize(R.dimen.dz);
		iconHeight = iconSize;
		iconRect = new Rect(0, 0, iconHeight, iconSize);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	public void setSourceBitmap(Bitmap source) {
		synchronized (lock) {
			// A null source makes every later render task return without output until a new source
			// is set.
			if (source == null) {
				sourceBitmap = null;
			} else {
				// Posted while lock is held, so any render from the old source that already
				// finished has its result queued ahead of this clear and is dropped with it.
				handler.sendEmptyMessage(101);
				// The photo is drawn into a fresh bitmap of iconSize pixels square, so every
				// render works on this small copy whatever the photo's size.
				sourceBitmap = Bitmap.createBitmap(iconHeight, iconSize, Bitmap.Config.ARGB_8888);
				Rect srcRect = new Rect(0, 0, source.getWidth(), source.getHeight());
				BitmapUtils.scaleRect(srcRect, 1f);
				Canvas c = new Canvas(sourceBitmap);
				c.drawBitmap(source, srcRect, iconRect, paint);
			}
		}
	}
	
	public void loadIcon(ImageView view, FilterItem item) {
		if (item == null || view == null) {
			return;
		}
		// Work is posted rather than done here so the cache and futures are only touched on the
		// handler's thread.
		Message msg = Message.obtain(handler, 102);
		IconMessage message = new IconMessage();
		message.view =  view;
		message.item = item;
		msg.obj = message;
		handler.sendMessage(msg);
	}
	
	/**
	 * cancel(true) interrupts running renders; after shutdownNow, any later request message
	 * returns at the isShutdown check. Errors are printed, not rethrown.
	 */
	public void release() {
		try {
			Future future;
			for (String key : futures.keySet()) {
				future = futures.get(key);
				future.cancel(true);
			}
			futures.clear();
			bitmapCache.clear();
			executor.shutdownNow();
			handler.removeCallbacksAndMessages(null);
			synchronized (lock) {
				sourceBitmap = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private AbsMediaEditActivity activity;
	
	class IconRenderTask implements Runnable {
		
		/**
		 * Held weakly so a queued task does not keep a row view alive.
		 */
		private final WeakReference<ImageView> viewRef;
		private FilterItem item;
		
		public IconRenderTask(ImageView view, FilterItem item) {
			viewRef = new WeakReference<ImageView>(view);
			this.item = item;
		}

		@Override
		public void run() {
			if (item == null) {
				return;
			}
			ImageView view = viewRef.get();
			// The tag is read outside the lock; the check inside the lock drops the task if the
			// view was rebound to another code or the source is gone.
			FilterItem oldItem = view != null ? (FilterItem) view.getTag() : null;
			synchronized (lock) {
				//防止本地原图已经被置空或者已经被更换
				if (sourceBitmap == null || view == null || oldItem == null || item == null || !oldItem.getCode().equals(item.getCode())) {
					return;
				}
				// Rendering stays inside the lock so setSourceBitmap or release cannot replace or
				// clear the source midway.
				GPUImageFilter filter = FilterUtils.createFilter(activity, item);
				IDynamicFilter dynamicFilter;
				if (filter instanceof IDynamicFilter) {
					dynamicFilter = (IDynamicFilter)filter;
					dynamicFilter.setUpdateOn(false);
				}
				Bitmap bitmap = FilterRenderer.render(sourceBitmap, filter);
				Message msg = Message.obtain(handler, 100);
				IconMessage message = new IconMessage();
				message.bitmap = bitmap;
				message.view =  view;
				message.item = item;
				msg.obj = message;
				handler.sendMessage(msg);
			}
		}
	}
	
	protected class IconMessage {
		Bitmap bitmap;
		ImageView view;
		FilterItem item;
	}
}
