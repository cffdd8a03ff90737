/*
 * Keeps a dialog styled with R.style.ocrDialog from bringing back the navigation bar. show and
 * hide wrap the base call with the window made non-focusable, then hide the navigation bar and
 * register a listener that reapplies full-screen flags on each system UI visibility change. Only
 * then can the window take focus again.
 */
package cysalio;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qh.mse.answer.R;

public class FullScreenDialog extends Dialog {
  /**
   * Captured once after the Dialog constructor has created the window, and reused by show and
   * hide.
   */
  private Window window = getWindow();

  public FullScreenDialog(Context context) {
    super(context, R.style.ocrDialog);
  }

  private static void setNotFocusable(Window window) {
    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
  }

  /**
   * Sets only navigation hiding at first. The listener applies the broader immersive flag set on
   * each visibility change, using sticky immersive mode from KitKat on and low-profile mode before
   * it.
   */
  private void hideSystemUi(final Window window) {
    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    window.getDecorView().setOnSystemUiVisibilityChangeListener(
        new View.OnSystemUiVisibilityChangeListener() {
          @Override
          public final void onSystemUiVisibilityChange(int visibility) {
            // Re-apply the immersive flags whenever the system UI visibility changes.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LOW_PROFILE);
            window.getDecorView().setSystemUiVisibility(flags);
          }
        });
  }

  @Override
  public void hide() {
    //设置窗口不可获取焦点
    setNotFocusable(window);
    //将对话框设置为对用户不可见的
    super.hide();
    //隐藏系统导航栏
    hideSystemUi(window);
    //清除掉窗口的不可获取焦点标志
    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
  }

  @Override
  public void show() {
    //在显示之前,设置窗口不可获取焦点
    setNotFocusable(window);
    //将对话框设置为对用户可见的
    super.show();
    //隐藏系统导航栏
    hideSystemUi(window);
    //清除掉窗口的不可获取焦点标志
    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
  }
}
