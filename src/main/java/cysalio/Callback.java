package cysalio;

/**
 * General callback for other callbacks.
 *
 */
public interface Callback<T> {
  /**
   * Carries no detail. Callers only learn that the request failed.
   */
  void onError();
}
