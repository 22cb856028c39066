/*
 * Developer screen that lists named actions and runs the one tapped. setupActions fills an
 * insertion-ordered map and copies its keys into itemNames, which backs the list adapter. A row's
 * position therefore indexes itemNames, and that label looks up the action to run. Actions read
 * app only when tapped, after onCreate has set it from the application singleton.
 */
package com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ad.placement.AdsConfigFetchTask;
import ad.placement.CorTaskListener;
import ad.placement.CorTaskSign;

import ultra.vpn.ss.fre.R;

public class InnerTestActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, CorTaskListener<Object> {
    public UltraApp app;
    public int clickCount = 0;
    public List<String> itemNames = new ArrayList<>();
    /**
     * Keeps insertion order, so rows appear in the order setupActions adds them; putting a label
     * twice replaces the earlier action and keeps one row.
     */
    public Map<String, Action> actions = new LinkedHashMap<>();

    public interface Action {
        void run();
    }

    @Override
    public void onResult(Object data) {
    }

    @Override
    public void onTaskStart(CorTaskSign corTaskSign) {
    }

    @Override
    public void onError(String str) {
    }

    public static UltraApp getApp(InnerTestActivity innerTestActivity) {
        return innerTestActivity.app;
    }

    /**
     * Post-increment: returns the count from before this tap, so the first call returns 0 and
     * leaves 1 stored.
     */
    public static int incrementClickCount(InnerTestActivity innerTestActivity) {
        int i = innerTestActivity.clickCount;
        innerTestActivity.clickCount = i + 1;
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_activity);
        setupActions();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, this.itemNames);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Assigned last, because the actions that use app run only on a later tap.
        this.app = UltraApp.getInstance();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public final void setupActions() {
        this.actions.put("clear rate", new Action() {
            @Override
            public void run() {
                InnerTestActivity.getApp(InnerTestActivity.this).getRocketPrefs().setRated(false);
            }
        });
        this.actions.put("warning", new Action() {
            @Override
            public void run() {
                InnerTestActivity.incrementClickCount(InnerTestActivity.this);
            }
        });
        this.actions.put("show share", new Action() {
            @Override
            public void run() {
            }
        });
        this.actions.put("build info", new Action() {
            @Override
            public final void run() {
                InnerTestActivity.this.showBuildInfo();
            }
        });
        this.actions.put("fetch cloud", new Action() {
            @Override
            public final void run() {
                InnerTestActivity.this.fetchCloud();
            }
        });
        // Labels are copied after all puts so that itemNames matches the map order; the adapter
        // created next wraps this same list.
        this.itemNames.addAll(this.actions.keySet());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String s = this.itemNames.get(position);
        // With the five labels as added above, position 4 gives "fetch cloud" and runs fetchCloud.
        this.actions.get(s).run();
    }

    public final void showBuildInfo() {
    }

    public final void fetchCloud() {
        // Passes this activity as the task's listener, so its callbacks above receive the outcome.
        AdsConfigFetchTask task = new AdsConfigFetchTask(this.app.getAdsModule(), this);
        task.execute(Boolean.TRUE);
    }
}
