package cysalio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;

import com.qh.mse.answer.ocr.OCRPredictorNative;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads the native library and runs detection.
 */
class NativeOcrPredictor extends OCRPredictorNative {
    protected static final String TAG = "NativeOcrPredictor";
    /**
     * 0 means not tried, 1 loading, 2 failed and 3 loaded. It is shared by all instances, and a
     * failure is never retried.
     */
    private static final AtomicInteger loadState = new AtomicInteger(0);
    protected static final String libDir = "lib" + File.separator + "armeabi-v7a";
    private static ProcessLocker loaderLock = new ProcessLocker("ocr.OCRPredictor.locker");
    long handle = 0;
    private Config config = null;
    private String[] libNames = new String[]{"libNative.so"};
    private String libPath = null;
    private Context context = null;

    /**
     * Instantiates a new OCR predictor.
     *
     * @param context the ctx
     * @param config  the config
     */
    public NativeOcrPredictor(Context context, Config config) {
        this.context = context;
        this.config = config;
        // For example, an imagePath of "/x" gives "/x/lib/armeabi-v7a". Permissions are set only
        // when mkdirs actually creates the directory.
        this.libPath = config.imagePath + File.separator + libDir;
        if (new File(this.libPath).mkdirs()) {
            OcrHelper.setPermissions(this.libPath, 0755);
        }
        // handle stays 0 when loading fails, and release() checks for 0.
        if (loadNativeLibrary()) {
            this.handle = init(config.modelPath,
                    config.labelPath,
                    config.inputShape,
                    config.threadNum,
                    config.powerMode);
        }
    }

    /**
     * Build result OCR result.
     * <p> Reads a score, then {@code points} coordinate pairs, then {@code classIds} class ids. </p>
     *
     * @param results  results
     * @param offset   offset of the score
     * @param points   number of points
     * @param classIds number of class ids
     * @return the OCR result
     */
    private static OcrBox buildResult(float[] results, int offset, int points, int classIds) {
        // offset points at the score. With points 2 and classIds 1, the score is at offset, x0 y0
        // x1 y1 are at offset+1..+4, and the id is at offset+5. All values are rounded.
        OcrBox box = new OcrBox();
        box.score = results[offset];
        offset = offset + 1;
        // build points
        for (int i = 0; i < points; i++) {
            int index = offset + i * 2;
            int x = Math.round(results[index]);
            int y = Math.round(results[index + 1]);
            box.points.add(new Point(x, y));
        }
        // build class ids
        offset = offset + points * 2;
        for (int i = 0; i < classIds; i++) {
            int id = Math.round(results[offset + i]);
            box.classIds.add(id);
        }
        return box;
    }

    /**
     * Load file.
     *
     * @param file file to load
     * @return load result
     */
    private static boolean loadFile(String file) {
        try {
            Runtime.getRuntime().load(file);
            return true;
        } catch (Throwable t) {
            // ignore
        }
        return false;
    }

    /**
     * Load native library.
     *
     * @return load result
     */
    private boolean loadNativeLibrary() {
        // compareAndSet lets only the first caller load. Other callers sleep in 200 ms steps while
        // the state is 1. If the system loader fails, each file under libPath is tried, and one
        // failure marks the state as 2.
        if (loadState.compareAndSet(0, 1)) {
            try {
                System.loadLibrary("Native");
                loadState.set(3);
            } catch (Throwable dummy) {
                try {
                    for (String file : libNames) {
                        if (!loadFile(this.libPath + File.separator + file)) {
                            throw new RuntimeException("loadLibraryImpl failed");
                        }
                    }
                    loadState.set(3);
                } catch (Throwable t) {
                    loadState.set(2);
                }
            }
        }
        int s = loadState.get();
        while (s == 1) {
            SystemClock.sleep(200);
            s = loadState.get();
        }
        return s == 3;
    }

    /**
     * Run object detect model.
     *
     * @param pixels         src image pixels
     * @param channel        fourth shape dimension
     * @param channelStride  third shape dimension
     * @param inputImageSize second shape dimension
     * @param origin         original image
     * @return detected objects
     */
    public final ArrayList<OcrBox> detect(float[] pixels,
                                            int channel,
                                            int channelStride,
                                            int inputImageSize,
                                            Bitmap origin) {
        // Passed as floats in the order 1, inputImageSize, channelStride, channel.
        float[] shapes = new float[]{
                                            1,
                                            inputImageSize,
                                            channelStride,
                                            channel,
                                    };
        float[] results = forward(this.handle, pixels, shapes, origin);

        ArrayList<OcrBox> bounds = new ArrayList<>();
        // each record: point count, class id count, score, point pairs, class ids
        for (int i = 0; i < results.length; ) {

            int points = Math.round(results[i]);
            int classIds = Math.round(results[i + 1]);

            OcrBox detected = buildResult(results, i + 2, points, classIds);

            // Record length = 2 counts + 1 score + 2·points + classIds. For example, points 4 and
            // classIds 0 give 11 floats. An empty array gives an empty list, while a truncated
            // record throws ArrayIndexOutOfBoundsException.
            i = i + points * 2 + 3 + classIds;

            bounds.add(detected);
        }
        return bounds;
    }

    /**
     * Release
     */
    public final void release() {
        // Zeroing handle makes repeated release calls harmless.
        if (this.handle != 0) {
            destory(this.handle);
            this.handle = 0;
        }
    }

    /**
     * Config
     */
    public static final class Config {
        public String labelPath;
        public String imagePath;
        public String modelPath;
        public String powerMode;
        public int threadNum;
        public String inputShape;
    }
}
