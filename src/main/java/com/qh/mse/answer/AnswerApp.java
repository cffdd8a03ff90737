/*
 * Registers an AnswerApi server over ReMessenger, but only when the RePlugin host is initialized.
 * openAnswerPop sets up stats reporting, sets the shared AppGlobal.initialized flag and reports
 * code 10001 to the caller. It then stores the caller's listener in the static sharedIntent and
 * starts MainActivity in a new task. isAnswerPopShowing only reads that flag, which MainActivity
 * clears again if screen capture is refused or unsupported.
 */
package com.qh.mse.answer;

import android.app.Application;
import android.content.Intent;

import cysalio.AppGlobal;
import cysalio.HostDelegate;
import cysalio.IntentExtras;
import cysalio.StatsReporter;

import com.qh.mse.answer.activity.MainActivity;
import com.qh.mse.plugin.aidl.entity.AnswerApi;
import com.qh.mse.plugin.aidl.entity.AnswerListener;
import com.qihoo.browser.Common;
import com.qihoo.messenger.replugin.ReMessenger;
import com.qihoo360.replugin.RePlugin;

public class AnswerApp extends Application {
    /**
     * Created lazily on the first openAnswerPop call and kept for the process lifetime;
     * MainActivity.onCreate reads the listener back from it.
     */
    public static Intent sharedIntent;

    @Override public void onCreate() {
        super.onCreate();
        AppGlobal.context = this;

        // Without an initialized host no server is registered, so neither AnswerApi call can reach
        // this process.
        if (RePlugin.isHostInitialized()) {
            ReMessenger messenger = new ReMessenger();
            messenger.asServer()
                    .serve(new AnswerApi() {
                        @Override public void openAnswerPop(final AnswerListener listener) {
                            StatsReporter qdas = Common.getQdas();
                            // init receives the current debugEnabled value; the next line forces
                            // it to false only afterwards.
                            qdas.init(HostDelegate.getInstance().getHostQdasKey(), "YOUR_QDAS_APP_KEY", qdas.debugEnabled);
                            Common.getQdas().debugEnabled = false;
                            if (sharedIntent == null) {
                                sharedIntent = new Intent();
                            }
                            AppGlobal.initialized = true;
                            if (listener != null) {
                                listener.onResult(10001, "悬浮窗已经打开", null);
                            }
                            // Must happen before MainActivity starts, because its onCreate reads
                            // the listener from sharedIntent; a null listener is stored as is.
                            IntentExtras.putValue(sharedIntent, IntentExtras.listenerKey, listener);
                            Intent intent = new Intent(AnswerApp.this, MainActivity.class);
                            // Required because startActivity is called on the Application context,
                            // which has no task of its own.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                        @Override public boolean isAnswerPopShowing() {
                            return AppGlobal.initialized;
                        }
                    });
        }
    }
}
