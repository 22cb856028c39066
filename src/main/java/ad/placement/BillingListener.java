/*
 * Callbacks through which BillingManager reports connection, ownership, product details and
 * purchase outcomes; a successful purchase brings onPurchaseSuccess and then
 * onSubscriptionState(true).
 */
package ad.placement;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * BillingManager's answers.
 */
public interface BillingListener {

    void onSubscriptionState(boolean subscribed);

    void onSkuDetailsList(List<SkuDetails> list);

    void onBillingClientReady(BillingClient billingClient);

    /**
     * The code is the billing client's response code, any value other than OK or USER_CANCELED.
     */
    void onPurchaseFailed(int code);

    void onPurchaseSuccess();

    void onPurchaseCanceled();

    void onBillingDisconnected();
}
