/*
 * Holds the callback type receiving a JSON result and an integer code.
 */
package cysalio;

import org.json.JSONObject;

public final class OcrCallbacks {
    public interface ResultCallback {
        void onResult(JSONObject resJson, int retCode);
    }
}
