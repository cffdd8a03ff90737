/*
 * Draws three dots in a row that shrink to 30% and back every 750 ms, staggered 120 ms apart, with
 * each listener writing its dot's scale for drawContent to apply.
 */
package cysalio;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Three bounce round dot drawable.
 */
public final class ThreeDotsDrawable extends LoadingDrawable {
  private float[] scales = new float[] { 1, 1, 1 };

  @Override
  public final ArrayList<ValueAnimator> createAnimators() {
    ArrayList<ValueAnimator> animators = new ArrayList<>();

    int i = 0;
    int[] delays = new int[] { 120, 240, 360 };
    for (final int index : new int[] { 0, 1, 2 }) {
      ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
      scaleAnim.setDuration(750);
      scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
      scaleAnim.setStartDelay(delays[i++]);
      bindUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
          scales[index] = (float) animation.getAnimatedValue();
          invalidateSelf();
        }
      });
      animators.add(scaleAnim);
    }

    return animators;
  }

  @Override
  public final void drawContent(Canvas canvas, Paint paint) {
    // Three diameters plus two 4 px gaps fill the shorter side. Bounds of 100x60 give radius 52/6
    // ≈ 8.67 and centres at x ≈ 28.67, 50 and 71.33, all at y 30, so the middle dot is centred.
    float radius = (Math.min(getBoundsWidth(), getBoundsHeight()) - 8f) / 6f;
    float x = (getBoundsWidth() / 2) - ((radius * 2) + 4);
    float y = getBoundsHeight() / 2;

    for (int i = 0; i < 3; i++) {
      canvas.save();
      canvas.translate(x + radius * 2 * i + 4 * i, y);
      canvas.scale(scales[i], scales[i]);
      canvas.drawCircle(0, 0, radius, paint);
      canvas.restore();
    }
  }
}
