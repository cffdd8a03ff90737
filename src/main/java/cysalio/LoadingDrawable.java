/*
 * Base for drawables animated by ValueAnimators, where subclasses supply animators and register
 * listeners through bindUpdateListener. start builds the list once, attaches the stored listeners
 * and starts each animator. stop removes the listeners and ends the animators, so a later start
 * reattaches them to the same animators. Each draw passes the shared paint to drawContent.
 */
package cysalio;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Base class for animated drawables driven by value animators.
 */
public abstract class LoadingDrawable extends Drawable implements Animatable {
  /**
   * Shared zero-size rect used until the first onBoundsChange, so drawing before bounds are set
   * sees width and height 0.
   */
  private static final Rect EMPTY_BOUNDS = new Rect();

  private boolean started;
  private int alpha = 255;

  /**
   * Listeners are kept here instead of being attached when created, because stop removes every
   * update listener and start must add them again. A second bind for the same animator replaces
   * the first.
   */
  private HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> listeners =
      new HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener>();
  private ArrayList<ValueAnimator> animators;

  /**
   * Current bounds of the drawable.
   */
  protected Rect bounds = EMPTY_BOUNDS;
  public Paint paint = new Paint();

  public LoadingDrawable() {
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.FILL);
    paint.setAntiAlias(true);
  }

  /**
   * Create animator need animate.
   *
   * @return animator list
   */
  public abstract ArrayList<ValueAnimator> createAnimators();

  /**
   * Bind updateListener.
   *
   * @param animator       animator
   * @param updateListener updateListener
   */
  public final void bindUpdateListener(ValueAnimator animator,
      ValueAnimator.AnimatorUpdateListener updateListener) {
    listeners.put(animator, updateListener);
  }

  /**
   * Draw content.
   *
   * @param canvas current given canvas.
   * @param paint  paint
   */
  public abstract void drawContent(Canvas canvas, Paint paint);

  public final int getBoundsWidth() {
    return bounds.width();
  }

  public final int getBoundsHeight() {
    return bounds.height();
  }

  @Override
  public void draw(Canvas canvas) {
    drawContent(canvas, paint);
  }

  @Override
  public int getAlpha() {
    return alpha;
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public boolean isRunning() {
    // Only the first animator's state is reported. An empty list, or none before start(), gives
    // false.
    if (animators == null) {
      return false;
    }
    for (ValueAnimator animator : animators) {
      return animator.isRunning();
    }

    return false;
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    // Copied so that later changes to the caller's Rect do not move the drawing area.
    this.bounds = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);
  }

  @Override
  public void setAlpha(int alpha) {
    this.alpha = alpha;
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
  }

  @Override
  public void start() {
    if (!started) {
      // Built only on the first start; later starts reuse the same animators.
      animators = createAnimators();
      started = true;
    }

    // A null list still leaves started true, so creation is never retried and each start returns
    // here.
    if (animators == null) return;

    // Only the first animator is checked to tell whether the animation already runs.
    Iterator<ValueAnimator> iterator = animators.iterator();
    // Returning when the first animator is already started keeps a repeated start from adding each
    // listener a second time.
    if (iterator.hasNext() && iterator.next().isStarted()) {
      return;
    }

    int size = animators.size();
    for (int i = 0; i < size; i++) {
      ValueAnimator animator = animators.get(i);
      ValueAnimator.AnimatorUpdateListener updateListener = listeners.get(animator);

      if (updateListener != null) {
        animator.addUpdateListener(updateListener);
      }

      animator.start();
    }

    invalidateSelf();
  }

  @Override
  public void stop() {
    if (animators != null) {
      for (ValueAnimator animator : animators) {
        // Listeners are removed before end() so the jump to the final value does not reach
        // subclass state or call invalidateSelf.
        if (animator != null && animator.isStarted()) {
          animator.removeAllUpdateListeners();
          animator.end();
        }
      }
    }
  }
}
