/*
 * Shows the user's own PIP items in a drag-sortable list inside a MyFilterActivity, which must be
 * the view's context. After inflation the list is filled from PipStore. Tapping a row opens
 * FilterDetailsActivity, the adapter's pick callback asks before deleting, and dragging reorders
 * the adapter. Deletions go to PipStore at once and are also kept in deletedItems, which
 * backAction hands back in the result intent; the dragged order is written to PipStore only when
 * updateLocalNum is called. When the list is or becomes empty, the list is hidden and an
 * empty-state layout is shown.
 */
package com.jb.zcamera.filterstore.pip;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.adapter.MyFilterAdapter;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.filterstore.activity.FilterDetailsActivity;
import com.jb.zcamera.filterstore.activity.MyFilterActivity;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.FilterEntry;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.data.PipStore;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.filterstore.draglistview.DragSortListView;
import com.jb.zcamera.filterstore.imageloade.BitmapFileSaver;
import com.jb.zcamera.filterstore.utils.CacheManager;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.List;

public class MyPipPage extends RelativeLayout {
	/**
	 * Owning activity, taken from the context in the constructor; used for dialogs, resources,
	 * intents and the wecloud flag.
	 */
	private MyFilterActivity activity;
	private DragSortListView pipList;
	/**
	 * Backing list from PipStore; item clicks index into it by the clicked position and confirmed
	 * deletes remove from it.
	 */
	private ArrayList<FilterItem> filterItems;
	/**
	 * Cache of all filter entries, loaded lazily by getFilterPathById.
	 */
	private ArrayList<FilterEntry> allFilters;
	
	/**
	 * Items deleted while this page was open; backAction passes them back to the caller.
	 */
	private ArrayList<FilterItem> deletedItems = new ArrayList<>();
	private MyFilterAdapter adapter = null; 
	
