/*
 * Shows short toasts from any thread by posting them to the main thread through ThreadUtils; the
 * shared instance keeps no state.
 */
package cysalio;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {
    private static final ToastHelper instance = new ToastHelper();

    public static ToastHelper getInstance() {
        return instance;
    }

    public void show(final Context context, final String text) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
