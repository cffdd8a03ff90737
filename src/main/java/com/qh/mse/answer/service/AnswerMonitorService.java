/*
 * A background Service that owns a floating button window, captures the screen on request, runs
 * on-device OCR on the capture, sends the recognised text to a query endpoint and shows the parsed
 * reply in a second floating detail window. A tap on the identify control or a new rectangle from
 * RectListenerRegistry starts a capture, and ScreenCapture answers through onCaptured, whose OCR
 * callback either sends the query or resets the button. The suppressResult flag is shared by the
 * click handlers, the OCR callback and the reply handler, and lets a cancel discard the next
 * result. onCreate registers the listener, a screen receiver and a periodic restart job, and
 * onDestroy removes, unregisters and cancels them again.
 */
package com.qh.mse.answer.service;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import cysalio.AppGlobal;
import cysalio.AppManager;
import cysalio.DisplayUtils;
import cysalio.FloatWindowManager;
import cysalio.HttpHelper;
import cysalio.OcrPredictor;
import cysalio.RectListener;
import cysalio.RectListenerRegistry;
import cysalio.ScreenCapture;
import cysalio.ScreenshotListener;
import cysalio.OcrCallbacks;
import cysalio.OcrRequest;
import cysalio.OcrResult;
import cysalio.ResultAdapter;
import cysalio.ResultCallback;
import cysalio.StringHelper;
import cysalio.ThreadUtils;

