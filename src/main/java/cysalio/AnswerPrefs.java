/*
 * Provides one lazily created holder for the private "mse_answer" SharedPreferences file. Callers
 * get it through getInstance and write strings with putString, while BoundsPrefs reads the
 * preferences field directly.
 */
package cysalio;

import android.content.Context;
import android.content.SharedPreferences;

public class AnswerPrefs {
  public static String KEY_RECORD_PORTRAIT = "key_record_portrait";
  public static String KEY_RECORD_LANDSCAPE = "key_record_landscape";
  private static volatile AnswerPrefs instance = null;
  SharedPreferences preferences = AppGlobal.getContext().
      getSharedPreferences("mse_answer", Context.MODE_PRIVATE);

  private AnswerPrefs() {
  }

  /**
   * Uses double-checked locking on the class, and the volatile field makes the constructed
   * instance visible to other threads.
   */
  public static AnswerPrefs getInstance() {
    if (instance == null) {
      synchronized (AnswerPrefs.class) {
        if (instance == null) {
          instance = new AnswerPrefs();
        }
      }
    }
    return instance;
  }

  public final void putString(String key, String value) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key, value);
    editor.apply();
  }
}
