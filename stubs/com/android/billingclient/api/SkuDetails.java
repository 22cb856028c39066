package com.android.billingclient.api;

import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing's product details: one entry of the store's catalogue
 * (stubs/billing/skus.json), read through the short getter names the app calls.
 */
public class SkuDetails {

    private final JSONObject json;

    SkuDetails(JSONObject json) {
        this.json = json;
    }

    /** The introductory price text, e.g. "USD0.99". */
    public String a() {
        return json.optString("intro_price");
    }

    /** The price in micros (millionths of the currency unit). */
    public long c() {
        return json.optLong("price_micros");
    }

    /** The ISO 4217 currency code. */
    public String d() {
        return json.optString("currency");
    }

    /** The product id (sku). */
    public String e() {
        return json.optString("sku");
    }

    /** The ISO 8601 subscription period, e.g. "P6M". */
    public String f() {
        return json.optString("period");
    }
}
