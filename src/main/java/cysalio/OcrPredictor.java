/*
 * Runs OCR on one dedicated HandlerThread so the engine is only opened, used and closed on that
 * thread, in the order messages arrive. The constructor starts the thread and queues message 0 to
 * open the engine. predict, called from the main thread, queues message 1 with a Request; the
 * worker runs the engine, fills an OcrResult, joins its texts and calls the callback. destroy
 * queues message 2 to close the engine and asks the shared main-thread handler to poll the state
 * until it can quit the worker thread.
 */
package cysalio;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs OCR prediction on a worker thread. 最外层包装
 */
public class OcrPredictor {
    private static final String TAG = "OcrPredictor";
    /**
     * Shared by every OcrPredictor instance; it is created by the first constructor call and
     * reused afterwards.
     */
    private static Handler mainHandler = null;
    /**
     * Lifecycle values: 0 accepts requests, 1 means destroy was called, 2 means the worker has
     * closed the engine, and 3 means the worker thread has been told to quit.
     */
    private final AtomicInteger state = new AtomicInteger(0);
    private Handler workerHandler = null;
    private HandlerThread workerThread = null;
    /**
     * Created and used on the worker thread. getInputWidth and getInputHeight read it from the
     * caller's thread and return 0 until message 0 has created it.
     */
    private OcrEngine predictor = null;
    private Context context = null;

