/*
 * End-to-end tests of identify: clicking the float button captures the screen set through
 * ScreenDevice and queries a local QuizServer, and OcrDetailView shows the answer or an error.
 * Each test starts signed out, with the quiz screenshot and a consented service. It then picks
 * server options to steer the reply: normal bank, empty bank, raised minimum version, zero quota,
 * blank screen or unreachable URL. server.requests logs each query with its params, headers and
 * the errno returned, and the tests read that log. The last two tests drive OcrDetailView and
 * ResultAdapter directly, without a server.
 */
package com.qh.mse.answer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.qh.mse.answer.R;
import com.qh.mse.answer.Runs;
import com.qh.mse.answer.activity.DialogActivity;
import com.qh.mse.answer.model.AnswerModel;
import com.qh.mse.answer.view.OcrDetailView;
import com.qihoo.browser.HostPart;
import com.qihoo.browser.account.AccountPlugin;
import com.qihoo.browser.account.api.model.AccountInfo;

import cysalio.FloatWindowManager;
import cysalio.OcrCallbacks;
import cysalio.OcrResult;
import cysalio.ResultAdapter;

import device.ScreenDevice;
import quiz.QuizServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ScreenDevice.ProjectionManagerShadow.class,
        ScreenDevice.ProjectionShadow.class, ScreenDevice.DisplayShadow.class, ScreenDevice.FrameShadow.class})
public class IdentifyTest {
    private AnswerMonitorService service;
    private AccountPlugin account;
    // Set by each test that needs a server and closed in tearDown; it stays null in tests that run
    // without one.
    private QuizServer server;

