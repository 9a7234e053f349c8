package com.jb.zcamera.extra.util;

/**
 * Hears a product's price as the store shows it.
 */
public interface PriceCallback {
    void onPriceLoaded(String productId, String price);
}
