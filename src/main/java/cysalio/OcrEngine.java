/*
 * open must run before predict. It reads the settings, copies the model and label assets under the
 * files directory, loads the labels and creates the native predictor. predict rebuilds the boxes
 * list, which getBoxes copies out and reset clears; the input size getters report the last scaled
 * bitmap. open first calls close, so reopening replaces the predictor.
 */
package cysalio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drives NativeOcrPredictor: settings from the ConfigIds strings (a preference under each _KEY,
 * else its _DEFAULT), the OCR assets copied into the app's files, the bitmap scaled and turned
 * into a normalised HWC tensor, and each box's class ids mapped to text through the label list.
 */
final class OcrEngine {
    /**
     * Null before open and after close; isReady also needs its native handle to be non-zero.
     */
    private NativeOcrPredictor predictor;
    /**
     * One entry per line of the label file; a box's class id indexes this list.
     */
    private final List<String> labels = new ArrayList<>();
    private final List<OcrBox> boxes = new ArrayList<>();
    private String colorFormat;
    /**
     * The last number of the input shape, which is the size the bitmap is scaled against.
     */
    private int maxSideLen;
    /**
     * Per-channel values in tensor order, applied after pixels are scaled to 0..1; mean and std
     * each need at least three values.
     */
    private float[] mean;
    private float[] std;
    private float scoreThreshold;
    private int inputWidth;
    private int inputHeight;

    /**
     * Reads the string preference stored under the key resource's text and falls back to the
     * default resource's text when it is unset.
     */
    private static String setting(Context context, SharedPreferences prefs, int key, int defaultValue) {
        return prefs.getString(context.getString(key), context.getString(defaultValue));
    }

    public boolean open(Context context) throws Exception {
        close();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String modelPath = setting(context, prefs, ConfigIds.Keys.MODEL_PATH_KEY, ConfigIds.Keys.MODEL_PATH_DEFAULT);
        String labelPath = setting(context, prefs, ConfigIds.Keys.LABEL_PATH_KEY, ConfigIds.Keys.LABEL_PATH_DEFAULT);
        String imagePath = setting(context, prefs, ConfigIds.Keys.IMAGE_PATH_KEY, ConfigIds.Keys.IMAGE_PATH_DEFAULT);
        String threads = setting(context, prefs, ConfigIds.Keys.CPU_THREAD_NUM_KEY, ConfigIds.Keys.CPU_THREAD_NUM_DEFAULT);
        String inputShape = setting(context, prefs, ConfigIds.Keys.INPUT_SHAPE_KEY, ConfigIds.Keys.INPUT_SHAPE_DEFAULT);
        colorFormat = setting(context, prefs, ConfigIds.Keys.INPUT_COLOR_FORMAT_KEY, ConfigIds.Keys.INPUT_COLOR_FORMAT_DEFAULT);
        mean = OcrHelper.parseFloats(setting(context, prefs, ConfigIds.Keys.INPUT_MEAN_KEY, ConfigIds.Keys.INPUT_MEAN_DEFAULT), ",");
        std = OcrHelper.parseFloats(setting(context, prefs, ConfigIds.Keys.INPUT_STD_KEY, ConfigIds.Keys.INPUT_STD_DEFAULT), ",");
        // A value that is not a number throws NumberFormatException out of open.
        scoreThreshold = Float.parseFloat(setting(context, prefs, ConfigIds.Keys.SCORE_THRESHOLD_KEY, ConfigIds.Keys.SCORE_THRESHOLD_DEFAULT));
        long[] shape = OcrHelper.parseLongs(inputShape, ",");
        // A shape of "1,3,960,960" gives 960.
        maxSideLen = (int) shape[shape.length - 1];

        String root = context.getFilesDir() + File.separator + imagePath;
        OcrHelper.copyAssets(context, modelPath, root + File.separator + modelPath, Collections.<String>emptyList());
        // The label file's folder is copied whole, so "labels/keys.txt" copies "labels"; a bare
        // file name has no parent and is copied alone.
        String labelDir = new File(labelPath).getParent();
        OcrHelper.copyAssets(context, labelDir == null ? labelPath : labelDir,
                root + File.separator + (labelDir == null ? labelPath : labelDir), Collections.<String>emptyList());
        File labelFile = new File(root, labelPath);
        labels.clear();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(labelFile), "UTF-8"));
        // Blank lines also take an index, so id 0 always maps to the first line.
        for (String line; (line = reader.readLine()) != null; ) {
            labels.add(line);
        }
        reader.close();

        NativeOcrPredictor.Config config = new NativeOcrPredictor.Config();
        config.modelPath = root + File.separator + modelPath;
        config.labelPath = labelFile.getPath();
        config.imagePath = root;
        config.inputShape = inputShape;
        config.threadNum = Integer.parseInt(threads.trim());
        config.powerMode = setting(context, prefs, ConfigIds.Keys.CPU_POWER_MODE_KEY, ConfigIds.Keys.CPU_POWER_MODE_DEFAULT);
        predictor = new NativeOcrPredictor(context, config);
        return isReady();
    }

    public boolean isReady() {
        return predictor != null && predictor.handle != 0;
    }

    public void predict(Bitmap bitmap) {
        // The tensor size comes from the scaled bitmap, not from the original.
        Bitmap scaled = OcrHelper.scaleBitmap(bitmap, maxSideLen);
        inputWidth = scaled.getWidth();
        inputHeight = scaled.getHeight();
        int[] pixels = new int[inputWidth * inputHeight];
        scaled.getPixels(pixels, 0, inputWidth, 0, 0, inputWidth, inputHeight);
        boolean bgr = "BGR".equalsIgnoreCase(colorFormat);
        float[] tensor = new float[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Alpha is dropped and each channel is scaled to 0..1, so 0xFF336699 gives r=0.2,
            // g=0.4, b=0.6.
            float r = ((p >> 16) & 0xff) / 255f;
            float g = ((p >> 8) & 0xff) / 255f;
            float b = (p & 0xff) / 255f;
            // With BGR the first slot holds blue, so mean[0] and std[0] then apply to blue.
            float[] rgb = bgr ? new float[]{b, g, r} : new float[]{r, g, b};
            for (int c = 0; c < 3; c++) {
                // Pixel i fills slots 3i to 3i+2; with mean 0.5 and std 0.5, a value of 0.2
                // becomes -0.6.
                tensor[i * 3 + c] = (rgb[c] - mean[c]) / std[c];
            }
        }
        boxes.clear();
        for (OcrBox box : predictor.detect(tensor, 3, inputWidth, inputHeight, scaled)) {
            // Boxes below the threshold are dropped; a score equal to it is kept.
            if (box.score < scoreThreshold) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            for (int id : box.classIds) {
                // Ids outside the label list add nothing, so a box whose ids all fall outside
                // keeps empty text.
                if (id >= 0 && id < labels.size()) {
                    text.append(labels.get(id));
                }
            }
            box.text = text.toString();
            boxes.add(box);
        }
    }

    public List<OcrBox> getBoxes() {
        // A copy, so callers can hold it while predict or reset change the internal list.
        return new ArrayList<>(boxes);
    }

    public void reset() {
        boxes.clear();
    }

    public void close() {
        if (predictor != null) {
            // Setting the field to null makes isReady false and a second close do nothing.
            predictor.release();
            predictor = null;
        }
    }

    public int getInputWidth() {
        return inputWidth;
    }

    public int getInputHeight() {
        return inputHeight;
    }
}
