/*
 * A section heading row that shows a header's category title and a "more" button, which reports
 * the bound header to the StorePageListener.
 */
package com.jb.zcamera.store.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.zcamera.store.view.IStorePage;
import com.seals.camera360.selfie.beauty.R;

public class StoreTitleItem extends RelativeLayout {

    /**
     * The more-button handler reports whichever header was bound last, and null before setData
     * runs.
     */
    private StoreHeaderItem header;
    private TextView title;
    private ImageView moreButton;
    private IStorePage.StorePageListener listener;

    public StoreTitleItem(Context context, IStorePage.StorePageListener listener) {
        super(context);
        this.initViews(listener);
    }

    private void initViews(IStorePage.StorePageListener listener) {
        this.listener = listener;
        LayoutInflater.from(this.getContext()).inflate(R.layout.im, this, true);
        this.title = (TextView)this.findViewById(R.id.a_c);
        this.moreButton = (ImageView)this.findViewById(R.id.a_b);
        this.moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StoreTitleItem.this.listener != null) {
                    StoreTitleItem.this.listener.onMoreClick(StoreTitleItem.this.header);
                }
            }
        });
    }
    
    /**
     * header and its category must be non-null, because the title is read from them without
     * checks.
     */
    public void setData(StoreHeaderItem header) {
        this.header = header;
        this.title.setText(this.header.getCategory().getTitle());
    }
}
