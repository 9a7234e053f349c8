package com.jb.zcamera.vip;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.ad.AdManager;
import com.jb.zcamera.locker.ChargeLockerManager;

/**
 * Builds the combo item to buy or restore and what it grants once the store confirms it: the VIP
 * combo (or its sale product) unlocks everything, the others remove ads or unlock the filters.
 */
public class PurchaseRequestFactory {

    public static final String SKU_NORMAL = "com.jb.zcamera.combo.normal";
    public static final String SKU_SALE = "com.jb.zcamera.combo.sale";
    public static final String SKU_ADS = "com.jb.zcamera.combo.ads";
    public static final String SKU_FILTER = "com.jb.zcamera.combo.filter";

    private static final int TYPE_VIP = 1;
    private static final int TYPE_ADS = 4;
    private static final int TYPE_FILTER = 5;

    /**
     * @param buyType 1 VIP, 4 no ads, 5 filters; any other (restore, -1) the VIP
     * @param sale    the VIP is bought as the sale product
     */
    public static PurchaseItem create(int buyType, boolean sale, String account) {
        String sku;
        if (buyType == TYPE_ADS) {
            sku = SKU_ADS;
        } else if (buyType == TYPE_FILTER) {
            sku = SKU_FILTER;
        } else {
            sku = sale ? SKU_SALE : SKU_NORMAL;
        }
        PurchaseItem item = new PurchaseItem(sku, account);
        item.setPurchaseListener(GRANT);
        return item;
    }

    private static final PurchaseItem.PurchaseItemListener GRANT = new PurchaseItem.PurchaseItemListener() {
        @Override
        public void onPurchased(String sku, String purchaseData, String signature) {
            if (SKU_NORMAL.equals(sku) || SKU_SALE.equals(sku)) {
                VipStatus.setVip(true);
                ChargeLockerManager.getInstance().onVipPurchased();
                AdManager.getInstance().onVipPurchased(CameraApp.getApplication());
            } else if (SKU_ADS.equals(sku)) {
                VipStatus.setAdsRemoved(true);
                ChargeLockerManager.getInstance().onVipPurchased();
                AdManager.getInstance().onVipPurchased(CameraApp.getApplication());
            } else if (SKU_FILTER.equals(sku)) {
                VipStatus.setFilterPurchased(true);
            }
        }
    };
}
