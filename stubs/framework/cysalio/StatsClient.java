/*
 * Stand-in for the analytics SDK's client. It sends nothing: each tracked event is logged and
 * kept in EVENTS ("module:label") so a run can read what was reported.
 */
package cysalio;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatsClient {
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    public final WeakReference<Context> contextRef;
    public final String sessionId = UUID.randomUUID().toString();

    public StatsClient(Context context, String hostAppKey, String pluginAppKey, String channel,
                       String packageName, String pluginName, String versionName, String versionCode,
                       StatsListener listener, boolean debug, boolean enabled) {
        this.contextRef = new WeakReference<>(context);
    }

    public void track(String module, String label) {
        EVENTS.add(module + ":" + label);
        Log.d("StatsClient", module + ":" + label);
    }
}
