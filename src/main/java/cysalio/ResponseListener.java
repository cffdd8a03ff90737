/*
 * Receives each Response from HttpHelper.request, on its worker thread.
 */
package cysalio;

public interface ResponseListener {
    void onResponse(Response response);
}