import com.qh.mse.answer.R;
import com.qh.mse.answer.activity.KeepAliveActivity;
import com.qh.mse.answer.model.AnswerModel;
import com.qh.mse.answer.view.OcrDetailView;
import com.qh.mse.answer.view.OcrFloatView;
import com.qihoo.browser.Common;
import com.qihoo.browser.account.sdk.AccountSDK;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerMonitorService extends Service implements ScreenshotListener, RectListener {
    /**
     * Set true by cancel, by a shown reply or failure, and by a failed recognition; set false when
     * a capture starts. The OCR callback drops a result and clears the flag when it finds it true,
     * so one set discards only the next result.
     */
    boolean suppressResult;
    /**
     * onCreate schedules and onDestroy cancels the periodic job under this one id, every 15 * 60 *
     * 1000 = 900000 ms, so both calls must use the same value.
     */
    static final int JOB_ID = 10001;
    OcrFloatView floatView;
    /**
     * Read only in onCreate; when false no floating window is built and floatView stays null.
     */
    private boolean floatViewEnabled = true;
    /**
     * Created once in onCreate and released with destroy in onDestroy; onCaptured and its callback
     * read the input size from it.
     */
    OcrPredictor ocrEngine = null;
    /**
     * Acts only on screen-off, by starting KeepAliveActivity; screen-on and user-present are
     * registered but their branches are empty.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Intent keepAliveIntent = new Intent(AnswerMonitorService.this, KeepAliveActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service
                // context, which has no task of its own.
                keepAliveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AnswerMonitorService.this.startActivity(keepAliveIntent);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        if (ocrEngine == null) {
            ocrEngine = new OcrPredictor(AppGlobal.getContext());
        }
        RectListenerRegistry registry = RectListenerRegistry.getInstance();
        // The contains check keeps this service in the registry list at most once when onCreate
        // runs again.
        if (!registry.listeners.contains(this)) {
            registry.listeners.add(this);

        }
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, screenFilter);
        // While the pop shows, this job restarts the service should the system stop it.
        ((JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(JOB_ID,
                new ComponentName(this, AnswerJobService.class)).setPeriodic(15 * 60 * 1000L).build());
        // Any failure while building the floating window is caught and printed, so the rest of the
        // service setup still stands.
        try {
            if (floatViewEnabled) {
                floatView = new OcrFloatView(AppGlobal.getContext());
                // Clears suppressResult before capturing so the coming OCR result is used, shows
                // the loading state, and asks ScreenCapture for a capture with 500L and a null
                // rect; onRectChanged makes the same call with a rect.
                floatView.getIdentifyTv().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        suppressResult = false;
                        Common.getQdas().report("game007");
                        floatView.showLoading();
                        ScreenCapture.getInstance().startCapture(AnswerMonitorService.this, 500L, null);
                    }
                });
                // Setting suppressResult here makes a recognition already under way be dropped
                // when its result arrives, while the button goes back to idle at once.
                floatView.getCancelTv().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        suppressResult = true;
                        Common.getQdas().report("game009");
                        floatView.cancelProgress();
                        floatView.showIdle();
                    }
                });
                FloatWindowManager.FloatWindowConfig config = FloatWindowManager.createConfig(AppGlobal.getContext());
                config.view = floatView;
                config = config.build();
                // Other code finds this window by this tag through FloatWindowManager.get.
                config.tag = "float_view";
                config.focusable = true;
                config.movable = true;
                config.show();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Defers to the Service default, whose result asks the system to recreate the service
        // after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // All teardown steps share one try block, so an exception in one skips the steps after it;
        // super.onDestroy still runs.
        try {
            // The action is the package name plus a fixed suffix, so only receivers that build the
            // same string get it.
            AppGlobal.getContext().sendBroadcast(new Intent(AppGlobal.getContext().getPackageName() + ".plugin.answer.floatchange"));
            unregisterReceiver(screenReceiver);
            ((JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(JOB_ID);
            ScreenCapture.getInstance().stopProjection();
            ScreenCapture.getInstance().releaseVirtualDisplay();
            ocrEngine.destroy();
            RectListenerRegistry registry = RectListenerRegistry.getInstance();
            if (registry.listeners != null && registry.listeners.contains(this)) {
                registry.listeners.remove(this);
            }
            AppGlobal.initialized = false;
        } catch (Throwable t) {
        }
        super.onDestroy();
    }

    @Override
    public final void onCaptured(final Bitmap bmp, final float ratio, final int type) {
        try {
            ocrEngine.predict(bmp, new OcrPredictor.Callback() {
                @Override
                public final void onResult(OcrPredictor.OcrResult result) {
                    // The bitmap is recycled as soon as a result arrives, before any other check,
                    // so nothing later in this callback may use it.
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    // A cancel, a shown reply or an earlier failure set the flag; this result is
                    // discarded and the flag reset so the next capture is handled.
                    if (suppressResult) {
                        suppressResult = false;
                        return;
                    }
                    String text = "";
                    OcrCallbacks.ResultCallback callback;
                    JSONArray textArray = new JSONArray();
                    int imgWidth = 0;
                    int imgHeight = 0;
                    // Result code 0 is the only path that sends a query; any other code goes to
                    // the reset branch at the end.
                    if (result.resultCode == 0) {
                        if (type == 2) {
                            text = StringHelper.removeWhitespace(result.text);
                        } else {
                            // Boxes scoring below 0.5 are skipped. If none is kept, text stays
                            // empty and the image size stays 0 × 0 in the request.
                            if (result.points != null && result.points.size() > 0) {
                                for (int i = 0; i < result.points.size(); i++) {
                                    if (result.points.get(i).getScore() < 0.5) {
                                        continue;
                                    }
                                    // bounding box of the text block
                                    int startX = result.points.get(i).getPoints().get(0).x;
                                    int startY = result.points.get(i).getPoints().get(0).y;
                                    // endX and endY start at 0 while startX and startY start at
                                    // the first point, so the loop ends with the min and max over
                                    // all points; points (10,20), (90,18), (92,40), (12,42) give
                                    // start (10,18) and end (92,42).
                                    int endX = 0;
                                    int endY = 0;
                                    for (int j = 0; j < result.points.get(i).getPoints().size(); j++) {
                                        if (result.points.get(i).getPoints().get(j).x < startX) {
                                            startX = result.points.get(i).getPoints().get(j).x;
                                        }
                                        if (result.points.get(i).getPoints().get(j).y < startY) {
                                            startY = result.points.get(i).getPoints().get(j).y;
                                        }
                                        if (result.points.get(i).getPoints().get(j).x > endX) {
                                            endX = result.points.get(i).getPoints().get(j).x;
                                        }
                                        if (result.points.get(i).getPoints().get(j).y > endY) {
                                            endY = result.points.get(i).getPoints().get(j).y;
                                        }
                                    }
                                    JSONObject singleObject = new JSONObject();
                                    try {
                                        // The size is read again for each box; the values from the
                                        // last kept box are the ones sent in the request.
                                        imgWidth = ocrEngine.getInputWidth();
                                        imgHeight = ocrEngine.getInputHeight();
                                        // box edges as percentages of the input image size
                                        double left = 100 * ((double) startX) / ((double) imgWidth);
                                        double right = 100 * ((double) endX) / ((double) imgWidth);
                                        double top = 100 * ((double) startY) / ((double) imgHeight);
                                        double bottom = 100 * ((double) endY) / ((double) imgHeight);
                                        // Example: startX 54 on an input 540 wide gives left 10.0,
                                        // and endX 271 gives 50.185…, which roundUpTwoDecimals
                                        // turns into 50.19.
                                        singleObject.put("text", StringHelper.removeWhitespace(result.points.get(i).getText()));
                                        singleObject.put("start_x", roundUpTwoDecimals(left));
                                        singleObject.put("start_y", roundUpTwoDecimals(top));
                                        singleObject.put("end_x", roundUpTwoDecimals(right));
                                        singleObject.put("end_y", roundUpTwoDecimals(bottom));
                                        textArray.put(singleObject);
                                        // Reassigned after each kept box, so after the loop text
                                        // holds the serialised array of all kept boxes.
                                        text = textArray.toString();
                                        // Logging happens only in debug builds; it prints pixel
                                        // and percentage edges side by side for checking the
                                        // conversion.
                                        if (Common.debug()) {
                                            Log.d("AnswerMonitorService", "imagesize:" + imgWidth + "X" + imgHeight + "(" + startX + "," + startY + ")->(" + endX + "," + endY + ")" + "(" + left + "," + top + ")->(" + right + "," + bottom + ")");
                                            Log.d("AnswerMonitorService", singleObject.toString());
                                        }
                                    } catch (JSONException e) {
                                        // A box that fails to serialise is left out of textArray;
                                        // boxes added before it stay.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Receives the parsed server reply and its result code; the window work is
                        // posted to the UI thread because it touches views.
                        callback = new OcrCallbacks.ResultCallback() {
                            @Override
                            public final void onResult(final JSONObject jsonObject, final int rc) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // A reply replaces any detail window still open. Once the
                                        // pop was closed, it is dropped.
                                        if (FloatWindowManager.get("float_view") != null) {
                                            // Setting the flag here drops any OCR result that
                                            // arrives after this reply is shown, until the next
                                            // capture clears it.
                                            suppressResult = true;
                                            floatView.showIdle();
                                            floatView.cancelProgress();
                                            // The button window is shown again and the old detail
                                            // window removed before the new one is built, so the
                                            // new one replaces it under the same tag.
                                            FloatWindowManager.get("float_view").show();
                                            FloatWindowManager.remove("float_detail_view");
                                            OcrDetailView detailView = new OcrDetailView(AppGlobal.getContext());
                                            // On failure an empty model is shown, which reads as
                                            // "识别失败，请重新识题".
                                            AnswerModel model = new AnswerModel();
                                            if (rc == OcrResult.Code.FAILURE) {
                                                Common.getQdas().report("game010");
                                            } else {
                                                // Only a non-failure reply is parsed; its errno,
                                                // errmsg and answer fields fill the model shown.
                                                model = AnswerModel.createFromJsonString(jsonObject);
                                            }
                                            detailView.setData(model);
                                            FloatWindowManager.FloatWindowConfig config = FloatWindowManager.createConfig(AppGlobal.getContext());
                                            config.view = detailView;
                                            config = config.build();
                                            config.tag = "float_detail_view";
                                            config.focusable = true;
                                            config.movable = true;
                                            config.show();
                                            // The detail window sits below the button at the
                                            // button's Y plus float_view_margin_top. A draggable
                                            // button puts the detail at X 0 and lets it be
                                            // dragged; otherwise it is pinned at screen width
                                            // minus float_detail_view_width, so a 1080 px screen
                                            // and a 300 px width give X 780.
                                            if (FloatWindowManager.get("float_view") != null && FloatWindowManager.get("float_detail_view") != null) {
                                                if (FloatWindowManager.get("float_view").isDraggable()) {
                                                    FloatWindowManager.get("float_detail_view").setDraggable(true);
                                                    FloatWindowManager.get("float_detail_view").setX(0);
                                                } else {
                                                    FloatWindowManager.get("float_detail_view").setDraggable(false);
                                                    FloatWindowManager.get("float_detail_view")
                                                            .setX((int) (DisplayUtils.getScreenWidth(AppGlobal.getContext()) - AppGlobal.getContext()
                                                                    .getResources().getDimension(R.dimen.float_detail_view_width)));
                                                }
                                                FloatWindowManager.get("float_detail_view")
                                                        .setY((int) (FloatWindowManager.get("float_view").getY() + AppGlobal.getContext()
                                                                .getResources().getDimension(R.dimen.float_view_margin_top)));
                                            }
                                        }
                                    }
                                });
                            }
                        };

                        // The request takes text, the capture ratio, the last image size read and
                        // the capture type.
                        OcrRequest request = new OcrRequest(text, ratio, imgWidth, imgHeight, type);
                        Map<String, String> headers = Common.getServerParameters().getHeaders();
                        // With no account info the Cookie header is sent as an empty string.
                        headers.put("Cookie",
                                AccountSDK.getAccountInfo() == null ? ""
                                : "Q=" + AccountSDK.getAccountInfo().mQ + "; T=" + AccountSDK.getAccountInfo().mT);
                        AppManager appManager = AppManager.getInstance();
                        // The answer.query.url system property, when set, replaces the built-in
                        // default endpoint.
                        String url = System.getProperty("answer.query.url", "https://gw.quiz-api.example/rok/query");
                        Map<String, String> params = new HashMap<>();
                        params.put("query", request.query);
                        params.put("ratio", String.valueOf(request.ratio));
                        params.put("image_w", String.valueOf(request.imageWidth));
                        params.put("image_h", String.valueOf(request.imageHeight));
                        // Only type 2 adds type=question; other types send no type parameter.
                        if (request.type == 2) {
                            params.put("type", "question");
                        }
                        // callback is wrapped in ResultAdapter with the request and then in
                        // ResultCallback with appManager, which HttpHelper.request receives.
                        ResultAdapter listener = new ResultAdapter(callback, request);
                        HttpHelper.request(url, headers, params, new ResultCallback(appManager, listener));
                    } else {
                        // On a failed recognition no query is sent; the button reset is posted to
                        // the UI thread because it touches views.
                        suppressResult = true;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                floatView.showIdle();
                                floatView.cancelProgress();
                            }
                        });
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    @Override
    public final void onFailure() {
        // Shows the detail window with an empty AnswerModel: errno 0 and every string null. As
        // with a search reply, it replaces an open detail window, and nothing happens once the
        // pop was closed.
        if (FloatWindowManager.get("float_view") != null) {
            suppressResult = true;
            floatView.showIdle();
            floatView.cancelProgress();
            FloatWindowManager.get("float_view").show();
            FloatWindowManager.remove("float_detail_view");
            {
                OcrDetailView detailView = new OcrDetailView(AppGlobal.getContext());
                detailView.setData(new AnswerModel());
                FloatWindowManager.FloatWindowConfig config = FloatWindowManager.createConfig(AppGlobal.getContext());
                config.view = detailView;
                config = config.build();
                config.tag = "float_detail_view";
                config.focusable = true;
                config.movable = true;
                config.show();
            }
            // Placement follows the same rule as the reply handler: draggable button gives X 0,
            // otherwise the right edge, and Y is the button's Y plus the top margin.
            if (FloatWindowManager.get("float_view") != null && FloatWindowManager.get("float_detail_view") != null) {
                if (FloatWindowManager.get("float_view").isDraggable()) {
                    FloatWindowManager.get("float_detail_view").setDraggable(true);
                    FloatWindowManager.get("float_detail_view").setX(0);
                } else {
                    FloatWindowManager.get("float_detail_view").setDraggable(false);
                    FloatWindowManager.get("float_detail_view")
                            .setX((int) (DisplayUtils.getScreenWidth(AppGlobal.getContext()) - AppGlobal.getContext()
                                    .getResources().getDimension(R.dimen.float_detail_view_width)));

                }
                FloatWindowManager.get("float_detail_view")
                        .setY((int) (FloatWindowManager.get("float_view").getY() + AppGlobal.getContext()
                                .getResources().getDimension(R.dimen.float_view_margin_top)));

            }
        }

    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so rounding UP at scale 2 moves any
     * nonzero third decimal away from zero: 12.341 gives 12.35, -12.341 gives -12.35 and 12.5
     * stays 12.5, while 0.1, stored slightly above 0.1, gives 0.11. NaN or infinite input throws
     * NumberFormatException.
     */
    public static double roundUpTwoDecimals(double d) {
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(2, RoundingMode.UP);
        return bd.doubleValue();

    }


    @Override
    public final void onRectChanged(Rect rect) {
        suppressResult = false;
        floatView.showLoading();
        ScreenCapture.getInstance().startCapture(this, 500L, rect);
    }

    @Override
    public final void onPermissionNeeded() {
        // Only resets the button to idle; this handler is the one that checks floatView for null
        // first.
        if (floatView != null) {
            floatView.showIdle();
            floatView.cancelProgress();
        }
    }

}
