package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Facebook SDK's like button (a social service): a plain "Like" label for the
 * object it is given; the host handles its taps.
 */
public class LikeView extends TextView {

    public enum ObjectType {
        DEFAULT
    }

    public enum Style {
        BOX_COUNT
    }

    public enum AuxiliaryViewPosition {
        INLINE
    }

    public enum HorizontalAlignment {
        CENTER
    }

    private String objectId;

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Like");
        setGravity(Gravity.CENTER);
    }

    public void setObjectIdAndType(String objectId, ObjectType type) {
        this.objectId = objectId;
    }

    public void setLikeViewStyle(Style style) {
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
    }
}