	public MyPipPage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The cast throws ClassCastException if the view is inflated with any other kind of
		// context.
		activity = (MyFilterActivity) getContext();
	}
	
	public MyPipPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MyPipPage(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views exist only after inflation, so the list is set up here rather than in the
		// constructor.
		initList();
	}
	
	private void initList() {
		pipList = (DragSortListView) findViewById(R.id.a2b);
		pipList.setDivider(null);
		pipList.setDropListener(dropListener);
		pipList.setRemoveListener(removeListener);
		pipList.setDragScrollProfile(scrollProfile);
		
		filterItems = PipStore.getInstance().getMyPipList();
		// A null or empty list shows the empty view, but the adapter is still created and attached
		// below.
		if (filterItems == null || filterItems.size() < 1) {
			showEmptyView();
		}
		
		// The adapter's pick callback does not delete anything itself; it only opens the
		// confirmation dialog.
		adapter = new MyFilterAdapter(activity, filterItems, new MyFilterActivity.ItemPickListener() {
			@Override
			public void onItemPicked(FilterItem item) {
				confirmDelete(item);
			}
		}, false);
		pipList.setAdapter(adapter);
		
		pipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FilterItem clickItem = filterItems.get(position);//点击到的条目

                // A non-empty path means the item was found in the cached filter list, and it
                // decides the resource type below.
                String filterPath = getFilterPathById(clickItem.getId());

                ContentInfo contentInfo = new ContentInfo();
                contentInfo.setName(clickItem.getName());
                contentInfo.setId(clickItem.getId());
                contentInfo.setPackageName(clickItem.getPackageName());
                contentInfo.setPreviewUrl(clickItem.getPreviewUrl());
                contentInfo.setUrl(clickItem.getUrl());
                contentInfo.setIconUrl(clickItem.getIconUrl());
                // Rows on this page are always sent as installed.
                contentInfo.setInstalled(true);

                Intent intent = new Intent(activity, FilterDetailsActivity.class);
                intent.putExtra("extra_contentInfoBO", contentInfo);
                // A cached URL replaces the item's own URL and marks it TYPE_DOWNLOADED; an empty
                // path sends the item as TYPE_LOCAL.
                if (!TextUtils.isEmpty(filterPath)) {
                    contentInfo.setUrl(filterPath);
                    intent.putExtra("extra_res_type", FilterItem.TYPE_DOWNLOADED);

                } else {
                    intent.putExtra("extra_res_type", FilterItem.TYPE_LOCAL);
                }
                intent.putExtra("extra_is_wecloud_enter", activity.isFromWecloud());
                intent.putExtra("extra_entrance", 7);
                
                // Uses request code 1002, the same code PipPageView uses when it opens the details
                // screen.
                activity.startActivityForResult(intent, 1002);
            }
        });
	}
	
	/**
	 * Looks up a filter's URL by id in the cached all-filter list. The cache is read only while
	 * allFilters is null or empty, so a missing cache is tried again on every call. The first
	 * entry with a matching id wins. With no match or no cache the result is an empty string, so
	 * an id absent from the cache gives "".
	 */
	private String getFilterPathById(int id) {
        if (allFilters == null || allFilters.size() <= 0) {
            CacheManager cacheManager = CacheManager.getInstance(CameraApp.getApplication());
            if (cacheManager != null) {
                allFilters = (ArrayList<FilterEntry>) cacheManager.getObject("cache_all_filter");
            }
        }
        
        if (allFilters != null && allFilters.size() > 0) {
            for (FilterEntry entry : allFilters) {
                if (entry.getContentInfo().getId() == id) {
                    return entry.getContentInfo().getUrl();
                }
            }
        }
        
        return "";
    }
	
	private void showEmptyView() {
		pipList.setVisibility(View.GONE);
		// The empty-state layout may be absent; then only the list is hidden and the background
		// changed.
		LinearLayout noMoreFiltersLayout = (LinearLayout) findViewById(R.id.sr);
        if (noMoreFiltersLayout != null) {
            ImageView noMoreFiltersImage = (ImageView) noMoreFiltersLayout.findViewById(R.id.ss);
            noMoreFiltersImage.setImageResource(R.drawable.filter_store_no_more_filters);
            TextView noMoreFiltersTv = (TextView) noMoreFiltersLayout.findViewById(R.id.st);
            noMoreFiltersTv.setText(activity.getResources().getString(R.string.pj));
            noMoreFiltersLayout.setVisibility(View.VISIBLE);
        }
        
		// Finds this view in the activity, not in this page, and sets its background to white.
		activity.findViewById(R.id.sd).setBackgroundColor(this.getResources().getColor(R.color.white));
	}
	
	/**
	 * Moves the dragged item within the adapter: it is removed from its old index and then
	 * inserted at the drop index. For example, a drop from 0 to 3 puts the first item at position
	 * 3 of the shortened list. The new order is saved only by updateLocalNum.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		
		@Override
		public void drop(int from, int to) {
			FilterItem item = adapter.getItem(from);
			adapter.notifyDataSetChanged();
			adapter.remove(item);
			adapter.insert(item, to);
		}
	};
	
	
	 /**
	  * A remove gesture only drops the item from the adapter. Unlike confirmDelete, nothing is
	  * deleted from PipStore and nothing is recorded in deletedItems.
	  */
	 private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
			@Override
			public void remove(int which) {
				adapter.remove(adapter.getItem(which));
			}
	};
	
	private DragSortListView.DragScrollProfile scrollProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float slope, long duration) {
			// Above a slope of 0.8 the speed scales with the item count, so 10 items give 10 /
			// 0.001 = 10000. Otherwise it is linear, so a slope of 0.5 gives 5.0.
			return (slope > 0.8f) ? (adapter.getCount() / 0.001f) : (10.0f * slope);
		}
	};
	
	/**
	 * Asks before deleting; only the positive button changes anything, and the negative one just
	 * closes the dialog.
	 */
	private void confirmDelete(final FilterItem item) {
		new AlertDialog.Builder(activity).setTitle(R.string.gd).setMessage(R.string.pm)
				.setPositiveButton(R.string.gc, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Local and downloaded items are removed from PipStore by local id, and
						// only downloaded ones also have their saved image file deleted. Items of
						// any other type skip both steps but are still recorded and removed below.
						if (item.getType() == FilterItem.TYPE_LOCAL) {
							PipStore.getInstance().deleteLocalPip(item.getLocalId());
						} else if (item.getType() == FilterItem.TYPE_DOWNLOADED) {
							PipStore.getInstance().deleteDownloadedPip(item.getLocalId());
                           BitmapFileSaver.delete(item.getImagePath());
						}
						deletedItems.add(item);

						// Drops any download record keyed by the item's package name and image
						// URL.
						DownloadManager.getInstance().deleteDownload(item.getPackageName(), item.getImageUrl());

						// Removes the item from the backing list before refreshList, which shows
						// the empty view if this was the last item.
						filterItems.remove(item);
						refreshList();
						ProStatistics.uploadStatistic("fstore_delete", item.getName(), -1);
					}
				})

				.setNegativeButton(R.string.ga, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	private void refreshList() {
        if (filterItems != null && filterItems.size() > 0) {
            adapter.updateData(filterItems);
        } else {
            showEmptyView();
        }
    }
	
	/**
	 * Saves the current on-screen order: it copies the adapter's items in position order, so drags
	 * and removals are included, and hands them to PipStore.saveOrder.
	 */
	public void updateLocalNum() {
		int count = adapter.getCount();
		List<FilterItem> filterItems = new ArrayList<FilterItem>();
		for (int i = 0; i < count; i++) {
			FilterItem filterItem = adapter.getItem(i);
			filterItems.add(filterItem);
		}
		
		PipStore.getInstance().saveOrder(filterItems);
	}
	
	/**
	 * Adds the deleted list to the caller's intent only when something was deleted, so the extra
	 * is absent otherwise.
	 */
	public void backAction(Intent backIntent) {
		if (deletedItems != null && deletedItems.size() > 0) {
			backIntent.putExtra("extra_delete_pip_list", deletedItems);
		}
	}
}
