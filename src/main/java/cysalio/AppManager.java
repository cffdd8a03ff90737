/*
 * Lazily creates a single AppManager through double-checked locking in getInstance; the class has
 * no instance fields.
 */
package cysalio;

public class AppManager {
  private static final String TAG = "AppManager";

  private static AppManager instance;

  private AppManager() {
  }

  public static AppManager getInstance() {
    if (instance == null) {
      synchronized (AppManager.class) {
        if (instance == null) {
          instance = new AppManager();
        }
      }
    }

    return instance;
  }
}
