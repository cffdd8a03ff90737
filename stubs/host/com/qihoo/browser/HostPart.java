/*
 * Stand-in for the host browser's side of a run, with the system's answers it needs: registers
 * the host's binders, takes AnswerApi from a messenger client of the plug-in, opens the pop with
 * a listener that keeps and prints each (code, message), answers the screen-capture consent as
 * the system would, and creates the service the plug-in asked to start.
 */
package com.qihoo.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.qh.mse.answer.activity.MainActivity;
import com.qh.mse.answer.service.AnswerMonitorService;
import com.qh.mse.plugin.aidl.entity.AnswerApi;
import com.qihoo.messenger.replugin.ReMessenger;
import com.qihoo360.replugin.RePlugin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public final class HostPart {
    public final List<String> heard = new CopyOnWriteArrayList<>();
    public final AnswerApi api;
    public final HostBinders.Helper helper = HostBinders.register();
    public ServiceController<AnswerMonitorService> service;

    public HostPart() {
        api = new ReMessenger().asClient(RePlugin.PLUGIN_NAME).of(AnswerApi.class);
    }

    private static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    /** Opens the pop; gives the consent activity the plug-in started. */
    public MainActivity open() {
        api.openAnswerPop((code, message, extra) -> {
            heard.add(code + " " + message);
            System.out.println("host heard: " + code + " " + message);
        });
        Intent started = shadowOf(app()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    /** The system's answer to the consent; when granted, creates the service the plug-in started. */
    public AnswerMonitorService answer(MainActivity activity, boolean granted) {
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                granted ? new Intent("consent") : null);
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app()).getNextStartedService();
        if (start == null) {
            return null;
        }
        service = Robolectric.buildService(AnswerMonitorService.class, start).create();
        return service.get();
    }

    /** Runs the main looper until the condition holds, at most timeoutMs. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
