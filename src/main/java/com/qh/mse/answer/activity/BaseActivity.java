/*
 * Base plugin activity that applies the full-screen mode chosen by fullScreen on creation and on
 * every focus gain, and sets system UI back to visible when destroyed.
 */
package com.qh.mse.answer.activity;

import android.os.Bundle;
import android.view.View;

import cysalio.ImmersiveHelper;

import com.qihoo360.replugin.loader.a.PluginActivity;

public class BaseActivity extends PluginActivity {

    /**
     * 是否全屏显示
     */
    protected boolean fullScreen = true;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveHelper.setFullscreen(this, fullScreen);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on each focus gain so the mode still holds after the window regains focus, for
        // example after returning from another window.
        if (hasFocus) {
            ImmersiveHelper.setFullscreen(this, fullScreen);
        }
    }
}
