/*
 * Holds a horizontal strip of scene items, keeping a list of scenes in step with the container's
 * children so that index i of the list is child i of the container. Each item shows either the
 * store icon or a freshly decoded cover, along with the scene's name. The selected scene is
 * remembered by sceneId, so an item added later is marked as it is added. Tapping a scene other
 * than the store entry selects it before the callback hears of it.
 */
package com.jb.zcamera.pip.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.zcamera.pip.data.model.scene.PipSceneInfo;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of PiP scenes, each shown by its cover and name; the selected one is marked. A tap
 * goes to the callback.
 */
public class TPipStyleListScrollView extends HorizontalScrollView {

    /**
     * The only child of the scroll view, holding one inflated item per scene.
     */
    private final LinearLayout container;
    private final List<PipSceneInfo> scenes = new ArrayList<PipSceneInfo>();
    private PipStyleListCallback callback;
    /**
     * Kept through removeAllItems, so a scene with this id that is added again comes back marked.
     */
    private String selectedId;

    public TPipStyleListScrollView(Context context) {
        this(context, null);
    }

    public TPipStyleListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallback(PipStyleListCallback callback) {
        this.callback = callback;
    }

    public void addPipItems(List<PipSceneInfo> infos) {
        for (PipSceneInfo info : infos) {
            addPipItem(info);
        }
    }

    public void addPipItem(final PipSceneInfo info) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.pip_scene_item, container, false);
        ImageView icon = (ImageView) item.findViewById(R.id.pip_scene_icon);
        if (info.isStoreEntry()) {
            icon.setImageResource(info.getIconResId());
        } else {
            // Each call decodes a new cover bitmap; when none comes back, the icon keeps whatever
            // the layout gives it.
            Bitmap cover = info.getCoverBitmap(getContext());
            if (cover != null) {
                icon.setImageBitmap(cover);
            }
        }
        ((TextView) item.findViewById(R.id.pip_scene_name)).setText(info.getName());
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!info.isStoreEntry()) {
                    setItemSelected(info.sceneId, true);
                }
                if (callback != null) {
                    callback.onPipItemSelected(info);
                }
            }
        });
        // Adding to the list and to the container together keeps their indices matched, which
        // setItemSelected relies on.
        scenes.add(info);
        container.addView(item);
        mark(item, info.sceneId.equals(selectedId));
    }

    public void removeAllItems() {
        scenes.clear();
        container.removeAllViews();
    }

    /** The scene of that package name, or null. */
    public PipSceneInfo getTDFSceneInfo(String packageName) {
        // With duplicate package names, the first one added is returned.
        int index = indexOf(packageName);
        return index < 0 ? null : scenes.get(index);
    }

    /** The scene at {@code index}, or null. */
    public PipSceneInfo getTDFSceneInfo(int index) {
        return index >= 0 && index < scenes.size() ? scenes.get(index) : null;
    }

    /** Where a scene of the same package sits in the list, or -1. */
    public int getTDFSceneInfoIndex(PipSceneInfo info) {
        return info == null ? -1 : indexOf(info.packageName);
    }

    private int indexOf(String packageName) {
        for (int i = 0; i < scenes.size(); i++) {
            // Lookups match on packageName, while selection and marking match on sceneId.
            if (scenes.get(i).packageName.equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    /** Marks the scene {@code sceneId} (and unmarks the others) or, with false, unmarks it. */
    public void setItemSelected(String sceneId, boolean selected) {
        // With false the stored id becomes null whatever sceneId is, so every item is unmarked.
        selectedId = selected ? sceneId : null;
        for (int i = 0; i < scenes.size(); i++) {
            mark(container.getChildAt(i), scenes.get(i).sceneId.equals(selectedId));
        }
    }

    private void mark(View item, boolean selected) {
        item.setSelected(selected);
        // The mark is the accent colour behind the item, together with the view's selected state.
        item.setBackgroundResource(selected ? R.color.accent_color : android.R.color.transparent);
    }
}
