/*
 * Shows a horizontal strip of collage backgrounds, fourteen solid ARGB colours followed by nine
 * drawable images, and reports the tapped item to a CollageSelectListener. The view must be hosted
 * by a CustomThemeActivity, whose theme drawables and colours style both the bar and its adapter.
 * The list view is looked up when inflation finishes, so init must be called after that and before
 * any tap can be handled. Theme callbacks reach the adapter only once init has created it; before
 * that they change only the bar's own background.
 */
package com.jb.zcamera.image.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jb.zcamera.image.collage.adapter.CollageColorAdapter;
import com.jb.zcamera.image.collage.util.BackgroundItem;
import com.jb.zcamera.image.collage.util.CollageSelectListener;
import com.jb.zcamera.image.collage.util.ColorBackground;
import com.jb.zcamera.image.collage.util.ResourceBackground;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.theme.ThemeAware;
import com.jb.zcamera.ui.HorizontalListView;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

public class BackgroundBarView extends LinearLayout implements ThemeAware {

	private HorizontalListView listView;
	private CollageColorAdapter adapter;
	private CollageSelectListener listener;
	private CustomThemeActivity activity;

	public BackgroundBarView(Context context) {
		this(context, null);
	}

	public BackgroundBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BackgroundBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Casts the host context, so creating this view in any context other than a
		// CustomThemeActivity throws ClassCastException.
		activity = (CustomThemeActivity) getContext();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// listView stays null until inflation completes, and init dereferences it, so init cannot
		// run earlier.
		listView = (HorizontalListView) findViewById(R.id.xu);
	}

	public void init(CollageSelectListener listener) {
		this.listener = listener;
		// The list order is solid colours first, then the drawable backgrounds, and the adapter
		// shows them in that order.
		ArrayList<BackgroundItem> items = new ArrayList<BackgroundItem>();
		items.add(new ColorBackground(0xFFFFFFFF));
		items.add(new ColorBackground(0xFFFFEB3B));
		items.add(new ColorBackground(0xFFFFC107));
		items.add(new ColorBackground(0xFFFF5722));
		items.add(new ColorBackground(0xFF00796B));
		items.add(new ColorBackground(0xFF0091EA));
		items.add(new ColorBackground(0xFF00BCD4));
		items.add(new ColorBackground(0xFF03A9F4));
		items.add(new ColorBackground(0xFFFF1744));
		items.add(new ColorBackground(0xFFF44336));
		items.add(new ColorBackground(0xFFE91E63));
		items.add(new ColorBackground(0xFF673AB7));
		items.add(new ColorBackground(0xFF9C27B0));
		items.add(new ColorBackground(0xFF1E1E1E));
		// image backgrounds
		items.add(new ResourceBackground(R.drawable.collage_bg_1));
		items.add(new ResourceBackground(R.drawable.collage_bg_2));
		items.add(new ResourceBackground(R.drawable.collage_bg_3));
		items.add(new ResourceBackground(R.drawable.collage_bg_4));
		items.add(new ResourceBackground(R.drawable.collage_bg_5));
		items.add(new ResourceBackground(R.drawable.collage_bg_6));
		items.add(new ResourceBackground(R.drawable.collage_bg_7));
		items.add(new ResourceBackground(R.drawable.collage_bg_8));
		items.add(new ResourceBackground(R.drawable.collage_bg_9));
		adapter = new CollageColorAdapter(getContext(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The tapped row is highlighted before the listener is told. The listener field is
				// read at tap time, so one set later through setListenr takes effect without
				// rebuilding the list. A null listener only skips the callback.
				adapter.setSelected(pos, view);
				if (BackgroundBarView.this.listener != null) {
					BackgroundBarView.this.listener.onBackgroundSelected(adapter.getBackgroundItem(pos));
				}
			}
		});

		// The theme background and adapter theme are applied on every init. The adapter's colour
		// change is applied only when the activity reports its default theme.
		doThemeChanged(activity.getPrimaryColor(), activity.getEmphasisColor());

		if (activity.isDefaultTheme()) {
			doColorUIChange(activity.getPrimaryColor(), activity.getEmphasisColor());
		}
	}

	public void setListenr(CollageSelectListener l) {
		this.listener = l;
	}

	@Override
	public void doColorUIChange(int primaryColor, int emphasisColor) {
        // adapter is null until init runs, so a colour callback that arrives earlier does nothing.
        if (adapter != null) {
            adapter.doColorUIChange(primaryColor, emphasisColor);
        }
	}

	public void doThemeChanged(int primaryColor, int emphasisColor) {
		// The bar's background comes from the activity for these two drawable ids. It is set even
		// before init, when only the adapter step is skipped.
		setBackgroundDrawable(activity.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        if (adapter != null) {
            adapter.doThemeChanged(primaryColor, emphasisColor);
        }
	}

}
