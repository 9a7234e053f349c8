/*
 * Shows a horizontal strip of filters for the photo editor and turns taps, swipes, touch-holds and
 * returns from the filter store into filters applied through the hosting edit activity. The
 * selected index is compared with originalPosition to choose between the plain pass-through filter
 * and a filter newly built from the tapped item; each new filter replaces appliedFilter, and the
 * previous one is destroyed first. The list, adapter and store entrance are only built once
 * inflation finishes (onFinishInflate calls init), so several methods return early while the
 * adapter is still null. When the store entrance is separate, index 0 is the original image;
 * otherwise index 0 is a store cell and the original sits at index 1. Progress and touch handlers
 * change the intensity of appliedFilter and ask the activity to redraw.
 */
package com.jb.zcamera.image.edit;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jb.zcamera.EditStyleables;
import com.jb.zcamera.background.FilterBarHelper;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.image.filter.FilterUtils;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.IDynamicFilter;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.theme.ThemeAware;
import com.jb.zcamera.ui.HorizontalListView;
import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

/**
 * 滤镜工具条
 */
public class FilterBarView extends LinearLayout implements ThemeAware {
    /** 当前的滤镜名字 */
    private String currentFilterName = "Original";

    /** 滤镜列表 */
    private HorizontalListView filterList;
    /** 列表适配器 */
    private FilterAdapter filterAdapter;

    /** 原图滤镜 */
    private GPUImageFilter originalFilter;
    /** 已经应用的滤镜 */
    private GPUImageFilter appliedFilter;
    /**
     * Kept so that init can hand it to the adapter's setTakePhotoIcon when setBaseBitmap ran
     * before inflation finished.
     */
    private Bitmap baseBitmap;

    /**
     * Built in onFinishInflate; it sets up the separate store entrance and its guide, and it
     * receives theme changes.
     */
    private FilterBarHelper filterStoreGuide;

    /**
     * Taken by casting the constructor's context, so this view must be created with an
     * AbsMediaEditActivity as its context or the cast throws ClassCastException.
     */
    private AbsMediaEditActivity editActivity;

    /** 原图滤镜的位置 */
    private final int originalPosition;
    /** 当前选中的滤镜的位置 */
    private int selectedPosition;
    /** 是否已经初始化 */
    private boolean initialized = false;

    /**
     * Read from the first styleable attribute, default 2. With 2, dynamic filters get updates
     * switched off in setFilterUpdateOn; with 3, the store-entrance statistics send "5" instead of
     * "3".
     */
    private int barStyle = 2;

