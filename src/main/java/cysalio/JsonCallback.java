/*
 * Callback that delivers a parsed JSONObject on success, alongside the inherited onError.
 */
package cysalio;

import org.json.JSONObject;

/**
 * Json callback.
 */
public interface JsonCallback extends Callback<JSONObject> {
  void onSuccess(JSONObject result);
}
