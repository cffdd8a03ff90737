/*
 * Invisible activity that requests screen-capture permission and reports the outcome to the
 * listener stored in AnswerApp.sharedIntent. onCreate shrinks its window to 1×1 px at the top-left
 * and reads the listener. It then rejects devices below Android M, or launches the system
 * MediaProjection consent screen. onActivityResult either passes the granted result Intent to
 * ScreenCapture and starts AnswerMonitorService, or clears AppGlobal.initialized and reports
 * 10002. It finishes in both branches.
 */
package com.qh.mse.answer.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cysalio.AppGlobal;
import cysalio.IntentExtras;
import cysalio.ScreenCapture;
import cysalio.ToastHelper;

import com.qh.mse.answer.AnswerApp;
import com.qh.mse.plugin.aidl.entity.AnswerListener;
import com.qihoo360.replugin.loader.a.PluginActivity;

/**
 * 申请录屏权限的Activity
 *
 */
public class MainActivity extends PluginActivity {

    /**
     * Results with any other request code are ignored and do not finish the activity.
     */
    private int screenCaptureRequestCode = 1;
    private AnswerListener listener;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == screenCaptureRequestCode) {
            // 获取了录屏的权限
            if (resultCode == RESULT_OK && data != null) {
                if (listener != null) {
                    listener.onResult(10001, "悬浮窗已经打开", null);
                }
                ScreenCapture.getInstance();
                ScreenCapture.setPermissionIntent(data);
                Intent i = new Intent();
                i.setComponent(new ComponentName("com.qh.mse.answer", "com.qh.mse.answer.service.AnswerMonitorService"));
                startService(i);
            } else {
                // Clearing the flag makes isAnswerPopShowing return false again after a refusal.
                AppGlobal.initialized = false;
                if (listener != null) {
                    listener.onResult(10002, "请开启相关权限", null);
                }
                ToastHelper.getInstance().show(AppGlobal.getContext(), "请开启相关权限");
            }
            finish();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        // A 1×1 px window keeps this activity effectively invisible while the consent screen sits
        // on top.
        params.width = 1;
        params.height = 1;
        params.x = 0;
        params.y = 0;
        window.setAttributes(params);
        listener = IntentExtras.getValue(AnswerApp.sharedIntent, IntentExtras.listenerKey);
        // Below Android M no request is made: the flag is reset, 10002 is reported and the
        // activity finishes at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AppGlobal.initialized = false;
            if (listener != null) {
                listener.onResult(10002, "版本过低", null);
            }
            finish();
        } else {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
            startActivityForResult(captureIntent, screenCaptureRequestCode);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }
}