    /**
     * Instantiates a new predictor.
     *
     * @param context context
     */
    public OcrPredictor(Context context) {
        this.context = context;
        if (mainHandler == null) {
            mainHandler = new MainHandler(Looper.getMainLooper());
        }
        workerThread = new HandlerThread("OCRPredictor Worker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 is queued in the constructor before any predict can be queued, so the
                // open attempt always runs first. If open fails, the failure is swallowed, and
                // later requests get resultCode -1 through isReady.
                if (msg.what == 0) {
                    try {
                        if (predictor == null) {
                            predictor = new OcrEngine();
                        }
                        predictor.open(context);
                    } catch (Throwable e) {
                        // ignored
                    }
                } else if (msg.what == 1) {
                    OcrResult result = new OcrResult();
                    Request request = (Request) msg.obj;
                    result.bitmap = request.bitmap;
                    // This is set before prediction so a failing run still reports the time spent.
                    // It is set again after prediction, so the final value covers the queue wait
                    // plus the prediction itself.
                    result.costTime = System.currentTimeMillis() - request.startTime;
                    try {
                        // resultCode stays 0 on success. It is -1 if the engine is missing or not
                        // ready, and -2 if prediction threw.
                        if (predictor != null && predictor.isReady()) {
                            predictor.predict(request.bitmap);
                            result.points = predictor.getBoxes();
                            // On success, points is never null, though it may be empty. On either
                            // failure code it stays null, so text stays "".
                            if (result.points == null) {
                                result.points = new ArrayList<>();
                            }

                        } else {
                            result.resultCode = -1;
                        }
                    } catch (Throwable e) {
                        result.resultCode = -2;
                    }
                    try {
                        result.costTime = System.currentTimeMillis() - request.startTime;
                        if (result.points != null) {
                            final StringBuilder stringBuilder = new StringBuilder();
                            // Joins the non-empty texts with newlines and skips null or empty
                            // ones; boxes with "A", "", "B" give "A\nB".
                            for (OcrBox point : result.points) {
                                final String content = point.text;
                                if (!TextUtils.isEmpty(content)) {
                                    if (stringBuilder.length() != 0) {
                                        stringBuilder.append("\n");
                                    }
                                    stringBuilder.append(content);
                                }
                            }
                            if (stringBuilder.length() > 0) {
                                result.text = stringBuilder.toString();
                            }
                        }
                        // The callback runs on the worker thread, not the main thread. reset is in
                        // the same try block, so it is skipped if onResult throws.
                        request.callback.onResult(result);
                        predictor.reset();
                    } catch (Throwable te) {
                        // ignored
                    }
                } else if (msg.what == 2) {
                    try {
                        if (predictor != null) {
                            predictor.close();
                        }
                    } catch (Throwable e) {
                        // ignored
                    }
                    // Setting state 2 only after close lets MainHandler quit the thread without
                    // racing the engine shutdown.
                    state.set(2);
                }
            }
        };
        workerHandler.sendEmptyMessage(0);
    }

    /**
     * Gets the input width.
     *
     * @return the input width
     */
    public final int getInputWidth() {
        if (predictor != null) {
            return predictor.getInputWidth();
        }
        return 0;
    }

    /**
     * Predict.
     *
     * @param bitmap   the bitmap
     * @param callback the callback
     * @throws TimeoutException the timeout exception
     */
    public final void predict(Bitmap bitmap, Callback callback) throws TimeoutException {
        // TimeoutException is thrown here to signal misuse, not an elapsed wait. Requests must
        // start on the main thread.
        if (Looper.getMainLooper() != Looper.myLooper())//Must call in main
        {
            throw new TimeoutException("Must Call In Main Thread");
        }
        // Any state other than 0 rejects the request, so nothing new is queued once destroy has
        // been called.
        if (state.get() != 0) {
            throw new TimeoutException("Object Is Destroying");
        }
        Request request = new Request();
        request.bitmap = bitmap;
        request.callback = callback;
        request.startTime = System.currentTimeMillis();
        Message msg = workerHandler.obtainMessage(1);
        msg.obj = request;
        workerHandler.sendMessage(msg);
    }

    /**
     * Closes the engine on the worker thread; MainHandler then stops that thread. Later predict
     * calls throw.
     */
    public final void destroy() {
        // Set first so new predict calls are refused at once. Requests already queued before
        // message 2 still run, because the worker handles messages in order.
        state.set(1);
        workerHandler.sendEmptyMessage(2);
        // MainHandler checks the state later. If the worker has not yet reached message 2, it
        // keeps rescheduling itself until it has.
        Message msg = mainHandler.obtainMessage(0);
        msg.obj = this;
        mainHandler.sendMessage(msg);
    }

    /**
     * Gets the input height.
     *
     * @return the input height
     */
    public final int getInputHeight() {
        if (predictor != null) {
            return predictor.getInputHeight();
        }
        return 0;
    }

    /**
     * Callback.
     */
    public interface Callback {
        /**
         * On result.
         *
         * @param result result
         */
        void onResult(OcrResult result);
    }

    static final class MainHandler extends Handler {

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(final Message msg) {
            // In state 2 this moves to 3 and quits the worker. In state 1 it retries after 5000
            // ms. Any other state ends polling.
            if (msg.what == 0) {//Destroy
                OcrPredictor predictor = (OcrPredictor) msg.obj;
                int s = predictor.state.get();
                if (s == 2) {//destroying
                    predictor.state.set(3);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // quitSafely lets already-due messages finish first, while quit on older
                        // API levels drops all pending messages.
                        predictor.workerThread.quitSafely();
                    } else {
                        predictor.workerThread.quit();
                    }
                } else if (s == 1) {
                    Message next = mainHandler.obtainMessage(0);
                    next.obj = msg.obj;
                    next.arg2 = msg.arg2 + 1;
                    mainHandler.sendMessageDelayed(next, 1000 * 5);
                }
            }
        }
    }

    /**
     * Carries one predict call to the worker; startTime is the wall-clock time at which predict
     * queued it.
     */
    static final class Request {
        public Bitmap bitmap = null;
        public Callback callback = null;
        public long startTime = 0;
    }

    /**
     * Result of predicting
     */
    public static final class OcrResult {
        /**
         * 原图
         */
        public Bitmap bitmap = null;
        /**
         * 耗时
         */
        public long costTime = 0;
        /**
         * 结果码
         */
        public int resultCode = 0;
        /**
         * 结果
         */
        public List<OcrBox> points = null;
        /**
         * 文字总和
         */
        public String text = "";
    }
}
