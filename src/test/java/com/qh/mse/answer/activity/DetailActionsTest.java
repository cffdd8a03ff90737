/*
 * Runs actions of the answer plug-in's windows under Robolectric: the detail window's search
 * button, the float view's close dialog, and the links to the host's update and invite pages. Each
 * test clears static state, then opens a host part and gets the answer service from it. showDetail
 * queries a local QuizServer through HttpHelper, builds a detail view from the JSON reply and
 * shows it as a float window. Started intents are read back from the shadow application and fed to
 * DialogActivity to carry each flow on.
 */
package com.qh.mse.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;

import com.qh.mse.answer.R;
import com.qh.mse.answer.Runs;
import com.qh.mse.answer.model.AnswerModel;
import com.qh.mse.answer.service.AnswerMonitorService;
import com.qh.mse.answer.view.OcrDetailView;
import com.qh.mse.answer.view.OcrFloatView;
import com.qihoo.browser.Common;
import com.qihoo.browser.HostPart;

import cysalio.FloatWindowManager;
import cysalio.HttpHelper;
import cysalio.Response;
import cysalio.WebPopupWindow;

import device.ScreenDevice;
import quiz.QuizServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A 360x640 dp xhdpi screen, with ScreenDevice shadows replacing the projection manager,
 * projection, display and frame classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ScreenDevice.ProjectionManagerShadow.class,
        ScreenDevice.ProjectionShadow.class, ScreenDevice.DisplayShadow.class, ScreenDevice.FrameShadow.class})
public class DetailActionsTest {
    private HostPart host;
    private AnswerMonitorService service;
    // Set by showDetail and closed after each test; it stays null in tests that never query.
    private QuizServer server;

