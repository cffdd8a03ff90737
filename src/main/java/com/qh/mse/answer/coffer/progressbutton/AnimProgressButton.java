/*
 * Draws three layers each frame. First comes the rounded background, then, only in state 1, a
 * rounded overlay as wide as progress percent of the view, and finally the centred text. In state
 * 1 the text is painted with a hard-stop gradient, so the part left of the overlay's edge takes
 * the cover colour and the rest the normal text colour. Setters only store a value and invalidate,
 * and all geometry is worked out in onDraw.
 */
package com.qh.mse.answer.coffer.progressbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded button with a text and a progress (0..100) that fills it from the left; state 1 is
 * loading. The text takes the cover colour over the filled part.
 */
public class AnimProgressButton extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float buttonRadius;
    private int backgroundColor = Color.parseColor("#3385ff");
    private int progressColor = Color.parseColor("#80ffffff");
    private int textColor = Color.WHITE;
    private int textCoverColor = Color.WHITE;
    private CharSequence currentText = "";
    private float progress;
    private int state;

    public AnimProgressButton(Context context) {
        super(context);
    }

    public AnimProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextSize(float px) {
        textPaint.setTextSize(px);
        invalidate();
    }

    public void setButtonRadius(float radius) {
        buttonRadius = radius;
        invalidate();
    }

    public void setTextCoverColor(int color) {
        textCoverColor = color;
        invalidate();
    }

    public void setCurrentText(CharSequence text) {
        currentText = text;
        invalidate();
    }

    /**
     * An empty text keeps the current one.
     */
    public void setProgressText(String text, float progress) {
        if (text != null && text.length() > 0) {
            currentText = text;
        }
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, getWidth(), getHeight());
        backgroundPaint.setShader(null);
        backgroundPaint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, buttonRadius, buttonRadius, backgroundPaint);
        // Pixels covered by the fill: a width of 200 at progress 30 gives 60.
        float filled = getWidth() * progress / 100f;
        // Nothing is overlaid outside state 1 or at zero progress.
        if (state == 1 && filled > 0) {
            backgroundPaint.setColor(progressColor);
            // A new RectF is made on each such frame, separate from the shared rect field.
            canvas.drawRoundRect(new RectF(0, 0, filled, getHeight()), buttonRadius, buttonRadius, backgroundPaint);
        }
        String text = currentText.toString();
        float textWidth = textPaint.measureText(text);
        float x = (getWidth() - textWidth) / 2;
        // Centres the text vertically. ascent is negative, so subtracting half of descent plus
        // ascent moves the baseline below the middle by half the glyph height.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        if (state == 1 && textWidth > 0) {
            // The share of the text's width that lies under the fill, clamped to 0..1. For
            // example, filled 60, x 50 and textWidth 40 give (60-50)/40 = 0.25.
            float split = Math.max(0, Math.min(1, (filled - x) / textWidth));
            // Both stops sit at split, so the colour changes in one step rather than blending,
            // from cover colour on the left to text colour on the right. CLAMP carries each colour
            // out to its end.
            textPaint.setShader(new LinearGradient(x, 0, x + textWidth, 0,
                    new int[]{textCoverColor, textColor}, new float[]{split, split}, Shader.TileMode.CLAMP));
        } else {
            // The shader is cleared so a gradient left from a state-1 frame does not keep tinting
            // the text.
            textPaint.setShader(null);
            textPaint.setColor(textColor);
        }
        canvas.drawText(text, x, y, textPaint);
    }
}
