/*
 * Loads the bounds stored for the current orientation into the mark view, falling back to that
 * orientation's defaults when none are stored. The confirm button copies the marked rectangle into
 * BoundsPrefs, removes the detail float window, finishes, and then notifies the rect listeners.
 * Back instead shows the detail window again if it is still registered.
 */
package com.qh.mse.answer.activity;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import cysalio.AnswerPrefs;
import cysalio.BoundsPrefs;
import cysalio.FloatWindowManager;
import cysalio.RectListenerRegistry;

import com.qh.mse.answer.R;
import com.qh.mse.answer.view.MarkScreenView;

/**
 * 框选: the user marks an area of the screen. It starts from the bounds saved for the current
 * orientation, keeps what is marked in BoundsPrefs, and on confirm hands the area to the rect
 * listeners; backing out shows the detail window again.
 */
public class ScreenActivity extends BaseActivity {
    private MarkScreenView markView;
    private boolean landscape;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_screen_view);
        markView = (MarkScreenView) findViewById(R.id.ocr_screen_mark_view);
        // Orientation is read once at creation. The same flag picks both the key to load and the
        // field that confirm writes.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float[] bounds = BoundsPrefs.loadFloats(landscape ? AnswerPrefs.KEY_RECORD_LANDSCAPE : AnswerPrefs.KEY_RECORD_PORTRAIT);
        if (bounds == null) {
            bounds = landscape ? BoundsPrefs.defaultLandscapeBounds() : BoundsPrefs.defaultPortraitBounds();
        }
        // bounds holds left, top, right and bottom in that order, the same order the confirm
        // handler writes.
        markView.setMarkRect(bounds[0], bounds[1], bounds[2], bounds[3]);
        findViewById(R.id.ocr_screen_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Rect copied from the view's rectangle, so later changes inside the view do
                // not reach the listeners.
                Rect rect = new Rect(markView.getRect());
                float[] marked = new float[]{rect.left, rect.top, rect.right, rect.bottom};
                if (landscape) {
                    BoundsPrefs.landscapeBounds = marked;
                } else {
                    BoundsPrefs.portraitBounds = marked;
                }
                FloatWindowManager.remove("float_detail_view");
                finish();
                // Listeners hear of the rectangle only after the detail window is removed and
                // finish() has been called.
                RectListenerRegistry.getInstance().notifyRect(rect);
            }
        });
    }

    @Override public void onBackPressed() {
        if (FloatWindowManager.get("float_detail_view") != null) {
            // The window is shown again before the activity closes.
            FloatWindowManager.get("float_detail_view").show();
        }
        super.onBackPressed();
    }
}
