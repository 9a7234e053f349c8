package com.jb.zcamera.vip;

/**
 * Whether the combo is on sale now, so the sale product is offered.
 */
public class SaleConfig {

    private static boolean sSale;

    public static boolean isSaleEnabled() {
        return sSale;
    }

    public static void setSale(boolean sale) {
        sSale = sale;
    }
}
