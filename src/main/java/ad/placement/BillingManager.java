package ad.placement;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * The app's billing over the billing client; answers go to the listener set last. A successful
 * purchase also reports the subscription on.
 */
public final class BillingManager {

    private static BillingListener listener;
    private static BillingClient client;

    /** Connects a new client; the listener then gets onBillingClientReady. */
    public static void setListener(BillingListener billingListener) {
        listener = billingListener;
        client = new BillingClient();
        final BillingClient c = client;
        client.startConnection(() -> listener.onBillingClientReady(c));
    }

    /** Answers onSubscriptionState with whether a product of the type is owned. */
    public static void startQuery(String type) {
        client.queryOwned(type, (code, owned) -> {
            if (code == BillingClient.OK) {
                listener.onSubscriptionState(owned);
            }
        });
    }

    public static void querySkuDetails(List<String> skus, String type) {
        client.querySkuDetails(skus, type, (code, list) -> {
            if (code == BillingClient.OK) {
                listener.onSkuDetailsList(list);
            }
        });
    }

    public static void launchPurchase(SkuDetails details, String type, Activity activity) {
        client.launchBillingFlow(activity, details, (code, sku) -> {
            if (code == BillingClient.OK) {
                listener.onPurchaseSuccess();
                listener.onSubscriptionState(true);
            } else if (code == BillingClient.USER_CANCELED) {
                listener.onPurchaseCanceled();
            } else {
                listener.onPurchaseFailed(code);
            }
        });
    }
}
