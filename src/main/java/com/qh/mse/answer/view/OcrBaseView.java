/*
 * A plain FrameLayout base that the OCR floating views build from a Context.
 */
package com.qh.mse.answer.view;

import android.content.Context;
import android.widget.FrameLayout;

public class OcrBaseView extends FrameLayout {

    public OcrBaseView(Context context) {
        super(context);
    }
}
