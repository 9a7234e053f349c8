/*
 * Horizontal filter picker for the collage editor that renders the chosen filter over a source
 * bitmap on a background thread and hands the result to CollageActivity. A tap creates a
 * GPUImageFilter, and requestFilter sends a FilterRequest as message 2 to workHandler. That
 * handler's HandlerThread applies the filter with FilterRenderer and returns the bitmap as message
 * 1 to resultHandler on the thread that built the view. sourceBitmap, currentBitmap and
 * currentFilter are shared by both sides, and a source must be supplied through setVisibility(int,
 * Bitmap) before a selection can render. onActivityResult resyncs the list after the filter store
 * returns, and destory ends the worker thread.
 */
package com.jb.zcamera.image.collage.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jb.zcamera.background.FilterBarHelper;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.image.collage.CollageActivity;
import com.jb.zcamera.image.edit.FilterAdapter;
import com.jb.zcamera.image.filter.FilterUtils;
import com.jb.zcamera.imagefilter.FilterRenderer;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.IDynamicFilter;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.theme.ThemeAware;
import com.jb.zcamera.ui.HorizontalListView;
import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

public class CollageFilterBarView extends LinearLayout implements ThemeAware {

	private HorizontalListView listView;

	private GPUImageFilter currentFilter;
	private Bitmap sourceBitmap;
	private Bitmap currentBitmap;
	private FilterRenderer imageProcessor;
	private FilterAdapter filterAdapter;
	private FilterBarHelper filterHelper;
	private int selectedIndex;
	private final int originalIndex;
	private String filterName = "Original";
	private CollageActivity activity;

	private Handler workHandler;

	/**
	 * Created during construction without an explicit looper, so it handles messages on the thread
	 * that builds the view.
	 */
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Results that arrive while the bar is not visible, or after Original was picked, are
			// ignored.
			if (msg.what == 1 && getVisibility() == View.VISIBLE && selectedIndex != originalIndex) {
				// The replaced bitmap is recycled unless it is the source or already recycled, so
				// the source stays usable for the next filter.
				Bitmap bitmap = currentBitmap;
				currentBitmap = (Bitmap) msg.obj;
				activity.setFilterBitmap(currentBitmap);
				if (bitmap != null && bitmap != sourceBitmap && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}

	};

	public CollageFilterBarView(Context context) {
		this(context, null);
	}

	public CollageFilterBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CollageFilterBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (CollageActivity) getContext();
		// A worker thread for each view keeps rendering off the UI thread, and it runs until
		// destory quits its looper.
		HandlerThread t = new HandlerThread(getClass().getSimpleName() + " HandlerThread");
		t.setPriority(Thread.NORM_PRIORITY);
		t.start();

