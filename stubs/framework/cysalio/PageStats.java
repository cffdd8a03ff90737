/*
 * Stand-in for the analytics SDK's page statistics. Each report is logged and kept in REPORTS
 * ("page:state:session"; state 0 resume, 1 pause); nothing is sent.
 */
package cysalio;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PageStats {
    public static final List<String> REPORTS = new CopyOnWriteArrayList<>();

    public static void report(Context context, String page, int state, String sessionId) {
        REPORTS.add(page + ":" + state + ":" + sessionId);
        Log.d("PageStats", page + ":" + state);
    }
}
