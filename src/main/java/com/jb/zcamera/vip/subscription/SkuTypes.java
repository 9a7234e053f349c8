package com.jb.zcamera.vip.subscription;

/**
 * Which plan a subscription product is. Each plan has its first product and a second one
 * offered later.
 */
public class SkuTypes {

    public static boolean isMonthly(String sku) {
        return "com.jb.zcamera.subst.monthlyvip".equals(sku) || "com.jb.zcamera.subst.monthvip2".equals(sku);
    }

    /** The yearly plan at its regular price. */
    public static boolean isRegularYearly(String sku) {
        return "com.jb.zcamera.subst.yearlyvip".equals(sku) || "com.jb.zcamera.subst.yearlyvip2".equals(sku);
    }

    /** The yearly plan on sale. */
    public static boolean isOnSaleYearly(String sku) {
        return "com.jb.zcamera.subst.onsalevip".equals(sku) || "com.jb.zcamera.subst.onsalevip2".equals(sku);
    }

    /** Either yearly plan: they share one button. */
    public static boolean isYearlySku(String sku) {
        return isRegularYearly(sku) || isOnSaleYearly(sku);
    }

    public static boolean isSeason(String sku) {
        return "com.jb.zcamera.subst.season".equals(sku);
    }
}
