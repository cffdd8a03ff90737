package cysalio;

/**
 * Shade color provider.
 */
public interface ShadeProvider {
  /**
   * Return darken color for the given color.
   *
   * @param color color
   * @return darken color
   */
  int darken(int color);

  /**
   * @return if darken shade enabled.
   */
  boolean isDarkEnabled();

  /**
   * Return light color for the given color.
   *
   * @param color color
   * @return light color
   */
  int lighten(int color);

  /**
   * @return if light shade enabled.
   */
  boolean isLightEnabled();
}
