/*
 * Shows three subscription offers and starts a purchase when one is tapped. initView asks
 * BillingManager for details of three fixed product ids. Prices are bound later, when
 * onMessageEvent receives msg_app_vpn_sku_list_loaded and hands every details object the app holds
 * to bindSkuDetails, so until then the offer rows have no click listeners. A
 * msg_app_subscription_on event closes the screen.
 */
package com;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.billingclient.api.SkuDetails;
import com.ultra.base.BaseVpnActivity;

import java.util.ArrayList;
import java.util.List;

import ad.placement.BillingManager;
import ad.placement.CorTaskSign;
import ad.placement.AppMessage;

import ultra.vpn.ss.fre.R;

public final class UpgradeActivity extends BaseVpnActivity implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_upgrade;
    }

    @Override
    public void initView() {
        isSpecialPage = true;
        List<String> mLis = new ArrayList<>();
        mLis.add("vpn_sub_ultra_trial_best_alpha");
        mLis.add("vpn_sub_ultra_trial_6_month_off_80_alpha");
        mLis.add("vpn_sub_ultra_trial_year_off_70_alpha");
        ((AppCompatImageView) findViewById(R.id.iv_close)).setOnClickListener(v -> {
            finish();
        });
        // Nothing comes back from this call; the rows are filled when onMessageEvent sees the
        // list-loaded message.
        BillingManager.querySkuDetails(mLis, "subs");
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onMessageEvent(AppMessage messageEvent) {
        if (messageEvent.getWhat() == R.id.msg_app_vpn_sku_list_loaded) {
            // Walks every details object the app holds; any whose e() matches no case in
            // bindSkuDetails is skipped.
            for (SkuDetails skuDetail : (List<SkuDetails>) ((UltraApp) app).getSkuDetails()) {
                bindSkuDetails(skuDetail);
            }
        } else if (messageEvent.getWhat() == R.id.msg_app_subscription_on) {
            finish();
        }
    }

    /**
     * bind price
     */
    public final void bindSkuDetails(SkuDetails details) {
        // The value of e() picks which row gets the price text and the purchase click; each text
        // is d(), then formatPrice, then " / ", then formatPeriod.
        switch (details.e()){
            case "vpn_sub_ultra_trial_year_off_70_alpha":
                ((TextView) findViewById(R.id.tv_upgrade_price_2)).setText(details.d()+formatPrice(details)+" / "+formatPeriod(details));
                ((TextView) findViewById(R.id.tv_upgrade_bg_2)).setOnClickListener(v -> {
                    BillingManager.launchPurchase(details,"subs",this);
                });
                break;
            case "vpn_sub_ultra_trial_6_month_off_80_alpha":
                ((TextView) findViewById(R.id.tv_upgrade_price_1)).setText(details.d()+formatPrice(details)+" / "+formatPeriod(details));
                ((TextView) findViewById(R.id.tv_upgrade_bg_1)).setOnClickListener(v -> {
                    BillingManager.launchPurchase(details,"subs",this);
                });
                break;
            case "vpn_sub_ultra_trial_best_alpha":
                ((TextView) findViewById(R.id.tv_upgrade_price_best)).setText(details.a()+" first month");
                ((TextView) findViewById(R.id.tv_upgrade_bg_best)).setOnClickListener(v -> {
                    BillingManager.launchPurchase(details,"subs",this);
                });
                ((TextView) findViewById(R.id.tv_try)).setText(details.d()+formatPrice(details)+" / "+formatPeriod(details)+" from next month.");
                break;
        }
    }

    public final String formatPrice(SkuDetails skuDetail){
        // Divides c() by 1,000,000 and keeps two decimals, so 4990000 becomes 4.99; String.format
        // uses the default locale, so the decimal mark may be a comma.
        return String.format("%.2f", new Object[]{ (double) skuDetail.c() / (double) 1000000});
    }

    public final String formatPeriod(SkuDetails skuDetail){
        String period = skuDetail.f();
        // Lower-casing lets P6M and p6m match alike; any period not listed returns an empty
        // string, so the price text ends in " / ".
        String periodL = period.toLowerCase();
        switch (periodL) {
            case "p6m": {
                return "6 " + getStr(R.string.app_months);
            }
            case "p3m": {
                return "3 " + getStr(R.string.app_months);
            }
            case "p1y": {
                return getStr(R.string.app_year);
            }
            case "p1m": {
                return getStr(R.string.app_month);
            }
            case "p1w": {
                return getStr(R.string.app_week);
            }
        }
        return "";
    }

    @Override
    public void onCorTaskSign(CorTaskSign corTaskSign) {
    }

    @Override
    public void onAdEvent(int msg, String s) {
    }
}
