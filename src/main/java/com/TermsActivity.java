/*
 * Shows the terms screen. The underlined privacy text opens ProtocolActivity with PROTOCOL_TYPE 0
 * and cancel just closes. Agree stores the pp pref as true, then starts MainActivity with
 * WITH_OPEN_GUIDE set and finishes this screen.
 */
package com;

import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.ultra.base.BaseVpnActivity;

import ad.placement.CorTaskSign;
import ad.placement.AppMessage;
import ad.placement.Prefs;

import ultra.vpn.ss.fre.R;

public final class TermsActivity extends BaseVpnActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_terms;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_privacy)).setText(Html.fromHtml("<u>Privacy Policy</u>"));
        ((TextView) findViewById(R.id.tv_privacy)).setOnClickListener(v -> {
            Intent intent = new Intent(this, ProtocolActivity.class);
            intent.putExtra("PROTOCOL_TYPE", 0);
            startActivity(intent);
        });
        ((TextView) findViewById(R.id.tv_cancel)).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_agree)).setOnClickListener(v -> {
            // The pref is written before leaving, so the agreement is stored even though this
            // activity finishes right after.
            Prefs.put("pp", true);
            openMainWithGuide();
        });
    }

    public final void openMainWithGuide() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("WITH_OPEN_GUIDE", true);
        startActivity(intent);
        // Finishing takes the terms screen off the back stack, so pressing back in main does not
        // return here.
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onMessageEvent(AppMessage p0) {
    }

    @Override
    public void onCorTaskSign(CorTaskSign corTaskSign) {

    }

    @Override
    public void onAdEvent(int msg, String name) {

    }

}
