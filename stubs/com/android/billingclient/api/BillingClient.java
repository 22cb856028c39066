package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Google Play Billing client (the store). Product details come from the
 * catalogue file stubs/billing/skus.json; a client owns only what was bought through it; a purchase
 * answers unpaid (ERROR) unless a test has called setPurchaseResponse(OK). Every answer arrives on
 * the main looper.
 */
public class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ERROR = 6;

    /** The store's catalogue, relative to the project directory. */
    private static final File CATALOGUE = new File("stubs/billing/skus.json");
    private static int purchaseResponse = ERROR;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> owned = new HashSet<>();

    /** An answer of the store: a response code and its value. */
    public interface Callback<T> {
        void onResult(int code, T value);
    }

    /** For tests only: the response the following purchases get (ERROR, unpaid, by default). */
    public static void setPurchaseResponse(int code) {
        purchaseResponse = code;
    }

    public void startConnection(Runnable onReady) {
        main.post(onReady);
    }

    /** Answers whether a product of the type is owned. */
    public void queryOwned(String type, Callback<Boolean> callback) {
        main.post(() -> callback.onResult(OK, !owned.isEmpty()));
    }

    /** Answers the catalogue entries of the type whose ids are in skus. */
    public void querySkuDetails(List<String> skus, String type, Callback<List<SkuDetails>> callback) {
        main.post(() -> {
            List<SkuDetails> list = new ArrayList<>();
            try {
                JSONArray all = new JSONArray(new String(Files.readAllBytes(CATALOGUE.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < all.length(); i++) {
                    JSONObject o = all.getJSONObject(i);
                    if (skus.contains(o.getString("sku")) && type.equals(o.getString("type"))) {
                        list.add(new SkuDetails(o));
                    }
                }
            } catch (Exception e) {
                callback.onResult(ERROR, list);
                return;
            }
            callback.onResult(OK, list);
        });
    }

    /** Runs the purchase flow; the answer carries the product id. */
    public void launchBillingFlow(Activity activity, SkuDetails details, Callback<String> callback) {
        final int code = purchaseResponse;
        main.post(() -> {
            if (code == OK) {
                owned.add(details.e());
            }
            callback.onResult(code, details.e());
        });
    }
}
