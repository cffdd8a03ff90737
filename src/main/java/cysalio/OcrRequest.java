package cysalio;

/**
 * What one query sends: the recognised text, the capture's width/height ratio, the OCR input
 * size and the capture type (1 full screen, 2 a marked area).
 */
public final class OcrRequest {
    public final String query;
    public final float ratio;
    public final int imageWidth;
    public final int imageHeight;
    public final int type;

    public OcrRequest(String query, float ratio, int imageWidth, int imageHeight, int type) {
        this.query = query;
        this.ratio = ratio;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.type = type;
    }
}
