package com.jb.zcamera.store.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * One tab of the "more" screen's strip: a sub-module's name, marked while it is the shown one.
 */
public class TypeCheckableItem extends TextView implements Checkable {

    /** Told which tab the user picked. */
    public interface ItemSelectListener {
        void onItemSelected(TypeCheckableItem checkableItemView, int position);
    }

    private boolean checked;

    public TypeCheckableItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        update();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        update();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private void update() {
        setTextColor(checked ? Color.WHITE : Color.LTGRAY);
        setBackgroundColor(checked ? 0x33FFFFFF : Color.TRANSPARENT);
    }
}
