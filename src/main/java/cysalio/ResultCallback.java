package cysalio;

public final class ResultCallback implements ResponseListener {
  final AppManager manager;
  final JsonCallback callback;

  /**
   * @param manager      manager
   * @param callback     callback
   */
  public ResultCallback(AppManager manager, JsonCallback callback) {
    this.manager = manager;
    this.callback = callback;
  }

  /**
   * Status 0 and 1 count as success; the JSON body is then passed on.
   *
   * @param response response
   */
  @Override
  public final void onResponse(Response response) {
    boolean isSuccess =
        response.status == 0
            || response.status == 1;

    if (isSuccess) {
      // A success status without a JSON body counts as an error, so onSuccess never receives null
      // from here.
      if (response.getJson() != null) {
        callback.onSuccess(response.getJson());
      } else {
        callback.onError();
      }
    } else {
      callback.onError();
    }
  }
}
