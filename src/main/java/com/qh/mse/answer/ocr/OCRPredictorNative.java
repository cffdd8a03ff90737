/*
 * Native entry points: init returns a context handle as a long, which forward and destory then
 * take.
 */
package com.qh.mse.answer.ocr;

import android.graphics.Bitmap;

public class OCRPredictorNative {
    protected native long init(String modelPath, String labelPath, String labelFile, int numThreads, String cpuMode);

    protected native float[] forward(long ctx, float[] buf, float[] ratio, Bitmap bmp);

    protected native void destory(long ctx);
}
