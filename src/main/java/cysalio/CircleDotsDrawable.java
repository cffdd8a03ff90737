/*
 * Draws eight dots on a circle that pulse in size and opacity one after another. createAnimators
 * builds a scale animator and an alpha animator for each dot, and their listeners write into the
 * shared scales and alphas arrays. drawContent reads those arrays on each redraw that
 * invalidateSelf triggers.
 */
package cysalio;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public final class CircleDotsDrawable extends LoadingDrawable {
  /**
   * Holds one slot per dot, indexed like the angle step in drawContent. Dots stay at full size and
   * opacity until the animators update them.
   */
  float[] scales = new float[] { 1, 1, 1, 1, 1, 1, 1, 1 };
  int[] alphas = new int[] { 255, 255, 255, 255, 255, 255, 255, 255 };

  @Override
  public final ArrayList<ValueAnimator> createAnimators() {
    ArrayList<ValueAnimator> animators = new ArrayList<>();
    int i = 0;

    final int[] delays = new int[] { 0, 120, 240, 360, 480, 600, 720, 780, 840 };
    for (final int index : new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }) {
      ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1, 0.4f, 1);
      scaleAnimator.setDuration(1000);
      scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
      // i advances only after the alpha animator reads its delay, so both animators of a dot share
      // one delay: dots 0 to 7 start at 0, 120, 240, 360, 480, 600, 720 and 780 ms.
      scaleAnimator.setStartDelay(delays[i]);
      bindUpdateListener(scaleAnimator, new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
          scales[index] = (float) animation.getAnimatedValue();
          invalidateSelf();
        }
      });

      ValueAnimator alphaAnimator = ValueAnimator.ofInt(255, 77, 255);
      alphaAnimator.setDuration(1000);
      alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
      alphaAnimator.setStartDelay(delays[i++]);
      bindUpdateListener(alphaAnimator, new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
          alphas[index] = (int) animation.getAnimatedValue();
          invalidateSelf();
        }
      });

      animators.add(scaleAnimator);
      animators.add(alphaAnimator);
    }

    return animators;
  }

  @Override
  public final void drawContent(Canvas canvas, Paint paint) {
    // draw 8 circles.
    float dotRadius = (getBoundsWidth()) / 10;

    for (int i = 0; i < 8; i++) {
      canvas.save();
      int panelWidth = getBoundsWidth();
      int panelHeight = getBoundsHeight();
      float dotOuterRadius = getBoundsWidth() / 2 - dotRadius;
      double angle = Math.PI / 4 * i;
      Position position = new Position(
          (float) (panelWidth / 2 + Math.cos(angle) * dotOuterRadius),
          (float) (panelHeight / 2 + Math.sin(angle) * dotOuterRadius));
      canvas.translate(position.x, position.y);

      canvas.scale(scales[i], scales[i]);
      paint.setAlpha(alphas[i]);
      canvas.drawCircle(0, 0, dotRadius, paint);

      canvas.restore();
    }
  }

  final class Position {
    public float x, y;

    public Position(float x, float y) {
      this.x = x;
      this.y = y;
    }
  }
}