    @Before
    public void setUp() {
        // Runs first, so windows and listeners left by an earlier test in this process do not
        // carry over.
        Runs.reset();
        host = new HostPart();
        service = host.answer(host.open(), true);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.close();
        }
    }

    private static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    /** A detail window, as the service shows it, from the quiz stand-in's reply to this query. */
    private OcrDetailView showDetail(String query, String... serverOptions) throws Exception {
        // The options go straight to the server, such as "--quota", "0" below.
        server = new QuizServer(serverOptions);
        Map<String, String> params = new HashMap<>();
        params.put("query", query);
        params.put("type", "question");
        // Capacity one carries the single reply from HttpHelper's worker thread to this test
        // thread.
        final BlockingQueue<Response> replies = new ArrayBlockingQueue<>(1);
        HttpHelper.request(System.getProperty("answer.query.url"), Common.getServerParameters().getHeaders(), params, replies::add);
        // After 20 s with no reply this returns null, and the next line throws
        // NullPointerException, failing the test.
        Response reply = replies.poll(20, TimeUnit.SECONDS);
        OcrDetailView detail = new OcrDetailView(app());
        detail.setData(AnswerModel.createFromJsonString(reply.getJson()));
        FloatWindowManager.FloatWindowConfig config = FloatWindowManager.createConfig(app());
        config.view = detail;
        config = config.build();
        // Tag and movability are set on the object that build returned; the tag is what
        // FloatWindowManager.get looks up.
        config.tag = "float_detail_view";
        config.movable = true;
        config.show();
        return detail;
    }

    private static Intent nextActivity() {
        // Each call removes the intent it returns, and it gives null once none is left.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void searchOpensTheWebPopupAndBackClosesIt() throws Exception {
        // The expected dialog_query is the query with a full-width question mark added.
        showDetail("中国的首都是哪座城市").findViewById(R.id.ocr_detail_view_baidu_btn).performClick();
        Intent intent = nextActivity();
        assertEquals("dialog_baidu", intent.getStringExtra("dialog_type"));
        assertEquals("中国的首都是哪座城市？", intent.getStringExtra("dialog_query"));
        ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class, intent).setup();
        // Focus is given to the activity before the latest popup window is read.
        controller.windowFocusChanged(true);
        WebPopupWindow popup = (WebPopupWindow) shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Once the popup shows, the detail window is no longer registered.
        assertNull(FloatWindowManager.get("float_detail_view"));
        assertEquals("https://www.baidu.com/s?wd=%E4%B8%AD%E5%9B%BD%E7%9A%84%E9%A6%96%E9%83%BD%E6%98%AF%E5%93%AA%E5%BA%A7%E5%9F%8E%E5%B8%82%EF%BC%9F",
                shadowOf(popup.webView).getLastLoadedUrl());

        // Two history entries make the first back press navigate the web view instead of closing
        // the popup.
        shadowOf(popup.webView).pushEntryToHistory("https://result.example/1");
        shadowOf(popup.webView).pushEntryToHistory("https://result.example/2");
        popup.getContentView().findViewById(R.id.ocr_baidu_go_back).performClick();
        assertTrue(popup.isShowing());
        assertEquals(1, shadowOf(popup.webView).getGoBackInvocations());
        // With no history left, the second press closes the popup, shows float_view again and
        // finishes the activity.
        shadowOf(popup.webView).setCanGoBack(false);
        popup.getContentView().findViewById(R.id.ocr_baidu_go_back).performClick();
        assertFalse(popup.isShowing());
        assertTrue(FloatWindowManager.get("float_view").isShowing());
        assertTrue(controller.get().isFinishing());
    }

    private Dialog openCloseDialog() {
        // The cancel button asks for confirmation through DialogActivity, and building that
        // activity shows the dialog returned here.
        Runs.window(OcrFloatView.class).findViewById(R.id.ocr_float_view_cancel).performClick();
        Intent intent = nextActivity();
        assertEquals("dialog_cancel", intent.getStringExtra("dialog_type"));
        Robolectric.buildActivity(DialogActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void closeConfirmedRemovesTheWindowsAndStopsTheService() {
        openCloseDialog().findViewById(R.id.ocr_dialog_positive).performClick();
        // Confirming removes float_view and requests that AnswerMonitorService stop.
        assertNull(FloatWindowManager.get("float_view"));
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(AnswerMonitorService.class.getName(), stopped.getComponent().getClassName());
        // The shadow only records a stop, so destroy is called by hand to run the service's
        // teardown and its broadcast.
        host.service.destroy();
        // The last broadcast must be the package-prefixed floatchange action.
        assertEquals(app().getPackageName() + ".plugin.answer.floatchange",
                shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1).getAction());
        assertFalse(host.api.isAnswerPopShowing());
    }

    @Test
    public void closeCancelledKeepsEverything() {
        Dialog dialog = openCloseDialog();
        // Cancelling only dismisses the dialog, so float_view stays, no stop is recorded and the
        // host still reports the pop as showing.
        dialog.findViewById(R.id.ocr_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(FloatWindowManager.get("float_view"));
        assertNull(shadowOf(app()).getNextStoppedService());
        assertTrue(host.api.isAnswerPopShowing());
    }

    @Test
    public void hostLinksStartTheHostsPages() throws Exception {
        // With "--min-version" "99", the detail view offers the version-low link that is clicked
        // here.
        showDetail("中国的首都", "--min-version", "99").findViewById(R.id.ocr_detail_view_version_low).performClick();
        Intent update = nextActivity();
        assertEquals("answer_to_check_update", update.getAction());
        assertEquals("com.qihoo.browser.BrowserActivity", update.getComponent().getClassName());
        assertEquals("solrador", update.getStringExtra("plg"));
        assertEquals("com.qh.mse.home.RokHomeView", update.getStringExtra("data"));
        // The flags must be exactly NEW_TASK together with CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, update.getFlags());
        // Closed here because the next showDetail replaces server, and tearDown closes only the
        // last one.
        server.close();

        // With "--quota" "0", the no-times link is clicked and must start the host's invite page.
        showDetail("中国的首都", "--quota", "0").findViewById(R.id.ocr_detail_view_no_times).performClick();
        Intent invite = nextActivity();
        assertEquals("answer_invite", invite.getAction());
        assertEquals("com.qihoo.browser.homepage.dynamic.preview.HomePreviewActivity", invite.getComponent().getClassName());
    }
}
