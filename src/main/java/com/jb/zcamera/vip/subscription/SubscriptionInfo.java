package com.jb.zcamera.vip.subscription;

import com.jb.zcamera.iab.Purchase;
import com.jb.zcamera.iab.SkuDetails;

/**
 * A plan as the page shows it: its listing and, if the user owns it, the purchase.
 */
public class SubscriptionInfo {
    private final SkuDetails details;
    private final Purchase purchase;

    public SubscriptionInfo(SkuDetails details, Purchase purchase) {
        this.details = details;
        this.purchase = purchase;
    }

    public String getSku() {
        return details.getSku();
    }

    public String getPrice() {
        return details.getPrice();
    }

    public long getPriceAmountMicros() {
        return details.getPriceAmountMicros();
    }

    /** The user owns this plan. */
    public boolean isActive() {
        return purchase != null;
    }
}