    /**
     * originalPosition is final, so it is fixed here once. selectedPosition starts on it, which
     * means a first tap on the original cell is ignored.
     */
    public FilterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Only index 0 of the styleable is read; the TypedArray is recycled right after, as
            // the framework requires.
            TypedArray array = getContext().obtainStyledAttributes(attrs, EditStyleables.StyleableIds.FilterBarView);
            barStyle = array.getInt(0, 2);
            array.recycle();
        }
        editActivity = (AbsMediaEditActivity)context;
        // Example: with a separate store entrance the original is at index 0; without one, index 0
        // is the store cell and the original is at index 1.
        if (ShareRecorder.isStoreEntranceSeparate()) {
            originalPosition = 0;
        } else {
            originalPosition = 1;
        }
        selectedPosition = originalPosition;
    }

    public FilterBarView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The helper has to exist before init, because init passes the store container and the
        // list to it in separate-entrance mode.
        filterStoreGuide = new FilterBarHelper(editActivity, 1);
        init();
        // Set only after init, so setBaseBitmap calls made before this point just store the
        // bitmap.
        initialized = true;
    }

    /**
     * 初始化方法
     */
    public void init() {
        // Looks up the list inside the inflated layout, so init must run after inflation. Calling
        // it again builds a fresh adapter and listener.
        filterList = (HorizontalListView)findViewById(R.id.yi);
        if (ShareRecorder.isStoreEntranceSeparate()) {
            RelativeLayout storeContainer = (RelativeLayout)findViewById(R.id.xv);
            // In separate-entrance mode the store opens from its own container: the guide is
            // dismissed, then the store opens with the "_d" statistics tag.
            filterStoreGuide.setupStoreEntrance(storeContainer, filterList, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterStoreGuide.dismissGuide();
                    StoreNavigator.openStore(editActivity, 1006, 1, true);
                    if (barStyle == 3) {
                        ProStatistics.uploadEntranceEvent("custom_cli_fstore_d", "5");
                    } else {
                        ProStatistics.uploadEntranceEvent("custom_cli_fstore_d", "3");
                    }
                    ProStatistics.uploadClickEvent("click_fstore", "-1", 2);
                    ProStatistics.uploadEvent("custom_click_edit_fstore");
                }
            });
        }
        // A bare GPUImageFilter, used whenever the original image is selected. It is never
        // destroyed by this class.
        originalFilter = new GPUImageFilter();
        filterAdapter = new FilterAdapter(editActivity, FilterUtils.getFilterItems(editActivity), barStyle);
        if (baseBitmap != null) {
            filterAdapter.setTakePhotoIcon(baseBitmap);
        }
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the cell that is already selected does nothing, so the current filter is
                // neither rebuilt nor destroyed.
                if (selectedPosition == position) {
                    return;
                }
                // In separate mode every position, including 0, is a filter cell.
                if (ShareRecorder.isStoreEntranceSeparate()) {
                    selectedPosition = position;
                    currentFilterName = filterAdapter.getFilterItem(position).getName();
                    filterAdapter.selectPosition(position, view);
                    // Scrolls the list so the newly selected cell stays in view.
                    filterList.setSelection(selectedPosition);
                    if (position == originalPosition) {
                        editActivity.applyFilter(originalFilter);
                        editActivity.showInsideBottomBarWithName(currentFilterName);
                    } else {
                        // The previous filter is destroyed before its replacement is created.
                        if (appliedFilter != null) {
                            FilterUtils.destroyFilter(appliedFilter);
                        }
                        FilterItem filterItem = filterAdapter.getFilterItem(position);
                        GPUImageFilter newFilter = FilterUtils.createFilter(editActivity, filterItem);
                        if (newFilter != null) {
                            appliedFilter = newFilter;
                            setFilterUpdateOn(appliedFilter);
                            editActivity.applyFilter(appliedFilter);
                            // Adjustable filters show a progress bar that starts at their
                            // intensity times 100 (for example 0.75 gives 75), tinted with the
                            // item's background color. Other filters show only their name.
                            if (!FilterUtils.isAdjustable(appliedFilter)) {
                                editActivity.showInsideBottomBarWithName(currentFilterName);
                            } else {
                                editActivity.showInsideBottomBarWithProgress(
                                        (int)(FilterUtils.getIntensity(newFilter) * 100), filterItem.getBgColor());
                            }
                        }
                    }
                } else if (position == 0) {
                    // 滤镜商店
                    filterAdapter.resetImages(view);
                    // Without a separate entrance, index 0 is the store cell. Its images are
                    // reset, but selectedPosition and the applied filter stay as they were. The
                    // statistics here use the "_c" tag instead of "_d".
                    StoreNavigator.openStore(editActivity, 1006, 1, true);
                    if (barStyle == 3) {
                        ProStatistics.uploadEntranceEvent("custom_cli_fstore_c", "5");
                    } else {
                        ProStatistics.uploadEntranceEvent("custom_cli_fstore_c", "3");
                    }
                    ProStatistics.uploadClickEvent("click_fstore", "-1", 2);
                    ProStatistics.uploadEvent("custom_click_edit_fstore");
                } else { // 其他滤镜
                    // Same selection flow as the separate-entrance branch, for every index except
                    // 0.
                    selectedPosition = position;
                    currentFilterName = filterAdapter.getFilterItem(position).getName();
                    filterAdapter.selectPosition(position, view);
                    filterList.setSelection(selectedPosition);
                    if (position == originalPosition) { // 选中的是 原图
                        editActivity.applyFilter(originalFilter);
                        editActivity.showInsideBottomBarWithName(currentFilterName);
                    } else { // 选中的是其他滤镜
                        if (appliedFilter != null) {
                            FilterUtils.destroyFilter(appliedFilter);
                        }
                        FilterItem filterItem = filterAdapter.getFilterItem(position);
                        GPUImageFilter newFilter = FilterUtils.createFilter(editActivity, filterItem);
                        if (newFilter != null) {
                            appliedFilter = newFilter;
                            setFilterUpdateOn(appliedFilter);
                            editActivity.applyFilter(appliedFilter);
                            if (!FilterUtils.isAdjustable(appliedFilter)) {
                                editActivity.showInsideBottomBarWithName(currentFilterName);
                            } else {
                                editActivity.showInsideBottomBarWithProgress(
                                        (int)(FilterUtils.getIntensity(newFilter) * 100), filterItem.getBgColor());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 重置选中状态
     */
    public void reset() {
        // Only the selection index and the adapter images go back to the original. No filter is
        // applied here, and appliedFilter is left as it is.
        if (filterAdapter != null) {
            selectedPosition = originalPosition;
            filterAdapter.resetImages(filterList);
        }
    }

    /**
     * 获取当前选中的滤镜
     */
    public String getCurrentFilterName() {
        // Reads the name from the adapter at selectedPosition, not from currentFilterName. Returns
        // "Original" until init has built the adapter.
        return filterAdapter != null ? filterAdapter.getFilterItem(selectedPosition).getName() : "Original";
    }

    /**
     * 滤镜商店回来以后需要刷新
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not read. Nothing happens before init.
        if (filterAdapter == null) {
            return;
        }
        // 判断是否存在滤镜被重新应用
        String applyName = null;
        boolean apply = false;
        if (data != null) {
            // A non-null "extra_name" both replaces currentFilterName and asks for that filter to
            // be applied below.
            applyName = data.getStringExtra("extra_name");
            if (applyName != null) {
                currentFilterName = applyName;
                apply = true;
            }
        }
        // 刷新滤镜列表
        ArrayList<FilterItem> filterItems = FilterUtils.getFilterItems(editActivity);
        // The item list is reloaded, so the indexes from before the store visit no longer hold.
        // The selection is searched for again by name.
        filterAdapter.setItems(filterItems);
        // Example: if the reloaded list has currentFilterName at index 5, selectedPosition becomes
        // 5. If the name is missing, it falls back to originalPosition.
        selectedPosition = originalPosition;
        for (int i = 0; i < filterItems.size(); i++) {
            if (filterItems.get(i).getName().equals(currentFilterName)) {
                selectedPosition = i;
                break;
            }
        }
        // When the selection lands on the original, either because the name was not found or
        // because it is the original, the plain filter is applied and the name resets to
        // "Original".
        if (selectedPosition == originalPosition) { // 选中的是 原图
            editActivity.applyFilter(originalFilter);
            currentFilterName = "Original";
            editActivity.showBottomBar(true, 2);
        }
        // Only a returned name rebuilds a non-original filter. Without one, a filter found by name
        // keeps its current appliedFilter and only the selection is synced.
        if (apply) {
            if (selectedPosition == originalPosition) {
                // 选中的是 原图
                editActivity.applyFilter(originalFilter);
                editActivity.showBottomBar(true, 2);
            } else {
                if (appliedFilter != null) {
                    FilterUtils.destroyFilter(appliedFilter);
                }
                FilterItem filterItem = filterAdapter.getFilterItem(selectedPosition);
                GPUImageFilter newFilter = FilterUtils.createFilter(editActivity, filterItem);
                if (newFilter != null) {
                    appliedFilter = newFilter;
                    setFilterUpdateOn(appliedFilter);
                    editActivity.applyFilter(appliedFilter);
                    if (!FilterUtils.isAdjustable(appliedFilter)) {
                        editActivity.showInsideBottomBarWithName(currentFilterName);
                    } else {
                        editActivity.showInsideBottomBarWithProgress(
                                (int)(FilterUtils.getIntensity(newFilter) * 100), filterItem.getBgColor());
                    }
                }
            }
        }
        // The adapter highlight and the list scroll position are synced to the recomputed index,
        // then the cells redraw.
        filterAdapter.setSelectedPosition(selectedPosition);
        filterList.setSelection(selectedPosition);
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads the items without touching the selection, the name or any filter. selectedPosition
     * may then point at a different item.
     */
    public void onRefreshActivityResult(int requestCode, int resultCode, Intent data) {
        if (filterAdapter == null) {
            return;
        }
        // 刷新滤镜列表
        ArrayList<FilterItem> filterItems = FilterUtils.getFilterItems(editActivity);
        filterAdapter.setItems(filterItems);
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            if (editActivity != null) {
                editActivity.applyFilter(originalFilter);
            }
        }
    }

    /**
     * 处理触摸事件
     */
    public void dealOnTouch(View v, MotionEvent e) {
        // 如果不是原图，才有效
        if (selectedPosition != originalPosition) {
            // Pressing while a non-original filter is selected shows the image without it. Filters
            // for which isBadFilter holds are muted by setting their intensity to 0 and redrawing,
            // rather than by swapping in originalFilter.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                if (FilterUtils.isBadFilter(appliedFilter)) {
                    FilterUtils.setIntensity(appliedFilter, 0.0f);
                    editActivity.refreshGpuImage();
                } else {
                    editActivity.applyFilter(originalFilter);
                }
            } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                // 还原到当前选择的滤镜
                if (appliedFilter == null) {
                    // With no applied filter there is nothing to restore, so the original stays
                    // shown.
                    return;
                }
                if (FilterUtils.isBadFilter(appliedFilter)) {
                    // The intensity comes back from the activity's seek bar: a progress of 60
                    // gives 0.6.
                    FilterUtils.setIntensity(appliedFilter, editActivity.getSeekBarProgress() / 100.0f);
                    editActivity.refreshGpuImage();
                } else if (FilterUtils.isIntensityFilter(appliedFilter) || FilterUtils.isProgressFilter(appliedFilter)) {
                    FilterUtils.setIntensity(appliedFilter, editActivity.getSeekBarProgress() / 100.0f);
                    editActivity.applyFilter(appliedFilter);
                } else {
                    editActivity.applyFilter(appliedFilter);
                }
            }
        }
    }

    public boolean isBadFilter() {
        // Returns false while no filter has been applied.
        return appliedFilter != null ? FilterUtils.isBadFilter(appliedFilter) : false;
    }

    public GPUImageFilter newCurrentFilter() {
        // Builds a separate instance from the item at selectedPosition, with the seek bar
        // intensity. It is returned to the caller and not stored in appliedFilter. Requires init
        // to have run.
        GPUImageFilter newFilter = FilterUtils.createFilter(editActivity, filterAdapter.getFilterItem(selectedPosition));
        setFilterUpdateOn(newFilter);
        FilterUtils.setIntensity(newFilter, editActivity.getSeekBarProgress() / 100.0f);
        return newFilter;
    }

    /**
     * 滤镜进度变化
     */
    public void onProgressChange(int progress) {
        if (appliedFilter != null) {
            // Progress is divided by 100, so 45 becomes an intensity of 0.45. This does nothing
            // while no filter has been applied.
            FilterUtils.setIntensity(appliedFilter, progress / 100.0f);
            editActivity.refreshGpuImage();
        }
    }

    /**
     * 设置原图
     */
    public void setBaseBitmap(Bitmap bitmap) {
        baseBitmap = bitmap;
        // Before init only the field is set; init later passes it to the adapter.
        if (initialized) {
            filterAdapter.setTakePhotoIcon(bitmap);
        }
    }

    /**
     * 得到原图bitmap
     */
    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    /**
     * 当前Activity结束的时候需要调用
     */
    public void onDestory() {
        if (filterAdapter != null) {
            // Releases the adapter's icons. Does nothing before init.
            filterAdapter.recycleIcons();
        }
    }

    /**
     * 切换到前一个滤镜
     */
    public boolean switchToPreviousFilter() {
        // Never steps below originalPosition. Without a separate entrance, the store cell at 0
        // cannot be reached this way: if the selection is 1 and the original is 1, this returns
        // false.
        if (selectedPosition > originalPosition) {
            swtichToPosition(selectedPosition - 1);
            return true;
        }
        return false;
    }

    /**
     * 切换到后一个滤镜
     */
    public boolean switchToAfterFilter() {
        // Requires the adapter. With 20 items and index 19 selected, this returns false.
        int count = filterAdapter.getCount();
        if (selectedPosition < count - 1) {
            swtichToPosition(selectedPosition + 1);
            return true;
        }
        return false;
    }

    /**
     * 切换到指定滤镜
     */
    public void swtichToPosition(int position) {
        // Unlike a tap, this does not skip the current index and does not check bounds. It
        // highlights through setSelectedPosition plus notifyDataSetChanged, because no cell view
        // is at hand.
        selectedPosition = position;
        currentFilterName = filterAdapter.getFilterItem(position).getName();
        filterAdapter.setSelectedPosition(position);
        filterList.setSelection(selectedPosition);
        filterAdapter.notifyDataSetChanged();
        if (position == originalPosition) { // 选中的是 原图
            editActivity.applyFilter(originalFilter);
            editActivity.showInsideBottomBarWithName(currentFilterName);
        } else { // 选中的是其他滤镜
            if (appliedFilter != null) {
                FilterUtils.destroyFilter(appliedFilter);
            }
            FilterItem filterItem = filterAdapter.getFilterItem(position);
            GPUImageFilter newFilter = FilterUtils.createFilter(editActivity, filterItem);
            if (newFilter != null) {
                appliedFilter = newFilter;
                setFilterUpdateOn(appliedFilter);
                editActivity.applyFilter(appliedFilter);
                if (!FilterUtils.isAdjustable(appliedFilter)) {
                    editActivity.showInsideBottomBarWithName(currentFilterName);
                } else {
                    editActivity.showInsideBottomBarWithProgress(
                            (int)(FilterUtils.getIntensity(newFilter) * 100), filterItem.getBgColor());
                }
            }
        }
    }

    private void setFilterUpdateOn(GPUImageFilter filter) {
        // Only a barStyle of 2 turns off updates of dynamic filters. For other styles they keep
        // updating.
        if (barStyle == 2 && filter instanceof IDynamicFilter) {
            IDynamicFilter dyf = (IDynamicFilter)filter;
            dyf.setUpdateOn(false);
        }
    }

    /**
     * Left empty: this bar reacts only to doThemeChanged.
     */
    @Override
    public void doColorUIChange(int primaryColor, int flashGroundColor) {
    }

    /**
     * Rebuilds the background from theme drawables, redraws the cells and forwards the colors to
     * the store helper. The null checks let this run before init.
     */
    public void doThemeChanged(int primaryColor, int flashGroundColor) {
        setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg,
                R.drawable.main_bg_color));
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
        if (filterStoreGuide != null) {
            filterStoreGuide.doThemeChanged(primaryColor, flashGroundColor);
        }
    }

}