    @Before
    public void setUp() {
        Runs.reset();
        ScreenDevice.setScreen(Runs.quizScreen());
        account = AccountPlugin.serve();
        // signIn(null, null) leaves the account signed out, so queries carry no cookie unless a
        // test signs in.
        account.signIn(null, null);
        HostPart host = new HostPart();
        service = host.answer(host.open(), true);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.close();
        }
    }

    // Waits up to 60 s for the detail window. A previous detail window must be removed first, or
    // the wait passes at once on the old one.
    private OcrDetailView identify() {
        service.floatView.getIdentifyTv().performClick();
        assertTrue(HostPart.idleUntil(() -> FloatWindowManager.get("float_detail_view") != null, 60000));
        return Runs.window(OcrDetailView.class);
    }

    // Returns null for a hidden view, so assertNull means not shown and assertNotNull means shown,
    // whatever the text is.
    private static String text(View view, int id) {
        TextView textView = view.findViewById(id);
        return textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : null;
    }

    @Test
    public void identifyShowsTheBanksAnswer() throws Exception {
        server = new QuizServer();
        AccountInfo info = new AccountInfo();
        info.mQ = "q1";
        info.mT = "t1";
        // The Q and T values of this sign-in come back as the Cookie header checked below.
        account.signIn(info, "qq");
        OcrDetailView detail = identify();
        assertEquals("中国的首都是哪座城市？", text(detail, R.id.ocr_detail_view_question));
        assertEquals("北京", text(detail, R.id.ocr_detail_view_question_answer));
        assertNotNull(text(detail, R.id.ocr_detail_view_baidu_btn));
        // On a bank match the mark-screen link stays hidden; the no-answer and error cases below
        // show it.
        assertNull(text(detail, R.id.ocr_detail_view_mark_screen));
        assertEquals(View.VISIBLE, service.floatView.getIdentifyTv().getVisibility());

        JSONObject request = server.requests.get(0);
        // query holds a JSON array of text blocks; each block's x values must lie within 0 to 100
        // (0.01 allows for rounding), and its start_y must be above its end_y.
        JSONArray blocks = new JSONArray(request.getJSONObject("params").getString("query"));
        assertTrue(blocks.length() >= 4);
        for (int i = 0; i < blocks.length(); i++) {
            JSONObject block = blocks.getJSONObject(i);
            assertTrue(block.getDouble("start_x") >= 0 && block.getDouble("end_x") <= 100.01);
            assertTrue(block.getDouble("start_y") < block.getDouble("end_y"));
        }
        assertEquals("512", request.getJSONObject("params").getString("image_w"));
        JSONObject headers = request.getJSONObject("headers");
        assertEquals("Q=q1; T=t1", headers.getString("Cookie"));
        assertEquals("10.1.0", headers.getString("shouji-cm-z8M4"));
        // the detail window sits on the float button's side, the right one
        assertEquals(false, FloatWindowManager.get("float_detail_view").isDraggable());
    }

    @Test
    public void cancelDropsTheLateResult() throws Exception {
        server = new QuizServer();
        service.floatView.getIdentifyTv().performClick();
        // After 4 s the loading progress has finished, so cancel accepts the click.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(service.floatView.getCancelTv().isClickable());
        service.floatView.getCancelTv().performClick();
        // With a condition that is never true, idleUntil runs the looper for the full 6 s, which
        // gives a late result time to arrive. No window may appear, and no query may have reached
        // the server.
        HostPart.idleUntil(() -> false, 6000);
        assertNull(FloatWindowManager.get("float_detail_view"));
        assertTrue(server.requests.isEmpty());
        assertEquals(View.VISIBLE, service.floatView.getIdentifyTv().getVisibility());
    }

    @Test
    public void closingThePopDuringAQueryShowsNothingLater() throws Exception {
        server = new QuizServer();
        service.floatView.getIdentifyTv().performClick();
        // ocr_float_view_cancel is the close control, not the progress cancel; it opens a
        // DialogActivity whose positive button closes the pop.
        service.floatView.findViewById(R.id.ocr_float_view_cancel).performClick();
        Robolectric.buildActivity(DialogActivity.class, shadowOf(service.getApplication()).getNextStartedActivity()).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.ocr_dialog_positive).performClick();
        // The query already started still reaches the server; the 2 s idle after it lets the reply
        // land, and that reply must not open a window.
        assertTrue(HostPart.idleUntil(() -> !server.requests.isEmpty(), 60000));
        HostPart.idleUntil(() -> false, 2000);
        assertNull(FloatWindowManager.get("float_detail_view"));
    }

    @Test
    public void reIdentifyCapturesAgain() throws Exception {
        server = new QuizServer();
        OcrDetailView first = identify();
        // Re-identify removes the current window at once and shows the button; the new capture
        // then sends a second request and opens a fresh window.
        first.findViewById(R.id.ocr_detail_view_re_identify_btn).performClick();
        assertNull(FloatWindowManager.get("float_detail_view"));
        assertTrue(FloatWindowManager.get("float_view").isShowing());
        assertTrue(HostPart.idleUntil(() -> FloatWindowManager.get("float_detail_view") != null, 60000));
        assertEquals(2, server.requests.size());
        assertEquals("北京", text(Runs.window(OcrDetailView.class), R.id.ocr_detail_view_question_answer));
    }

    @Test
    public void unmatchedTextShowsParseOnly() throws Exception {
        // An empty bank file makes every lookup miss, so the recognised text is shown as the
        // question with the no-answer text, and both links stay visible.
        File bank = File.createTempFile("bank", ".json");
        Files.write(bank.toPath(), "[]".getBytes());
        server = new QuizServer("--bank", bank.getPath());
        OcrDetailView detail = identify();
        assertTrue(text(detail, R.id.ocr_detail_view_question).contains("北京"));
        assertEquals("暂无答案", text(detail, R.id.ocr_detail_view_question_answer));
        assertNotNull(text(detail, R.id.ocr_detail_view_baidu_btn));
        assertNotNull(text(detail, R.id.ocr_detail_view_mark_screen));
    }

    @Test
    public void oldHostVersionShowsTheVersionLink() throws Exception {
        // With a minimum version above the host's, only the version-low link shows, not the
        // no-times one.
        server = new QuizServer("--min-version", "99.0");
        OcrDetailView detail = identify();
        assertEquals("浏览器版本过低，请升级后使用", text(detail, R.id.ocr_detail_view_identify_error));
        assertNotNull(text(detail, R.id.ocr_detail_view_version_low));
        assertNull(text(detail, R.id.ocr_detail_view_no_times));
    }

    @Test
    public void usedUpQuotaShowsTheNoTimesLink() throws Exception {
        // With zero quota the logged errno is 6622, and the Cookie header is empty because setUp
        // left the account signed out.
        server = new QuizServer("--quota", "0");
        OcrDetailView detail = identify();
        assertEquals(6622, server.requests.get(0).getInt("errno"));
        assertEquals("", server.requests.get(0).getJSONObject("headers").optString("Cookie"));
        assertEquals("今日识题次数已用完", text(detail, R.id.ocr_detail_view_identify_error));
        assertNotNull(text(detail, R.id.ocr_detail_view_no_times));
        assertNull(text(detail, R.id.ocr_detail_view_version_low));
    }

    @Test
    public void blankScreenShowsNothingRecognised() throws Exception {
        server = new QuizServer();
        // A plain white 720 × 1280 bitmap has no text; the server logs errno 1000, and the view
        // offers re-identify and mark-screen.
        android.graphics.Bitmap blank = android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888);
        blank.eraseColor(android.graphics.Color.WHITE);
        ScreenDevice.setScreen(blank);
        OcrDetailView detail = identify();
        assertEquals(1000, server.requests.get(0).getInt("errno"));
        assertEquals("未识别到题目", text(detail, R.id.ocr_detail_view_identify_error));
        assertNotNull(text(detail, R.id.ocr_detail_view_re_identify_btn));
        assertNotNull(text(detail, R.id.ocr_detail_view_mark_screen));
    }

    @Test
    public void unreachableServerOrFailedCaptureShowIdentifyFailed() {
        // The query URL points at port 1 on loopback, so the request fails without any reply.
        System.setProperty("answer.query.url", "http://127.0.0.1:1/rok/query");
        assertEquals("识别失败，请重新识题", text(identify(), R.id.ocr_detail_view_identify_error));
        // The first window is removed so the second identify waits for a new one; with a null
        // screen the capture itself fails, and both failures show the same message.
        FloatWindowManager.remove("float_detail_view");
        ScreenDevice.setScreen(null);
        assertEquals("识别失败，请重新识题", text(identify(), R.id.ocr_detail_view_identify_error));
    }

    @Test
    public void errorReplyWithoutDataShowsItsError() throws Exception {
        // A reply with errno and errmsg but no data still shows errmsg and the no-times link.
        OcrDetailView detail = new OcrDetailView(service);
        detail.setData(AnswerModel.createFromJsonString(new JSONObject("{\"errno\":6622,\"errmsg\":\"今日识题次数已用完\"}")));
        assertEquals("今日识题次数已用完", text(detail, R.id.ocr_detail_view_identify_error));
        assertNotNull(text(detail, R.id.ocr_detail_view_no_times));
    }

    @Test
    public void negativeErrnoIsAFailure() throws Exception {
        final int[] code = {-1};
        // The callback stores the result code; a negative errno gives FAILURE even when a data
        // object is present, and 0 gives SUCCESS.
        OcrCallbacks.ResultCallback callback = (json, rc) -> code[0] = rc;
        new ResultAdapter(callback, null).onSuccess(new JSONObject("{\"errno\":-3,\"data\":{}}"));
        assertEquals(OcrResult.Code.FAILURE, code[0]);
        new ResultAdapter(callback, null).onSuccess(new JSONObject("{\"errno\":0,\"data\":{}}"));
        assertEquals(OcrResult.Code.SUCCESS, code[0]);
    }
}
