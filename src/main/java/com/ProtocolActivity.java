/*
 * Shows a legal page in a WebView chosen by the PROTOCOL_TYPE extra, with a back button that
 * closes the screen. The ad, task and message callbacks only null-check their arguments.
 */
package com;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatImageView;

import com.ultra.base.BaseVpnActivity;

import ad.placement.AppMessage;
import ad.placement.CorTaskSign;

import kotlin.jvm.internal.Intrinsics;

import ultra.vpn.ss.fre.R;

public final class ProtocolActivity extends BaseVpnActivity {
    @Override
    public void initData() {
    }

    /**
     * Static target for the back button's listener; it takes the activity explicitly and just
     * closes the screen.
     */
    public static final void onBackClick(ProtocolActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    public void initView() {
        String url;
        int protocolType = getIntent().getIntExtra("PROTOCOL_TYPE", 0);
        // Type 1 opens the terms page; any other value, including an absent extra read as 0, opens
        // the privacy page.
        if (protocolType == 1) {
            url = "https://policies.example/terms";
        } else {
            url = "https://policies.example/privacy";
        }
        ((WebView) findViewById(R.id.web_protocol)).loadUrl(url);
        ((AppCompatImageView) findViewById(R.id.iv_bacK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ProtocolActivity.onBackClick(ProtocolActivity.this, view);
            }
        });
    }

    @Override
    public void onAdMessage(int cmd, String s) {
        // Only checks the argument for null; a null scene name throws.
        Intrinsics.checkNotNullParameter(s, "s");
    }

    @Override
    public void onCorTask(CorTaskSign corTaskSign) {
        Intrinsics.checkNotNullParameter(corTaskSign, "corTaskSign");
    }

    @Override
    public void onMessageEvent(AppMessage messageEvent) {
        Intrinsics.checkNotNullParameter(messageEvent, "messageEvent");
    }
}
