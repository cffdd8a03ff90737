/*
 * Adapts JSON responses to a ResultCallback as a success or failure code.
 */
package cysalio;

import cysalio.OcrCallbacks.ResultCallback;

import org.json.JSONObject;

public final class ResultAdapter implements JsonCallback {
    final ResultCallback callback;
    final OcrRequest request;

    public ResultAdapter(ResultCallback callback, OcrRequest request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    public final void onError() {
        if (callback != null) {
            callback.onResult(null, OcrResult.Code.FAILURE);
        }
    }

    @Override
    public final void onSuccess(JSONObject response) {
        // A null response or a negative errno means FAILURE; a missing errno reads as 0 and counts
        // as SUCCESS. Unlike onError, this path requires a non-null callback.
        callback.onResult(response, response == null || response.optInt("errno") < 0
                ? OcrResult.Code.FAILURE : OcrResult.Code.SUCCESS);
    }
}
