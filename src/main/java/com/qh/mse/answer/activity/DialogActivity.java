/*
 * Shows one of two UIs, chosen by the "dialog_type" extra. For "dialog_cancel" it opens an
 * OcrDialog; on confirm it saves the portrait and landscape bounds, clears the float windows and
 * stops AnswerMonitorService, and each listener finishes the activity. For "dialog_baidu",
 * onCreate only builds and sizes a WebPopupWindow from the extras. The popup is shown later, in
 * onWindowFocusChanged, once the window has focus and its decor view is attached. Dismissing it
 * brings back the "float_view" float window.
 */
package com.qh.mse.answer.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import cysalio.AppGlobal;
import cysalio.AnswerPrefs;
import cysalio.BoundsPrefs;
import cysalio.DisplayUtils;
import cysalio.FloatWindowManager;
import cysalio.OcrDialog;
import cysalio.WebPopupWindow;

import com.qihoo.browser.Common;

public class DialogActivity extends BaseActivity {
    /**
     * Assigned only in the "dialog_baidu" case; while it is null, onWindowFocusChanged does
     * nothing.
     */
    private WebPopupWindow popupWindow;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            String type = getIntent().getStringExtra("dialog_type");
            switch (type) {
                case "dialog_cancel":
                    final OcrDialog dialog = new OcrDialog(this);
                    dialog.cancelListener = new OcrDialog.CancelListener() {
                        @Override public void onCancel() {
                            dialog.dismiss();
                            finish();
                        }
                    };
                    dialog.confirmListener = new OcrDialog.ConfirmListener() {
                        @Override public void onConfirm() {
                            // Both orientations are saved, not just the current one, before the
                            // float windows are cleared.
                            BoundsPrefs.saveFloats(AnswerPrefs.KEY_RECORD_PORTRAIT, BoundsPrefs.portraitBounds);
                            BoundsPrefs.saveFloats(AnswerPrefs.KEY_RECORD_LANDSCAPE, BoundsPrefs.landscapeBounds);
                            dialog.dismiss();
                            FloatWindowManager.clear();
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.qh.mse.answer", "com.qh.mse.answer.service.AnswerMonitorService"));
                            stopService(intent);
                            finish();
                        }
                    };
                    // Finishes the activity for dismissals that bypass the cancel and confirm
                    // listeners, such as back or an outside touch.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    dialog.show();
                    break;
                case "dialog_baidu":
                    popupWindow = new WebPopupWindow(this);
                    // Width is the screen width capped at 401.5 dp: if dpToPx(401.5f) gives 1204
                    // on a 1080 px wide screen, w is 1080; on a screen wider than the cap, w is
                    // the cap.
                    int w = DisplayUtils.getScreenWidth(AppGlobal.getContext()) < DisplayUtils.dpToPx(401.5f)
                            ? DisplayUtils.getScreenWidth(AppGlobal.getContext())
                            : DisplayUtils.dpToPx(401.5f);
                    popupWindow.setWidth(w);
                    // Height is the full screen height minus 40 dp.
                    int h = DisplayUtils.getScreenHeight(AppGlobal.getContext()) - DisplayUtils.dpToPx(40.0f);
                    popupWindow.setHeight(h);
                    // Both offsets default to 0 when absent; offsetX later decides which top
                    // corner the popup sticks to.
                    popupWindow.offsetX = getIntent().getIntExtra("offset_x", 0);
                    popupWindow.offsetY = getIntent().getIntExtra("offset_y", 0);
                    popupWindow.query = getIntent().getStringExtra("dialog_query");
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override public void onDismiss() {
                            // Restores the "float_view" window, if one is registered, before the
                            // activity finishes.
                            if (FloatWindowManager.get("float_view") != null) {
                                FloatWindowManager.get("float_view").show();
                            }
                            finish();
                        }
                    });
                    break;
            }
        }
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        // Runs only while the popup exists and is not yet showing; once shown, isShowing() is true
        // and later focus changes skip this block.
        if (hasFocus && popupWindow != null && !popupWindow.isShowing()) {
            // Any "float_detail_view" window is removed before the popup appears.
            if (FloatWindowManager.get("float_detail_view") != null) {
                FloatWindowManager.remove("float_detail_view");
            }
            if (!popupWindow.isShowing()) {
                Common.getQdas().report("game016");
                // 偏移在屏幕左半边时贴左上角显示，否则贴右上角
                int gravity = popupWindow.offsetX < DisplayUtils.getScreenWidth(AppGlobal.getContext()) / 2
                        ? Gravity.TOP | Gravity.LEFT
                        : Gravity.TOP | Gravity.RIGHT;
                // Anchored to the decor view of the popup's own activity; x and y are 0, so only
                // the gravity corner decides placement.
                View decorView = popupWindow.activity.getWindow().getDecorView();
                popupWindow.showAtLocation(decorView, gravity, 0, 0);
                if (popupWindow.webView != null) {
                    // The query is percent-encoded, so "a b?" is sent as wd=a%20b%3F.
                    popupWindow.webView.loadUrl("https://www.baidu.com/s?wd=" + Uri.encode(popupWindow.query));
                }
            }
        }
    }
}
