/*
 * Drives the screen-marking flow with Robolectric. A float detail window offers a mark button that
 * starts ScreenActivity, and synthetic touches drag on its MarkScreenView to draw, move and resize
 * a rectangle. The tests check the rectangle arithmetic and that confirming sends the marked area
 * to the quiz server as a question. They also check that the last rectangle comes back in a new
 * ScreenActivity and that backing out restores the detail window. Each test starts from
 * Runs.reset(), so windows and bounds from an earlier test do not carry over.
 */
package com.qh.mse.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.TextView;

import com.qh.mse.answer.R;
import com.qh.mse.answer.Runs;
import com.qh.mse.answer.service.AnswerMonitorService;
import com.qh.mse.answer.view.MarkScreenView;
import com.qh.mse.answer.view.OcrDetailView;
import com.qh.mse.answer.view.OcrFloatView;
import com.qihoo.browser.HostPart;
import com.qihoo.browser.account.AccountPlugin;

import cysalio.FloatWindowManager;

import device.ScreenDevice;
import quiz.QuizServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The qualifiers give a 360dp screen at xhdpi, which is 720 px wide, and the pixel coordinates
 * below assume that size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ScreenDevice.ProjectionManagerShadow.class,
        ScreenDevice.ProjectionShadow.class, ScreenDevice.DisplayShadow.class, ScreenDevice.FrameShadow.class})
public class MarkTest {
    @Before
    public void setUp() {
        Runs.reset();
    }

    // Sends the event straight to onTouchEvent, skipping dispatch, with down and event times of 0;
    // x and y are taken as view-local pixels.
    private static void touch(MarkScreenView view, int action, int x, int y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    // One full gesture with a single MOVE that jumps to the end point, so the view sees only the
    // total displacement before UP at the same place.
    private static void drag(MarkScreenView view, int x0, int y0, int x1, int y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    // The shadow application returns each started activity once, so each call must come right
    // after the launch it expects.
    private static Intent nextActivity() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void markedAreaIsQueriedAsAQuestionAndKeptPerOrientation() throws Exception {
        // Try-with-resources closes the quiz server even when an assertion fails.
        try (QuizServer server = new QuizServer()) {
            AccountPlugin.serve();
            ScreenDevice.setScreen(Runs.quizScreen());
            HostPart host = new HostPart();
            AnswerMonitorService service = host.answer(host.open(), true);
            service.onRectChanged(null);
            // Passes only if the window appears within 60000 ms; idleUntil returns false on
            // timeout.
            assertTrue(HostPart.idleUntil(() -> FloatWindowManager.get("float_detail_view") != null, 60000));
            OcrDetailView detail = Runs.window(OcrDetailView.class);

            // Mark hides the detail window rather than removing it, then starts ScreenActivity,
            // whose intent nextActivity picks up.
            detail.findViewById(R.id.ocr_detail_view_mark_screen).performClick();
            assertFalse(FloatWindowManager.get("float_detail_view").isShowing());
            ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class, nextActivity()).setup().get();
            MarkScreenView mark = activity.findViewById(R.id.ocr_screen_mark_view);
            // Worked through: the draw gives (30,600,400,700). The move press at (200,650) falls
            // inside it, so it shifts by (-10,-350) to (20,250,390,350). The third press lands on
            // the bottom-right corner (390,350), so only the right edge moves, by 310, to 700.
            drag(mark, 30, 600, 400, 700);      // draw
            drag(mark, 200, 650, 190, 300);     // move it
            drag(mark, 390, 350, 700, 350);     // resize it by the handle
            assertEquals(new Rect(20, 250, 700, 350), mark.getRect());
            // Confirm finishes the activity and removes the detail window outright, so the wait
            // below passes only when a new window built from the marked query appears.
            activity.findViewById(R.id.ocr_screen_confirm).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(null, FloatWindowManager.get("float_detail_view"));

            assertTrue(HostPart.idleUntil(() -> FloatWindowManager.get("float_detail_view") != null, 60000));
            // requests.get(1) is the query from the marked area; index 0 is the earlier
            // full-screen one started by onRectChanged(null).
            assertEquals("question", server.requests.get(1).getJSONObject("params").getString("type"));
            assertTrue(server.requests.get(1).getJSONObject("params").getString("query").contains("首都"));
            TextView answer = Runs.window(OcrDetailView.class).findViewById(R.id.ocr_detail_view_question_answer);
            assertEquals("北京", answer.getText().toString());

            // close the pop with confirm, then mark again: the last bounds come back
            Runs.window(OcrFloatView.class).findViewById(R.id.ocr_float_view_cancel).performClick();
            // The cancel button starts DialogActivity, and its positive button closes the pop and
            // finishes the dialog activity.
            DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, nextActivity()).setup().get();
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ocr_dialog_positive).performClick();
            assertTrue(dialog.isFinishing());
            // Built with no intent, the new ScreenActivity still starts from the last confirmed
            // rectangle.
            ScreenActivity again = Robolectric.buildActivity(ScreenActivity.class).setup().get();
            assertEquals(new Rect(20, 250, 700, 350), ((MarkScreenView) again.findViewById(R.id.ocr_screen_mark_view)).getRect());
        }
    }

    @Test
    public void backingOutShowsTheDetailWindowAgain() {
        new HostPart().answer(new HostPart().open(), true);
        // Shows a placeholder window under the detail tag and hides it, which is the state the
        // mark button leaves behind.
        FloatWindowManager.FloatWindowConfig config = FloatWindowManager.createConfig(RuntimeEnvironment.getApplication());
        config.view = new TextView(RuntimeEnvironment.getApplication());
        config.build().tag = "float_detail_view";
        config.movable = true;
        config.show();
        FloatWindowManager.get("float_detail_view").hide();
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        // Back restores the hidden detail window as well as finishing the activity.
        activity.onBackPressed();
        assertTrue(FloatWindowManager.get("float_detail_view").isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void markRules() {
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        MarkScreenView mark = activity.findViewById(R.id.ocr_screen_mark_view);
        // drawn up and to the left, the edges are put in order on release
        drag(mark, 600, 900, 100, 700);
        // A press at the bottom-right dragged up and to the left ends with left < right and top <
        // bottom.
        assertEquals(new Rect(100, 700, 600, 900), mark.getRect());
        assertTrue((Boolean) ReflectionHelpers.getField(mark, "marked"));
        // a press of 200 px² or less marks nothing
        drag(mark, 10, 10, 20, 30);
        assertFalse((Boolean) ReflectionHelpers.getField(mark, "marked"));
        // the handle is reached within its slop, and resizes rather than moves
        drag(mark, 100, 100, 300, 400);
        // The press lands 35 px right of the corner at (300,400) and still grabs the handle. The
        // right edge moves by the drag distance, 500 − 335 = 165, giving 465, and is not set to
        // the release point.
        drag(mark, 300 + 20 + 15, 400, 500, 400);
        assertEquals(new Rect(100, 100, 465, 400), mark.getRect());
    }
}
