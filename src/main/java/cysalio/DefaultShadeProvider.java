/*
 * Shifts a colour in HSV space: darken lowers value by 0.1, and lighten lowers saturation and
 * raises value by 0.3 each. Results come back opaque. The two flags only report which shades are
 * enabled.
 */
package cysalio;

import android.graphics.Color;

public final class DefaultShadeProvider implements ShadeProvider {
  public boolean darkEnabled;
  public boolean lightEnabled;

  @Override
  public final int darken(int originColor) {
    float[] hsv = new float[3];
    Color.colorToHSV(originColor, hsv);
    hsv[2] -= 0.1f;
    return Color.HSVToColor(hsv);
  }

  @Override
  public final boolean isDarkEnabled() {
    return darkEnabled;
  }

  @Override
  public final int lighten(int originColor) {
    float[] hsv = new float[3];
    Color.colorToHSV(originColor, hsv);
    hsv[1] -= 0.3f;
    hsv[2] += 0.3f;
    return Color.HSVToColor(hsv);
  }

  @Override
  public final boolean isLightEnabled() {
    return lightEnabled;
  }
}
