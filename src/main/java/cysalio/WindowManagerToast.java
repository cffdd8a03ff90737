/*
 * Floating-window backend that adds the view directly through WindowManager with one shared set of
 * layout parameters. setSize and setPosition only record values for the next add. setX, setY and
 * setXY switch gravity to top-left and update the attached view at once. posX and posY mirror the
 * last coordinates given, and getX and getY return them; hide detaches the view and blocks moves
 * until the next show.
 */
package cysalio;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

final class WindowManagerToast extends FloatWindowBase {

	private final WindowManager windowManager;
	private final WindowManager.LayoutParams layoutParams;
	private final Context context;
	private View view;
	private boolean hidden = false;
	private int posX;
	private int posY;

	WindowManagerToast(Context context) {
		this.context = context;
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.layoutParams = new WindowManager.LayoutParams();
		layoutParams.format = PixelFormat.RGBA_8888;
		// The window takes no key focus and lets touches outside it reach windows behind, while
		// still receiving ACTION_OUTSIDE for those touches.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
	}
	
	private void addWindow() {
		// The window type depends on the SDK. O and later use TYPE_APPLICATION_OVERLAY. N_MR1 uses
		// TYPE_PHONE when the app targets O or later, and TYPE_TOAST otherwise. KITKAT through
		// levels below N_MR1 keep TYPE_TOAST, and older levels use TYPE_SYSTEM_ALERT.
		int type = WindowManager.LayoutParams.TYPE_TOAST;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			if (AppGlobal.getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
				// Without overlay permission, a toast is shown and the view is not added at all.
				if (!Settings.canDrawOverlays(AppGlobal.getContext())) {
					ToastHelper.getInstance().show(AppGlobal.getContext(), "权限呢？？？");
					// 无浮窗权限，弹出提示
					return;
				}
				type = WindowManager.LayoutParams.TYPE_PHONE;
			}
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		layoutParams.type = type;
		windowManager.addView(view, layoutParams);
	}

	@Override
	public final void show() {
		hidden = false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
			addWindow();
		} else {
			// Below N_MR1 a toast window is tried first. If adding fails, the view is removed where
			// it was left attached, and the version-based type is tried instead.
			try {
				layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				windowManager.addView(view, layoutParams);
			} catch (Exception e){
				if (view.getParent() != null) {
					windowManager.removeView(view);
				}
				addWindow();
			}
		}
	}

	@Override
	final void setX(int posX) {
		// After hide(), moves are ignored until the window is shown again.
		if (hidden) return;
		// Left-top gravity makes x an absolute distance from the left edge rather than an offset
		// from the gravity set earlier.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = posX;
		this.posX = posX;
		windowManager.updateViewLayout(view, layoutParams);
	}

	@Override
	public final void setView(View view) {
		this.view = view;
	}

	@Override
	public final void setSize(int width, int height) {
		layoutParams.width = width;
		layoutParams.height = height;
	}

	@Override
	public final void hide() {
		hidden = true;
		windowManager.removeView(view);
	}

	@Override
	final void setY(int posY) {
		if (hidden) return;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.y = posY;
		this.posY = posY;
		windowManager.updateViewLayout(view, layoutParams);
	}

	@Override
	public final void setPosition(int gravity, int offsetX, int offsetY) {
		// There is no layout update here; the values take effect when show adds the view.
		layoutParams.gravity = gravity;
		layoutParams.x = offsetX;
		this.posX = offsetX;
		layoutParams.y = offsetY;
		this.posY = offsetY;
	}

	@Override
	public final void setXY(int posX, int posY) {
		if (hidden) return;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = posX;
		this.posX = posX;
		layoutParams.y = posY;
		this.posY = posY;
		windowManager.updateViewLayout(view, layoutParams);
	}

	@Override
	final int getX() {
		return posX;
	}

	@Override
	final int getY() {
		return posY;
	}

}
