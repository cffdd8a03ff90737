/*
 * Stores rectangles of four floats as JSON array strings through AnswerPrefs and reads them back.
 * It also derives default portrait and landscape rectangles as fractions of the screen size.
 * Arrays hold left, top, right and bottom in that order.
 */
package cysalio;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

public final class BoundsPrefs {
  public static float[] portraitBounds;
  public static float[] landscapeBounds;

  /**
   * Save float array to preferences.
   *
   * @param key  key
   * @param vals values
   */
  public static void saveFloats(String key, float[] vals) {
    // Null input leaves any value already stored under the key unchanged.
    if (vals == null) {
      return;
    }

    try {
      JSONArray array = new JSONArray();

      for (float val : vals) {
        // JSONArray.put throws JSONException for NaN or infinite values, so an array holding one
        // writes nothing.
        array.put(val);
      }

      AnswerPrefs.getInstance().putString(key, array.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * @return Portrait default bounds.
   */
  public static float[] defaultPortraitBounds() {
    float[] arr = new float[4];
    float left = DisplayUtils.getScreenWidth(AppGlobal.getContext()) * 0.25f;
    float top = DisplayUtils.getScreenHeight(AppGlobal.getContext()) * 0.2f;
    arr[0] = left;
    arr[1] = top;
    // Right and bottom span 80% and 24% of the space past left and top; a 1080x1920 screen gives
    // 270, 384, 918, 752.64.
    arr[2] = left + (DisplayUtils.getScreenWidth(AppGlobal.getContext()) - left) * 0.8f;
    arr[3] = top + (DisplayUtils.getScreenHeight(AppGlobal.getContext()) - top) * 0.24f;
    return arr;
  }

  /**
   * Read float array from preferences.
   *
   * @param key key
   * @return float array
   */
  public static float[] loadFloats(String key) {
    float[] arr = new float[4];
    String floats = AnswerPrefs.getInstance().preferences.
        getString(key, "");

    // A missing key yields the empty default and is reported as null, not as zeros.
    if (TextUtils.isEmpty(floats)) {
      return null;
    }

    try {
      JSONArray array = new JSONArray(floats);
      for (int i = 0; i < array.length(); ++i) {
        // More than four stored values overflow arr, and the caught exception returns null; fewer
        // values leave the remaining slots at 0.
        arr[i] = Float.parseFloat(array.getString(i));
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    return arr;
  }

  /**
   * @return Landscape default bounds.
   */
  public static float[] defaultLandscapeBounds() {
    float[] arr = new float[4];
    float left = DisplayUtils.getScreenWidth(AppGlobal.getContext()) * 0.16f;
    float top = DisplayUtils.getScreenHeight(AppGlobal.getContext()) * 0.33f;
    arr[0] = left;
    arr[1] = top;
    // A 1920x1080 screen gives 307.2, 356.4, 1597.44, 464.94.
    arr[2] = left + (DisplayUtils.getScreenWidth(AppGlobal.getContext()) - left) * 0.8f;
    arr[3] = top + (DisplayUtils.getScreenHeight(AppGlobal.getContext()) - top) * 0.15f;
    return arr;
  }
}
