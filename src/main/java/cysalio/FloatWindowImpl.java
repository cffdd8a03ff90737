/*
 * Controls one floating view described by a FloatWindowConfig and hands placement to a
 * FloatWindowBase backend, chosen from config.mode and the SDK level. The constructor picks the
 * backend, installs a drag listener for modes other than 0 and 1, applies size, position and view
 * in that order, and then shows or hides the window. Dragging moves the backend by raw-coordinate
 * deltas. On release, the window can animate to a side or back to config.x and config.y.
 */
package cysalio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.qh.mse.answer.R;

public final class FloatWindowImpl extends FloatController {
	private boolean firstShow = true;
	private TimeInterpolator interpolator;
	private boolean shown;
	FloatWindowManager.FloatWindowConfig config;
	float downRawX;
	float downRawY;
	float upRawX;
	float upRawY;
	/**
	 * Holds the current snap or return animation. Its own end listener clears it to null, and that
	 * listener also fires on cancel.
	 */
	ValueAnimator animator;
	/**
	 * Set by resolveView. A release farther than this from the press on either axis counts as a
	 * drag.
	 */
	int touchSlop;
	FloatWindowBase positioner;
	boolean moved = false;
	private float offset = 0.0F;

	private FloatWindowImpl() {

	}

	FloatWindowImpl(FloatWindowManager.FloatWindowConfig config) {
		this.config = config;
		// mode 0 不可移动，mode 1 不响应拖动
		if (config.mode == 0) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				positioner = new WindowManagerToast(config.context);
			} else {
				positioner = new ToastWindow(config.context);
			}
		} else{
			positioner = new WindowManagerToast(config.context);
			if(config.mode != 1) {
				resolveView().setOnTouchListener(new View.OnTouchListener() {
					float lastRawX;
					float lastRawY;
					float deltaX;
					float deltaY;
					int targetX;
					int targetY;

					@SuppressLint("ClickableViewAccessibility")
					@Override
					public final boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							downRawX = event.getRawX();
							downRawY = event.getRawY();
							lastRawX = event.getRawX();
							lastRawY = event.getRawY();
							moved = false;
							if (animator != null && animator.isRunning()) {
								animator.cancel();
							}
						} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
							// Adds the change since the previous event to the backend's stored
							// position. lastRawX and lastRawY then advance, so each delta is
							// counted only once.
							deltaX = event.getRawX() - lastRawX;
							deltaY = event.getRawY() - lastRawY;
							targetX = (int)(positioner.getX() + deltaX);
							targetY = (int)(positioner.getY() + deltaY);
							positioner.setXY(targetX, targetY);
							lastRawX = event.getRawX();
							lastRawY = event.getRawY();
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							upRawX = event.getRawX();
							upRawY = event.getRawY();
							// For example, with touchSlop 8, a press at x 100 and a release at x
							// 105 with no change in y is a tap, so moved is false; a release at x
							// 120 is a drag.
							moved = (Math.abs(upRawX - downRawX) > touchSlop || Math.abs(upRawY - downRawY) > touchSlop);
							int targetX;
							switch (config.mode) {
								case 3:
									// 贴边吸附
									int startX = positioner.getX();
									int navigationBarHeight = DisplayUtils.getNavigationBarHeight(AppGlobal.getContext());
									// Snaps right once the view's center passes the screen middle.
									// With screen width 1080, view width 100 and startX 600, 1300
									// > 1080, so targetX = 1080 + navigation bar height - 100 -
									// sideMargin. Otherwise the window goes to sideX. Only x is
									// animated.
									if (startX * 2 + view.getWidth() > DisplayUtils.getScreenWidth(config.context)) {
										targetX = DisplayUtils.getScreenWidth(config.context) + navigationBarHeight - view.getWidth() - config.sideMargin;
									}else {
										targetX = config.sideX;
									}
									// Only a target of exactly 0 marks the window draggable; any
									// other target, including a nonzero sideX, clears the flag.
									if (targetX == 0) {
										FloatWindowImpl.this.setDraggable(true);
									} else {
										FloatWindowImpl.this.setDraggable(false);
									}
									animator = ValueAnimator.ofInt(startX, targetX);
									animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
									{
										public final void onAnimationUpdate(ValueAnimator animation) {
											positioner.setX((Integer) animation.getAnimatedValue());
										}
									});
									// With no configured interpolator, one DecelerateInterpolator
									// is created per instance and stored in config for later
									// releases.
									if (config.interpolator == null) {
										if (interpolator == null) {
											interpolator = new DecelerateInterpolator();
										}
										config.interpolator = interpolator;
									}
									animator.setInterpolator(config.interpolator);
									animator.addListener(new AnimatorListenerAdapter() {
										@Override
										public final void onAnimationEnd(Animator animation) {
											animator.removeAllUpdateListeners();
											animator.removeAllListeners();
											animator = null;
										}
									});
									animator.setDuration(config.duration).start();
									break;
								case 4:
									// 回到初始位置
									PropertyValuesHolder xValues = PropertyValuesHolder.ofInt("x", positioner.getX(), config.x);
									PropertyValuesHolder yValues = PropertyValuesHolder.ofInt("y", positioner.getY(), config.y);
									// Animates x and y together from the current position back to
									// config.x and config.y, which setX and setY also update.
									animator = ValueAnimator.ofPropertyValuesHolder(xValues, yValues);
									animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
									{
										public final void onAnimationUpdate(ValueAnimator animation)
										{
											positioner.setXY((Integer) animation.getAnimatedValue("x"), (Integer) animation.getAnimatedValue("y"));
										}
									});
									if (config.interpolator == null) {
										if (interpolator == null) {
											interpolator = new DecelerateInterpolator();
										}
										config.interpolator = interpolator;
									}
									animator.setInterpolator(config.interpolator);
									animator.addListener(new AnimatorListenerAdapter() {
										@Override
										public final void onAnimationEnd(Animator animation) {
											animator.removeAllUpdateListeners();
											animator.removeAllListeners();
											animator = null;
										}
									});
									animator.setDuration(config.duration).start();
									break;
								// Any other mode leaves the window where the drag ended.
								default:
									break;
							}
						} else {
							// Any other action, such as ACTION_CANCEL or the ACTION_OUTSIDE that
							// FLAG_WATCH_OUTSIDE_TOUCH delivers, closes a showing
							// "float_detail_view". First it shows "float_view" at the left edge or
							// the right edge, depending on the detail window's draggable flag,
							// raised above the detail's y by float_view_margin_top.
							if (null != FloatWindowManager.get("float_detail_view") && FloatWindowManager.get("float_detail_view").isShowing()) {
								if (null != FloatWindowManager.get("float_view")) {
									FloatWindowManager.get("float_view").show();
									if (FloatWindowManager.get("float_detail_view").isDraggable()) {
										FloatWindowManager.get("float_view").setX(0);
									} else {
										FloatWindowManager.get("float_view").setX((int) (DisplayUtils.getScreenWidth(AppGlobal.getContext())
												- AppGlobal.getContext().getResources().getDimension(R.dimen.float_view_width)));
									}
									FloatWindowManager.get("float_view").setY((int) (FloatWindowManager.get("float_detail_view").getY() - AppGlobal.getContext().getResources().getDimension(R.dimen.float_view_margin_top)));
								}
								FloatWindowManager.remove("float_detail_view");
							}
						}
						// This is true only on an ACTION_UP beyond the slop. That consumes the up
						// event, so the view's own handling, such as a click, runs only for taps.
						return moved;
					}
				});
			}
		}

		// Size must come before setView, because the toast backend copies width and height into
		// its window parameters when the view is set.
		positioner.setSize(config.width, config.height);
		positioner.setPosition(config.gravity, config.x, config.y);
		positioner.setView(config.view);
		// Hiding here does nothing because firstShow is still true, so the window stays unattached
		// until the first show.
		if (config.showOnCreate) {
			show();
		} else {
			hide();
		}
	}

	/**
	 * Besides returning config.view, refreshes touchSlop from the view configuration of
	 * config.context.
	 */
	private View resolveView() {
		touchSlop = ViewConfiguration.get(config.context).getScaledTouchSlop();
		return config.view;
	}

	private void checkMovable() {
		if (config.mode == 0) {
			throw new IllegalArgumentException("FloatWindow of this tag is not allowed to move!");
		}
	}

	@Override
	public final void show() {
		// The first call attaches the window through the backend. Later calls only restore
		// visibility after hide, and a call while already shown changes nothing.
		if (firstShow) {
			positioner.show();
			firstShow = false;
		} else if (!shown) {
			resolveView().setVisibility(View.VISIBLE);
		} else {
			return;
		}
		shown = true;
	}

	@Override
	public final void setX(int posX) {
		// Throws IllegalArgumentException in mode 0. The value is also kept in config as the
		// mode-4 return point.
		checkMovable();
		config.x = posX;
		positioner.setX(posX);
	}

	@Override
	public final void setDraggable(boolean draggable) {
		config.draggable = draggable;
	}

	@Override
	public final void hide() {
		// Only hides a window that is already attached and shown. The view becomes INVISIBLE but
		// stays in its window.
		if (!firstShow && shown) {
			resolveView().setVisibility(View.INVISIBLE);
			shown = false;
		}
	}

	@Override
	public final void setY(int posY) {
		checkMovable();
		config.y = posY;
		positioner.setY(posY);
	}

	@Override
	public final boolean isShowing() {
		return shown;
	}

	@Override
	public final int getY() {
		return positioner.getY();
	}

	@Override
	public final boolean isDraggable() {
		return config.draggable;
	}

	@Override
	final void release() {
		// Detaches through the backend and clears shown; firstShow stays false.
		positioner.hide();
		shown = false;
	}
}
