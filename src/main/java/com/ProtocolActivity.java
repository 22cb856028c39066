package com;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatImageView;

import com.ultra.base.BaseVpnActivity;

import ad.placement.ConstructorMarker;
import ad.placement.CorTaskSign;
import ad.placement.MessageEvent;
import ad.placement.RuntimeChecks;
import ad.placement.ViewIds;

import ultra.vpn.ss.fre.R;

/**
 * Shows the terms or privacy page in a WebView.
 */
public final class ProtocolActivity extends BaseVpnActivity {
    static {
        new ProtocolActivity.Companion(null);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void initData() {
    }

    /**
     * Called from the back listener; it only closes the screen.
     */
    public static final void onBackClick(ProtocolActivity this$0, View view) {
        RuntimeChecks.checkNotNullParameter(this$0, "this$0");
        this$0.finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    public void initView() {
        String url;
        // 1 selects the terms page. Any other value, including a missing extra (read as 0),
        // selects the privacy page.
        int protocolType = getIntent().getIntExtra("PROTOCOL_TYPE", 0);
        if (protocolType == 1) {
            url = "https://policies.example/terms";
        } else {
            url = "https://policies.example/privacy";
        }
        ((WebView) findViewById(ViewIds.web_protocol)).loadUrl(url);
        ((AppCompatImageView) findViewById(ViewIds.iv_bacK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ProtocolActivity.onBackClick(ProtocolActivity.this, view);
            }
        });
    }

    @Override
    public void onAdMessage(int cmd, String s) {
        RuntimeChecks.checkNotNullParameter(s, "s");
    }

    @Override
    public void onCorTask(CorTaskSign corTaskSign) {
        RuntimeChecks.checkNotNullParameter(corTaskSign, "corTaskSign");
    }

    @Override
    public void onMessageEvent(MessageEvent messageEvent) {
        RuntimeChecks.checkNotNullParameter(messageEvent, "messageEvent");
    }
}
