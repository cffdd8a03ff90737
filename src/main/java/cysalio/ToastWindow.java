/*
 * Floating-window backend built on a Toast. setView uses reflection to reach the Toast's private
 * mTN object for its show and hide methods and its window parameters. Coordinate methods stay the
 * base no-ops, so placement comes only from setPosition's gravity and offsets.
 */
package cysalio;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class ToastWindow extends FloatWindowBase {

	private Object target;
	private Method showMethod;
	private Method hideMethod;
	private Toast toast;
	private int width;
	private int height;

	ToastWindow(Context context) {
		toast = new Toast(context);
	}

	@Override
	public final void show() {
		try {
			// Before a successful setView, showMethod is null, so the call throws and the
			// exception is only printed.
			showMethod.invoke(target);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void setView(View view) {
		// Width and height come from an earlier setSize. The window is made non-focusable, lets
		// outside touches pass, and has no window animation. mNextView is pointed at the view.
		toast.setView(view);
		try {
			Field mTNField = toast.getClass().getDeclaredField("mTN");
			mTNField.setAccessible(true);
			target = mTNField.get(toast);
			showMethod = target.getClass().getMethod("show");
			hideMethod = target.getClass().getMethod("hide");
			Field mParamsField = target.getClass().getDeclaredField("mParams");
			mParamsField.setAccessible(true);
			WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) mParamsField.get(target);
			mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mParams.width = width;
			mParams.height = height;
			mParams.windowAnimations = 0;
			Field mNextViewField = target.getClass().getDeclaredField("mNextView");
			mNextViewField.setAccessible(true);
			mNextViewField.set(target, toast.getView());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void setPosition(int gravity, int offsetX, int offsetY) {
		toast.setGravity(gravity, offsetX, offsetY);
	}

	@Override
	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public final void hide() {
		try {
			hideMethod.invoke(target);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
