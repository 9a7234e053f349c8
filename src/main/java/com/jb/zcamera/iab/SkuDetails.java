/*
 * Parses a product listing from JSON once, when it is built, and keeps only the product id, the
 * formatted price and the price in micros.
 */
package com.jb.zcamera.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing as the billing service reports it.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final long priceAmountMicros;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        price = o.optString("price");
        // Micros are millionths of the currency unit, so 2.99 is 2990000. A missing field gives 0.
        priceAmountMicros = o.optLong("price_amount_micros");
    }

    public String getSku() {
        return sku;
    }

    /** The formatted price, e.g. "$2.99". */
    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
