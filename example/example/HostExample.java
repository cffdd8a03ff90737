/*
 * Drives the host side of the plug-in end to end under Robolectric. It starts a local quiz server
 * and the account service, then installs a stub screen image. The host opens the pop and answers
 * it. The test then searches the shadow window manager's views for the identify button, clicks it
 * and waits until the detail float window is registered. Each stage is printed rather than
 * asserted, so the output shows what the screen held at each point.
 */
package example;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.qh.mse.answer.R;
import com.qihoo.browser.HostPart;
import com.qihoo.browser.account.AccountPlugin;

import cysalio.FloatWindowManager;

import device.ScreenDevice;
import quiz.QuizServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

/**
 * Plays the host once: opens the pop (the system grants the screen-capture consent), shows what
 * is on screen, then taps 识题 over the quiz screen and shows the answer window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ScreenDevice.ProjectionManagerShadow.class,
        ScreenDevice.ProjectionShadow.class, ScreenDevice.DisplayShadow.class, ScreenDevice.FrameShadow.class})
public class HostExample {
    // Collects, depth first, the text of every visible TextView under view as [text] pieces. A
    // view that is not VISIBLE adds nothing and neither does its subtree, so hidden parts of a
    // window are left out. A TextView, including any subclass, ends the descent at once.
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "]";
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof test sits in the loop condition so that a plain View runs zero iterations
        // and returns an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    // Prints one line for each view the shadowed window manager holds, giving its class's simple
    // name and its collected texts.
    private static void printScreen() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            System.out.println("  window " + window.getClass().getSimpleName() + ": " + texts(window));
        }
    }

    @Test
    public void openThenIdentify() throws Exception {
        // try-with-resources closes the quiz server when the test ends, even after an exception.
        try (QuizServer server = new QuizServer()) {
            AccountPlugin.serve();
            // Recognition then works on this fixed picture instead of a real capture.
            ScreenDevice.setScreen(BitmapFactory.decodeFile(new File(QuizServer.STUBS, "quiz_screen.png").getPath()));
            HostPart host = new HostPart();
            System.out.println("isAnswerPopShowing: " + host.api.isAnswerPopShowing());
            // The pop returned by open() is answered in the same step. The isAnswerPopShowing
            // prints on either side of this step bracket it.
            host.answer(host.open(), true);
            System.out.println("on screen:");
            printScreen();
            System.out.println("isAnswerPopShowing: " + host.api.isAnswerPopShowing());

            System.out.println("tap 识题");
            View identify = null;
            WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
            // Every window is checked for the identify button; if several hold it, the last one
            // found is kept.
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
                if (window.findViewById(R.id.ocr_float_view_identify) != null) {
                    identify = window.findViewById(R.id.ocr_float_view_identify);
                }
            }
            identify.performClick();
            // Polls, with a limit of 60000 passed to idleUntil, until a window is registered under
            // the detail tag.
            HostPart.idleUntil(() -> FloatWindowManager.get("float_detail_view") != null, 60000);
            // The first request the quiz server received is taken as the query, and only its
            // params object is printed.
            System.out.println("query sent: " + server.requests.get(0).getJSONObject("params"));
            System.out.println("on screen:");
            printScreen();
        }
    }
}
