/*
 * Holds one drawable, keeps its bounds equal to the padded content area, and draws it in onDraw.
 * update() decides whether an Animatable drawable runs. It is called on attach, on each visibility
 * change and whenever a drawable is set, and it starts the animation only when a drawable exists,
 * the view is attached and the view is VISIBLE. Detaching stops it unconditionally.
 */
package com.qh.mse.answer.coffer.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows an animated indicator drawable: it runs while the view is visible and attached.
 */
public class LoadingIndicatorView extends View {
    private Drawable indicator;

    public LoadingIndicatorView(Context context) {
        super(context);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(Drawable drawable) {
        // The old drawable loses this view as its callback and is stopped, so it no longer asks
        // for redraws or keeps animating.
        if (indicator != null) {
            indicator.setCallback(null);
            stop();
        }
        // drawable must not be null, since setCallback is called on it directly.
        indicator = drawable;
        indicator.setCallback(this);
        // Before the first layout the size is 0, so the box can be empty or negative: with padding
        // 4, right becomes -4. onSizeChanged sets the real bounds later.
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        update();
        invalidate();
    }

    private void start() {
        if (indicator instanceof Animatable) {
            ((Animatable) indicator).start();
        }
    }

    private void stop() {
        if (indicator instanceof Animatable) {
            ((Animatable) indicator).stop();
        }
    }

    private void update() {
        if (indicator != null && isAttachedToWindow() && getVisibility() == VISIBLE) {
            start();
        } else {
            stop();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this check the framework would ignore the indicator's invalidation requests, and
        // its animation frames would never be redrawn.
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (indicator != null) {
            indicator.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator != null) {
            indicator.draw(canvas);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        update();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before detaching so the animation does not keep running off screen.
        stop();
        super.onDetachedFromWindow();
    }
}
