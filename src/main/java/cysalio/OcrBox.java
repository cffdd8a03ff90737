package cysalio;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Represent an OCR detected object.
 */
public final class OcrBox {
    /**
     * The lists start empty and are never null. Getters return these same lists, so changes made
     * by callers are visible here.
     */
    List<Point> points = new ArrayList<Point>();
    List<Integer> classIds = new ArrayList<Integer>();
    /**
     * text is null until assigned. OcrPredictor skips boxes whose text is null or empty.
     */
    String text;
    float score;

    /**
     * Gets the detect points.
     *
     * @return the points
     */
    public final List<Point> getPoints() {
        return this.points;
    }

    /**
     * Gets the predict text.
     *
     * @return the text
     */
    public final String getText() {
        return this.text;
    }

    /**
     * Gets the detect score.
     *
     * @return the score
     */
    public final float getScore() {
        return this.score;
    }
}
