/*
 * WebView that draws itself with rounded corners. draw() renders the page into an offscreen ARGB
 * bitmap and erases the four corner regions outside quarter circles of radius cornerRadius with a
 * DST_OUT paint. It then copies that bitmap onto the real canvas. draw() sizes the bitmap from the
 * width and height that onMeasure records, so it relies on a prior measure pass. The touch
 * override stops parents from intercepting gestures that begin in this view.
 */
package com.qh.mse.answer.coffer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 带圆角的WebView
 *
 */
public class CircleWebView extends WebView {

    /**
     * Corner radius in pixels; setRadius replaces it, and each corner path reads it on the next
     * draw.
     */
    private float cornerRadius = 4.0f;
    private Paint clearPaint, maskPaint;

    /**
     * Recorded in onMeasure and read by draw() to size the bitmap and place the right and bottom
     * corners.
     */
    private int viewWidth, viewHeight;
    /**
     * Refreshed at the start of each draw(), because the page content is painted at scrolled
     * coordinates.
     */
    private int scrollX, scrollY;

    public CircleWebView(Context context) {
        super(context);
        initPaints();
    }

    public CircleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * 初始化画笔，必须设置eraser（橡皮）Paint为DST_OUT模式
     */
    private void initPaints() {
        //橡皮Paint
        clearPaint = new Paint();
        // With DST_OUT only the paint's alpha counts, so opaque white fully removes destination
        // pixels inside each path.
        clearPaint.setColor(0xFFFFFFFF);
        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        //遮罩Paint
        maskPaint = new Paint();
        // No xfermode, so the finished bitmap is drawn with normal source-over blending.
        maskPaint.setXfermode(null);
    }

    @Override public void draw(Canvas canvas) {
        //webView滚动后的偏移量
        scrollX = getScrollX();
        scrollY = getScrollY();

        //创建新的bitmap和canvas并使用，所有的擦除操作均在此bitmap和canvas上进行
        Bitmap maskBitmap = Bitmap.createBitmap(viewWidth + scrollX, viewHeight + scrollY, Bitmap.Config.ARGB_8888);
        Canvas cacheCanvas = new Canvas(maskBitmap);
        //在cacheCanvas上调用父类的draw()
        super.draw(cacheCanvas);

        //左上角弧度
        {
            Path path = new Path();
            path.moveTo(0 + scrollX, cornerRadius);
            path.lineTo(0 + scrollX, 0 + scrollY);
            path.lineTo(cornerRadius, 0 + scrollY);
            // Starting at -90° and sweeping -90° traces the quarter circle from the top edge to
            // the left edge, and close() bounds the region outside the arc that gets erased.
            path.arcTo(new RectF(0 + scrollX, 0 + scrollY, scrollX + cornerRadius * 2, scrollY + cornerRadius * 2), -90, -90);
            path.close();
            cacheCanvas.drawPath(path, clearPaint);
        }

        //右上角弧度
        {
            Path path = new Path();
            path.moveTo(viewWidth + scrollX, cornerRadius + scrollY);
            path.lineTo(viewWidth + scrollX, 0 + scrollY);
            path.lineTo(viewWidth - cornerRadius + scrollX, 0 + scrollY);
            path.arcTo(new RectF(viewWidth - cornerRadius * 2 + scrollX, 0 + scrollY, viewWidth + scrollX, cornerRadius * 2 + scrollY), -90, 90);
            path.close();
            cacheCanvas.drawPath(path, clearPaint);
        }

        //左下角弧度
        {
            Path path = new Path();
            path.moveTo(0 + scrollX, viewHeight - cornerRadius + scrollY);
            path.lineTo(0 + scrollX, viewHeight + scrollY);
            path.lineTo(cornerRadius + scrollX, viewHeight + scrollY);
            path.arcTo(new RectF(0 + scrollX, viewHeight - cornerRadius * 2 + scrollY, cornerRadius * 2 + scrollX, viewHeight + scrollY), 90, 90);
            path.close();
            cacheCanvas.drawPath(path, clearPaint);
        }

        //右下角弧度
        {
            Path path = new Path();
            path.moveTo(viewWidth - cornerRadius + scrollX, viewHeight + scrollY);
            path.lineTo(viewWidth + scrollX, viewHeight + scrollY);
            path.lineTo(viewWidth + scrollX, viewHeight - cornerRadius + scrollY);
            path.arcTo(new RectF(viewWidth - cornerRadius * 2 + scrollX, viewHeight - cornerRadius * 2 + scrollY, viewWidth + scrollX, viewHeight + scrollY), 0, 90);
            path.close();
            cacheCanvas.drawPath(path, clearPaint);
        }

        //将在cacheCanvas操作的结果贴在WebView上
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        // A new bitmap is allocated on every frame, so it is recycled immediately after use.
        maskBitmap.recycle();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @SuppressLint("ClickableViewAccessibility") @Override public boolean onTouchEvent(MotionEvent event) {
        //按下时禁止父容器拦截触摸事件
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Requested only on ACTION_DOWN because the parent resets this request at each new
            // gesture, so every gesture has to ask again.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    /**
     * No invalidate() is called, so the new radius appears only on the next redraw.
     */
    public void setRadius(float radius) {
        cornerRadius = radius;
    }
}
