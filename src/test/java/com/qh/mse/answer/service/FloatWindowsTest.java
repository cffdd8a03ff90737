/*
 * Exercises the button and float windows that AnswerMonitorService creates, using raw touch events
 * and Robolectric's main looper to run the animations. The tests cover dragging and edge snapping,
 * click suppression after a drag, closing the detail window with an outside touch, and the loading
 * progress that gates the cancel control. They also cover the screen-off keep-alive path and the
 * job that restarts the service. Each test gets a freshly created service after Runs.reset(), so
 * the float_view window exists from the start. x() reads the position from the view's
 * WindowManager layout params, not from the view's own offset.
 */
package com.qh.mse.answer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qh.mse.answer.R;
import com.qh.mse.answer.Runs;
import com.qh.mse.answer.activity.KeepAliveActivity;
import com.qh.mse.answer.coffer.progressbutton.AnimProgressButton;
import com.qihoo.browser.HostPart;

import cysalio.FloatWindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * At xhdpi, 360dp is 720 px, which right-edge positions such as 720 - 128 rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FloatWindowsTest {
    /**
     * Created in setUp; its floatView is the button window tagged float_view.
     */
    private AnswerMonitorService service;

    @Before
    public void setUp() {
        Runs.reset();
        service = Robolectric.buildService(AnswerMonitorService.class).create().get();
    }

    private static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    /**
     * Goes through dispatchTouchEvent so a touch listener set on the view sees the event; obtain
     * sets raw and local coordinates to the same values, and window dragging follows the raw ones.
     */
    private static void touch(View view, int action, int rawX, int rawY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rawX, rawY, 0));
    }

    private static int x(View window) {
        return ((WindowManager.LayoutParams) window.getLayoutParams()).x;
    }

    @Test
    public void dragMovesAndReleaseSnapsToTheNearerSide() {
        View button = service.floatView;
        // The button starts flush with the right edge: 720 px minus its 128.
        assertEquals(720 - 128, x(button));
        // A drag of (-500, +20) moves the window by the same amount: x goes from 592 to 92, and y
        // ends at 446.
        touch(button, MotionEvent.ACTION_DOWN, 650, 450);
        touch(button, MotionEvent.ACTION_MOVE, 150, 470);
        assertEquals(92, x(button));
        assertEquals(446, ((WindowManager.LayoutParams) button.getLayoutParams()).y);
        // Released at x 150, left of the 360 px middle, so the snap animation ends at 0 once the
        // looper has run for a second, and isDraggable then reports true.
        touch(button, MotionEvent.ACTION_UP, 150, 470);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, x(button));
        assertTrue(FloatWindowManager.get("float_view").isDraggable());

        // The reverse drag, released at 500, snaps to the right edge, after which isDraggable
        // reports false.
        touch(button, MotionEvent.ACTION_DOWN, 50, 470);
        touch(button, MotionEvent.ACTION_MOVE, 500, 470);
        touch(button, MotionEvent.ACTION_UP, 500, 470);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(x(button) >= 720 - button.getWidth());
        assertFalse(FloatWindowManager.get("float_view").isDraggable());
    }

    @Test
    public void aTapAfterADragStillClicks() {
        FloatWindowManager.FloatWindowConfig config = FloatWindowManager.createConfig(app());
        // A one-element array lets the lambda count clicks.
        final int[] clicks = {0};
        config.view = new TextView(app());
        config.view.setOnClickListener(v -> clicks[0]++);
        config = config.build();
        config.tag = "float_detail_view";
        config.movable = true;
        config.show();
        // A 200 px drag must not count as a click on release, but the tap after it, with no
        // movement, must.
        touch(config.view, MotionEvent.ACTION_DOWN, 300, 300);
        touch(config.view, MotionEvent.ACTION_MOVE, 100, 300);
        touch(config.view, MotionEvent.ACTION_UP, 100, 300);
        // The click is posted on release, so the looper runs before each count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, clicks[0]);
        touch(config.view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(config.view, MotionEvent.ACTION_UP, 10, 10);
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void touchOutsideTheDetailWindowClosesItAndPlacesTheButton() {
        FloatWindowManager.FloatWindowConfig config = FloatWindowManager.createConfig(app());
        config.view = new TextView(app());
        config = config.build();
        config.tag = "float_detail_view";
        config.movable = true;
        config.show();
        // Puts the detail window at x 0, y 600 and hides the button, so the outside touch has to
        // show the button again at a derived spot.
        FloatWindowManager.get("float_detail_view").setDraggable(true);
        FloatWindowManager.get("float_detail_view").setX(0);
        FloatWindowManager.get("float_detail_view").setY(600);
        FloatWindowManager.get("float_view").hide();

        // An outside touch removes the detail window and reshows the button at x 0 and y 600 - 20
        // = 580.
        touch(config.view, MotionEvent.ACTION_OUTSIDE, 700, 100);
        assertNull(FloatWindowManager.get("float_detail_view"));
        assertTrue(FloatWindowManager.get("float_view").isShowing());
        assertEquals(0, x(service.floatView));
        assertEquals(600 - 20, FloatWindowManager.get("float_view").getY());
    }

    @Test
    public void loadingRunsTheProgressAndIdleRestoresTheButton() {
        View loading = service.floatView.findViewById(R.id.ocr_float_view_loading);
        AnimProgressButton progress = service.floatView.findViewById(R.id.ocr_float_view_cancel_tv);
        // The loading view's Animatable field named indicator is read by reflection to check
        // whether it is running.
        assertFalse(((Animatable) ReflectionHelpers.getField(loading, "indicator")).isRunning());
        // showLoading swaps the identify text for the spinner, and cancel stays unclickable until
        // the progress reaches 100.
        service.floatView.showLoading();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, service.floatView.getIdentifyTv().getVisibility());
        assertTrue(((Animatable) ReflectionHelpers.getField(loading, "indicator")).isRunning());
        assertFalse(service.floatView.getCancelTv().isClickable());
        // After 500 ms the progress is partway; after another 3 s it is complete and cancel
        // becomes clickable.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(progress.getProgress() > 0 && progress.getProgress() < 100);
        assertFalse(service.floatView.getCancelTv().isClickable());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(100f, progress.getProgress(), 0);
        assertTrue(service.floatView.getCancelTv().isClickable());

        // showIdle reverses this: the spinner is hidden and stopped, and the identify text and
        // logo are visible again.
        service.floatView.showIdle();
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(((Animatable) ReflectionHelpers.getField(loading, "indicator")).isRunning());
        assertEquals(View.VISIBLE, service.floatView.getIdentifyTv().getVisibility());
        assertEquals(View.VISIBLE, service.floatView.findViewById(R.id.ocr_float_view_logo).getVisibility());
    }

    @Test
    public void screenOffKeepsAliveAndTheJobRestartsTheService() {
        // Creating the service in setUp has already scheduled exactly one job, handled by
        // AnswerJobService.
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(AnswerJobService.class.getName(), jobs.get(0).getService().getClassName());

        // Broadcasts are delivered on the looper, hence the idle after each. Screen off starts
        // KeepAliveActivity, whose window is 1 px wide, and user present finishes it.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent keepAlive = shadowOf(app()).getNextStartedActivity();
        assertEquals(KeepAliveActivity.class.getName(), keepAlive.getComponent().getClassName());
        ActivityController<KeepAliveActivity> activity = Robolectric.buildActivity(KeepAliveActivity.class, keepAlive).setup();
        assertEquals(1, activity.get().getWindow().getAttributes().width);
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.get().isFinishing());

        // Starting the job, even with null params, starts AnswerMonitorService again.
        Robolectric.buildService(AnswerJobService.class).create().get().onStartJob(null);
        assertEquals(AnswerMonitorService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // Takes a baseline before creating a second service; after destroy the pending jobs must
        // be gone and the worker count back to the baseline within 60 s.
        int workers = ocrWorkers();
        Robolectric.buildService(AnswerMonitorService.class).create().destroy();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        assertTrue(HostPart.idleUntil(() -> ocrWorkers() == workers, 60000));
    }

    /**
     * Counts live threads named exactly "OCRPredictor Worker" across the whole JVM, which includes
     * threads from earlier tests, so callers compare against a baseline.
     */
    private static int ocrWorkers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("OCRPredictor Worker") && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }
}
