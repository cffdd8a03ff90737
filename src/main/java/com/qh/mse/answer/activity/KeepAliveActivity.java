/*
 * Shrinks its own window to one pixel at the top-left in onCreate and listens for the user-present
 * broadcast, which finishes the activity. The receiver is registered in onCreate and unregistered
 * in onDestroy, so the two calls must stay paired.
 */
package com.qh.mse.answer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo360.replugin.loader.a.PluginActivity;

/**
 * A 1x1 window kept while the screen is off, so the process stays in the foreground; it
 * finishes when the user is back.
 */
public class KeepAliveActivity extends PluginActivity {
    /**
     * Any ACTION_USER_PRESENT, sent when the device is unlocked, ends the activity.
     */
    private final BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width and height of 1, x and y of 0, and start-top gravity pin the window to a single
        // corner pixel.
        params.width = 1;
        params.height = 1;
        params.x = 0;
        params.y = 0;
        window.setAttributes(params);
        registerReceiver(userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override public void onDestroy() {
        // Matches the registration in onCreate. Without it the receiver would outlive the
        // destroyed activity.
        unregisterReceiver(userPresentReceiver);
        super.onDestroy();
    }
}
