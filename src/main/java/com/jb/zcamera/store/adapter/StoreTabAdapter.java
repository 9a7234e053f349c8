/*
 * Shows one checkable tab per StoreSection, labelled with its name, and checks the tab at
 * selectedPosition. A tap only reports the tab view and its position to the listener. Checking
 * happens when checkItem or setSelectedPosition is called; each stores the position and calls
 * notifyDataSetChanged, so every tab is bound again with the right check state.
 */
package com.jb.zcamera.store.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jb.zcamera.store.module.StoreSection;
import com.jb.zcamera.store.view.TypeCheckableItem;

import java.util.ArrayList;

/**
 * The tabs of the "more" screen: one per sub-module, the selected one checked; a tap tells the
 * listener the tab and its position.
 */
public class StoreTabAdapter extends BaseAdapter {

    private final Context context;
    private final TypeCheckableItem.ItemSelectListener listener;
    private ArrayList<StoreSection> modules;
    /**
     * Starts at 0, so the first tab is checked until a position is set; a position outside the
     * list checks none.
     */
    private int selectedPosition;

    public StoreTabAdapter(Context context, ArrayList<StoreSection> modules,
            TypeCheckableItem.ItemSelectListener listener) {
        this.context = context;
        this.modules = modules;
        this.listener = listener;
    }

    public void setModules(ArrayList<StoreSection> modules) {
        this.modules = modules;
        notifyDataSetChanged();
    }

    public StoreSection getModule(int position) {
        return modules.get(position);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** Checks the tapped tab; the others are unchecked when they are bound again. */
    public void checkItem(TypeCheckableItem item, int position) {
        // Checked at once so the tapped view shows it before the rebinding that
        // setSelectedPosition triggers.
        item.setChecked(true);
        setSelectedPosition(position);
    }

    @Override
    public int getCount() {
        return modules == null ? 0 : modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TypeCheckableItem item = convertView instanceof TypeCheckableItem
                ? (TypeCheckableItem) convertView : new TypeCheckableItem(context);
        item.setText(modules.get(position).getName());
        item.setChecked(position == selectedPosition);
        // A new listener is set on each binding so a recycled view reports its current position;
        // taps with no listener do nothing.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(item, position);
                }
            }
        });
        return item;
    }
}