		workHandler = new Handler(t.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages are handled one at a time in order, so a filter-destroy task posted
				// later never frees a filter while a render is using it.
				if (msg.what == 2) {
					FilterRequest req = (FilterRequest) msg.obj;
					Bitmap bitmap = null;

					// If either field is null, for example after the source was cleared, no result
					// message is sent at all.
					if (req.source != null && req.filter != null) {
						bitmap = imageProcessor.applyFilter(req.source, req.filter);
					}
					if (bitmap != null) {
						Message rmsg = Message.obtain(resultHandler, 1);
						rmsg.obj = bitmap;
						resultHandler.sendMessage(rmsg);
					}
				}
			}
		};
        // when the store entry sits outside the list, "Original" is the first item
        originalIndex = ShareRecorder.isStoreEntryOutsideList() ? 0 : 1;
		// The selection starts on Original, so nothing is rendered until a different item is
		// tapped.
		selectedIndex = originalIndex;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		filterHelper = new FilterBarHelper(activity, 1);
		listView = (HorizontalListView) findViewById(R.id.xw);
        if (ShareRecorder.isStoreEntryOutsideList()) {
            RelativeLayout filterLayout = (RelativeLayout) findViewById(R.id.xv);
            // With the store button outside the list, every list position is a filter; in the
            // other layout, position 0 of the list opens the store.
            filterHelper.setupStoreEntrance(filterLayout, listView, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    filterHelper.dismissGuide();
                    StoreNavigator.startStore(activity, 1006, 1);
                    ProStatistics.logEventWithValue("custom_cli_fstore_d", "4");
                    ProStatistics.logEventWithType("click_fstore", "-1", 5);
                    ProStatistics.logEvent("custom_click_edit_fstore");
                }
            });
        }
		setupList();
		doThemeChanged(activity.getPrimaryColor(), activity.getEmphasisColor());
		if (activity.isDefaultTheme()) {
			doColorUIChange(activity.getPrimaryColor(), activity.getEmphasisColor());
		}
	}

	private void setupList() {
		imageProcessor = new FilterRenderer(getContext(), false);
		ArrayList<FilterItem> filters = FilterUtils.getFilterItems(activity);
		filterAdapter = new FilterAdapter(activity, filters, 4);
		listView.setAdapter(filterAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Tapping the item that is already selected does nothing, which avoids a redundant
				// render.
				if (selectedIndex == position) {
					return;
				}
                if (ShareRecorder.isStoreEntryOutsideList()) {

                    selectedIndex = position;
                    filterName = filterAdapter.getFilterItem(selectedIndex).getName();

                    filterAdapter.selectPosition(position, v);

                    listView.setSelection(selectedIndex);

                    // Original needs no rendering: the source bitmap itself is shown and becomes
                    // currentBitmap.
                    if (selectedIndex == originalIndex) {
                        currentBitmap = sourceBitmap;
                        activity.setFilterBitmap(sourceBitmap);
                        activity.showInsideBottomBarWithName(filterName);
                    } else {
                        // The previous filter is destroyed on the worker, after any render that uses it.
                        if (currentFilter != null) {
                            final GPUImageFilter old = currentFilter;
                            workHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    FilterUtils.destroyFilter(old);
                                }
                            });
                        }

                        FilterItem item = filterAdapter.getFilterItem(selectedIndex);
                        GPUImageFilter filter = FilterUtils.createFilter(activity, item);

                        // If no filter can be built for the item, the highlight and name still
                        // move, but the displayed image stays as it was.
                        if (filter != null) {
                            currentFilter = filter;

                            setFilterUpdateOn(filter);

                            activity.showInsideBottomBarWithName(filterName);
                            requestFilter();
                        }
                    }
				} else if ( position != 0) {
					//如果点选的不是filtermore，则执行滤镜效果并在底部提示框显示filter的名称
					selectedIndex = position;
					filterName = filterAdapter.getFilterItem(selectedIndex).getName();

					filterAdapter.selectPosition(position, v);

					listView.setSelection(selectedIndex);

					if (selectedIndex == originalIndex) {
						currentBitmap = sourceBitmap;
						activity.setFilterBitmap(sourceBitmap);
						activity.showInsideBottomBarWithName(filterName);
					} else {
						// This task is posted before requestFilter runs. The removeMessages(2)
						// call there does not remove it, and a render already running finishes
						// before the destroy executes on the same thread.
						if (currentFilter != null) {
							final GPUImageFilter old = currentFilter;
							workHandler.post(new Runnable() {
								@Override
								public void run() {
									FilterUtils.destroyFilter(old);
								}
							});
						}

						FilterItem item = filterAdapter.getFilterItem(selectedIndex);
						GPUImageFilter filter = FilterUtils.createFilter(activity, item);

						if (filter != null) {
							currentFilter = filter;

							setFilterUpdateOn(filter);

							activity.showInsideBottomBarWithName(filterName);
							requestFilter();
						}
					}
				} else {
					// Position 0 is the store entry in this layout, so the selection is left
					// unchanged and the store opens instead.
					filterAdapter.resetImages(v);
                    StoreNavigator.startStore(activity, 1006, 1);
                    ProStatistics.logEventWithValue("custom_cli_fstore_c", "4");
                    ProStatistics.logEventWithType("click_fstore", "-1", 5);
                    ProStatistics.logEvent("custom_click_edit_fstore");
				}
			}
		});
	}

	@Override
	public void doColorUIChange(int primaryColor, int emphasisColor) {
	}

	public void doThemeChanged(int primaryColor, int emphasisColor) {
		setBackgroundDrawable(activity.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
		if (filterAdapter != null) {
			filterAdapter.notifyDataSetChanged();
		}
		if (filterHelper != null) {
			filterHelper.doThemeChanged(primaryColor, emphasisColor);
		}
	}
	
	public void setVisibility(int visibility,Bitmap bitmap) {
		// Pending render requests are dropped, so a request made for the old source is not
		// rendered after the switch.
		workHandler.removeMessages(2);
		sourceBitmap = bitmap;
		if (visibility == View.GONE) {
			// Hiding forgets the filtered result and puts the selection back on Original.
			currentBitmap = null;
			reset();
		}
		setVisibility(visibility);
	}

	public void reset() {
		selectedIndex = originalIndex;
		filterName = "Original";
		// Requires onFinishInflate to have run, since filterAdapter and listView are created
		// there.
		filterAdapter.setSelectedPosition(selectedIndex);
		listView.setSelection(selectedIndex);
		filterAdapter.notifyDataSetChanged();
	}

	public Bitmap getCurrentBitmap() {
		return currentBitmap;
	}

	public Bitmap getSourceBitmap() {
		return sourceBitmap;
	}

	private void setFilterUpdateOn(GPUImageFilter filter) {
		// Only dynamic filters are changed, and their updates are turned off; other filters are
		// rendered as built.
		if (filter instanceof IDynamicFilter) {
			((IDynamicFilter) filter).setUpdateOn(false);
		} 

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (filterAdapter == null) {
			return;
		}
		boolean needUpdate = false;
		if (data != null) {
			// A name returned by the store becomes the selection target and forces a render.
			String name = data.getStringExtra("extra_name");
			if (name != null) {
				needUpdate = true;
				filterName = name;
			}
		} 
		ArrayList<FilterItem> items = FilterUtils.getFilterItems(activity);
		filterAdapter.setItems(items);
		selectedIndex = originalIndex;
		// The refreshed list may differ from the old one, so the selection is found by name; the
		// first match wins, and no match falls back to Original. For example, if the returned name
		// is not in the new list, selectedIndex stays at originalIndex and the source is shown.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getName().equals(filterName)) {
				selectedIndex = i;
				break;
			}
		}
		// This branch is also reached when the previous filter is gone from the refreshed list, so
		// the display reverts to the source and the name to Original.
		if (selectedIndex == originalIndex) {
			currentBitmap = sourceBitmap;
			activity.setFilterBitmap(sourceBitmap);
			filterName = "Original";
			activity.showInsideBottomBarWithName(filterName);
		}
		// Without a returned name, a previously chosen filter that is still in the list is
		// re-highlighted but not rendered again.
		if (needUpdate) {
			if (selectedIndex == originalIndex) {
				currentBitmap = sourceBitmap;
				activity.setFilterBitmap(sourceBitmap);
				activity.showInsideBottomBarWithName(filterName);
			} else {
				FilterItem item = filterAdapter.getFilterItem(selectedIndex);
				GPUImageFilter filter = FilterUtils.createFilter(activity, item);
				if (filter != null) {
					currentFilter = filter;
					setFilterUpdateOn(filter);
					activity.showInsideBottomBarWithName(filterName);
					requestFilter();
				}
			}

		}
		filterAdapter.setSelectedPosition(selectedIndex);
		listView.setSelection(selectedIndex);
		filterAdapter.notifyDataSetChanged();
	}

	//生成滤镜请求
	private void requestFilter() {
		// Only the newest request stays in the queue; a render already running on the worker still
		// completes and posts its result.
		workHandler.removeMessages(2);
		//向workHandle发送比较久的操作，获取bitmap
		Message msg = Message.obtain(workHandler, 2);
		// The filter and the source are captured now, so later changes to those fields do not
		// alter this request.
		FilterRequest req = new FilterRequest();
		req.filter = currentFilter;
		req.source = sourceBitmap;
		//首先制造请求，然后异步向workHandler发送信息
		msg.obj = req;
		workHandler.sendMessage(msg);
	}

	public void destory() {
		// Hiding with a null source first drops pending requests. After quit, messages sent to
		// workHandler are discarded, so this must be the last call made on the view.
		this.setVisibility(View.GONE, null);
		//销毁线程
		workHandler.getLooper().quit();
	}

	//请求
	private class FilterRequest {
		/**
		 * Read only on the worker thread, where a null in either field skips the render.
		 */
		GPUImageFilter filter;
		Bitmap source;
	}
}
