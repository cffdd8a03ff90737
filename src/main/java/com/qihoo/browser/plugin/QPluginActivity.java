/*
 * Base activity that reports page statistics for its runtime subclass on each resume (flag 0) and
 * pause (flag 1). Both hooks call super first, then pass the stats client's context and session id
 * to PageStats.report.
 */
package com.qihoo.browser.plugin;

import android.app.Activity;

import cysalio.PageStats;
import cysalio.StatsClient;
import cysalio.StatsReporter;

import com.qihoo.browser.Common;

public class QPluginActivity extends Activity {
    @Override
    protected void onPause() {
        super.onPause();
        // getClass() returns the subclass, so each plugin activity is reported under its own class
        // name.
        String name = this.getClass().getName();

        try {
            StatsReporter statsReporter = Common.getQdas();
            try {
                // A null client skips reporting; any Throwable from the report is printed and
                // swallowed, so the lifecycle goes on.
                if (statsReporter.statsClient != null) {
                    StatsClient statsClient = statsReporter.statsClient;
                    PageStats.report(statsClient.contextRef.get(), name, 1, statsClient.sessionId);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Catches exceptions thrown while getting the reporter from Common.getQdas().
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        String name = this.getClass().getName();

        try {
            StatsReporter statsReporter = Common.getQdas();
            try {
                if (statsReporter.statsClient != null) {
                    StatsClient statsClient = statsReporter.statsClient;
                    PageStats.report(statsClient.contextRef.get(), name, 0, statsClient.sessionId);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
