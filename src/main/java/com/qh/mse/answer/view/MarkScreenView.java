/*
 * Lets the user drag out a rectangle on a full-view dimmed fill; the rectangle area is erased so
 * that whatever is beneath shows through, and a handle icon sits on one of its corners. On
 * ACTION_DOWN, onTouchEvent chooses one of three gestures: resize from the handle, move the whole
 * rectangle, or start a new one. updateMark then applies each move to the raw edge fields and
 * rebuilds the sorted markRect and handleRect from them. The marked flag decides whether the
 * rectangle and the icon are drawn. A MarkListener hears onPress when a new rectangle starts and
 * onDrag once the finger has travelled far enough.
 */
package com.qh.mse.answer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cysalio.DisplayUtils;

import com.qh.mse.answer.R;

/**
 * 自己绘制标记的view
 */
public class MarkScreenView extends View {
	private static final int DEFAULT_OVERLAY_COLOR = Color.parseColor("#b3000000");
	private static final int DEFAULT_UNMARKED_COLOR = Color.parseColor("#80000000");
	private static final int DEFAULT_MARKED_COLOR = Color.parseColor("#009688");
	private static final int DEFAULT_BORDER_COLOR = Color.parseColor("#009688");
	/**
	 * Extra margin added on every side of handleRect when hit-testing a touch, which makes the
	 * handle easier to grab.
	 */
	private static final int TOUCH_SLOP = DisplayUtils.dpToPx(8.0F);

	private MarkListener listener;
	/**
	 * Raw edges in the order the finger produced them, so right can be less than left mid-drag;
	 * markRect always holds the min/max-sorted form.
	 */
	private int left, top, right, bottom;
	private Paint unmarkedPaint, overlayPaint, bitmapPaint, borderPaint;
	private Rect markRect;
	private boolean marked;
	private RectF handleRect;
	private int iconSize;
	private boolean touchEnded, movingWhole, locked;
	private static final int MODE_NONE = 0;
	private static final int MODE_TOP_LEFT = 1;
	private static final int MODE_TOP_RIGHT = 2;
	private static final int MODE_BOTTOM_LEFT = 3;
	private static final int MODE_BOTTOM_RIGHT = 4;
	private boolean movingHandle;
	private int lastX, lastY;
	/**
	 * Selects which two edges updateMark moves during a handle drag; ACTION_DOWN only ever sets
	 * MODE_BOTTOM_RIGHT or MODE_NONE.
	 */
	private int dragMode;
	private int downX, downY;
	private RectF scratchRect;
	private RectF tempRect;
	private RectF tempRect2;
	private int overlayColor = DEFAULT_OVERLAY_COLOR, unmarkedColor = DEFAULT_UNMARKED_COLOR, markedColor = DEFAULT_MARKED_COLOR;
	private int strokeWidth = DisplayUtils.dpToPx(2.0F);
	private int borderColor = DEFAULT_BORDER_COLOR;
	private int cornerSize = DisplayUtils.dpToPx(20.0F);

	public MarkScreenView(Context context) {
		super(context);

		initAttrs(context, null);
	}

	public MarkScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAttrs(context, attrs);
	}

	/**
	 * Applies one touch position to the edges. A handle drag adds the delta since lastX/lastY to
	 * the two edges named by dragMode: with MODE_BOTTOM_RIGHT, lastX 100 and x 110, right grows by
	 * 10. A new rectangle keeps left/top at the down point and sets right/bottom to the finger. A
	 * whole move shifts all four edges by the delta.
	 */
	private void updateMark(int x, int y) {
		if (movingHandle) {
			int lx = x - lastX;
			int ly = y - lastY;
			switch (dragMode) {
				case MODE_BOTTOM_RIGHT:
					right += lx;
					bottom += ly;
					break;
				case MODE_BOTTOM_LEFT:
					left += lx;
					bottom += ly;
					break;
				case MODE_TOP_RIGHT:
					right += lx;
					top += ly;
					break;
				case MODE_TOP_LEFT:
					left += lx;
					top += ly;
					break;
			}

			// Saving the position makes the next delta incremental; without this, each move would
			// re-add the full distance from the down point.
			lastX = x;
			lastY = y;
		} else if (!movingWhole) {
			right = x;
			bottom = y;
		} else {
			int lx = x - lastX;
			int ly = y - lastY;

			left+= lx;
			top += ly;
			right += lx;
			bottom += ly;

			lastX = x;
			lastY = y;
		}

		//重新初始化markRect和handle的rect
		markRect.set(Math.min(left,right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
		// The handle is centred on the corner under the finger. Dragging from (200,300) to
		// (100,150) gives right<left and bottom<top, so it lands on markRect's left/top at
		// (100,150). When right equals left or bottom equals top, no branch matches and handleRect
		// keeps its old position.
		if (right > left && bottom > top) {
			//在第一象限时
			handleRect.set(markRect.right-cornerSize/2, markRect.bottom-cornerSize/2, markRect.right + cornerSize/2,
					markRect.bottom + cornerSize/2);
		} else if (right < left && bottom > top) {
			//在第二象限
			handleRect.set(markRect.left-cornerSize/2, markRect.bottom-cornerSize/2, markRect.left + cornerSize/2,
					markRect.bottom + cornerSize/2);
		} else if (right > left && bottom < top) {
			//在第四象限
			handleRect.set(markRect.right-cornerSize/2, markRect.top-cornerSize/2, markRect.right + cornerSize/2,
					markRect.top + cornerSize/2);
		} else if (right < left && bottom < top) {
			//在第三象限
			handleRect.set(markRect.left-cornerSize/2, markRect.top-cornerSize/2, markRect.left + cornerSize/2,
					markRect.top + cornerSize/2);
		}

		// Areas of 200 px² or less count as no mark: 10×20 = 200 stays unmarked, while 15×15 = 225
		// is marked.
		marked = true;
		if ((markRect.height() * markRect.width()) <= 200) {
			marked = false;
		}

	}

	/**
	 * 读取属性并初始化画笔
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
		// Without attrs, the field initialisers already hold the same defaults, so only the paints
		// are built.
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MarkScreenView);
			overlayColor = array.getColor(R.styleable.MarkScreenView_overlayColor, DEFAULT_OVERLAY_COLOR);
			unmarkedColor = array.getColor(R.styleable.MarkScreenView_unmarkedColor, DEFAULT_UNMARKED_COLOR);
			markedColor = array.getColor(R.styleable.MarkScreenView_markedColor, DEFAULT_MARKED_COLOR);
			strokeWidth = array.getDimensionPixelSize(R.styleable.MarkScreenView_strokeWidth, DisplayUtils.dpToPx(2.0F));
			borderColor = array.getColor(R.styleable.MarkScreenView_borderColor, DEFAULT_BORDER_COLOR);
			cornerSize = array.getDimensionPixelSize(R.styleable.MarkScreenView_cornerSize, DisplayUtils.dpToPx(20.0F));
		}

		unmarkedPaint = new Paint();
		unmarkedPaint.setColor(unmarkedColor);
		unmarkedPaint.setAntiAlias(true);

		overlayPaint = new Paint();
		overlayPaint.setColor(overlayColor);
		overlayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// CLEAR makes drawing with this paint erase destination pixels, so its colour has no
		// visible effect; it is what cuts the rectangle out of the fill.
		overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		overlayPaint.setColor(overlayColor);
		overlayPaint.setStrokeWidth(strokeWidth);
		overlayPaint.setAntiAlias(true);

		borderPaint = new Paint();
		borderPaint.setColor(borderColor);
		borderPaint.setAntiAlias(true);

		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);

		markRect = new Rect();

		scratchRect = new RectF();
		tempRect = new RectF();
		tempRect2 = new RectF();
		handleRect = new RectF();

		iconSize = DisplayUtils.dpToPx(15.0F);
	}

	//手动画出来哪几个区域，这个区域画实色，其他区域画半透明
	public final void setMarkRect(float left, float top, float right, float bottom) {
		// Floats are truncated to int and the rectangle is not sorted, so callers must pass
		// left<=right and top<=bottom. marked is set regardless of area, and the handle goes to
		// the bottom-right, which matches the MODE_BOTTOM_RIGHT resize.
		this.markRect.set((int)left, (int)top, (int)right, (int)bottom);
		this.handleRect.set(this.markRect.right-cornerSize/2,
				this.markRect.bottom - cornerSize/2,
				this.markRect.right + cornerSize/2,
				this.markRect.bottom + cornerSize/2);
		this.marked = true;

		// Copying the edges back means a later move or handle drag continues from this rectangle
		// rather than from stale values.
		this.left = this.markRect.left;
		this.top = this.markRect.top;
		this.right = this.markRect.right;
		this.bottom = this.markRect.bottom;

		this.postInvalidate();
	}

	/**
	 * Returns the live field, so a caller that mutates it changes what the view draws.
	 */
	public Rect getRect() {
		return markRect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The fill always covers the whole view. A disabled view also erases markRect even when
		// marked is false, but it never draws the handle icon.
		canvas.drawRect(0, 0, getWidth(), getHeight(), unmarkedPaint);

		//应该画两个部分，一正方形，一个handle的位置
		if (marked || !isEnabled()) {
			canvas.drawRect(markRect, overlayPaint);
		}

		if (!isEnabled()) return;

		if(marked){
			// The icon bitmap is decoded from resources on every draw in which it is shown.
			Bitmap icon = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.mark_view_right_icon);
			canvas.drawBitmap(icon, null, handleRect, null);
		}

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets a disabled view pass touches on instead of consuming them.
		if (!isEnabled()) return false;

		int x = (int)event.getX();
		int y = (int)event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchEnded = false;
				movingHandle = false;
				movingWhole = false;
				locked = false;
				// Clearing marked hides the previous rectangle until updateMark brings the area
				// back above the threshold.
				marked = false;

				dragMode = MODE_NONE;
				lastX = x;
				lastY = y;

				downX = (int) event.getX();
				downY = (int) event.getY();

				// The handle is tested before the rectangle, so a touch near the corner resizes
				// rather than moves.
				RectF touchRect = new RectF(handleRect.left - TOUCH_SLOP, handleRect.top - TOUCH_SLOP, handleRect.right + TOUCH_SLOP, handleRect.bottom + TOUCH_SLOP);
				if (touchRect.contains(x, y)) {
					movingHandle = true;
					dragMode = MODE_BOTTOM_RIGHT;
					return true;
				}

				if (markRect.contains(x, y)) {
					movingWhole = true;
					return true;
				}

				// Any other touch starts a zero-size rectangle anchored at the down point.
				movingWhole = false;
				left = (int) event.getX();
				top = (int) event.getY();
				right = left;
				bottom = top;
				if (listener != null) listener.onPress();

				return true;
			case MotionEvent.ACTION_MOVE:
				if (locked) return true;
				// onDrag fires on every move event once the finger is more than 50 px from the
				// down point on either axis, not just once.
				if (Math.abs(downX - event.getX()) > 50 || Math.abs(downY - event.getY()) > 50) {
					if (listener != null) listener.onDrag();
				}
				updateMark(x, y);
				break;
			case MotionEvent.ACTION_UP:
				touchEnded = true;
				if (locked) return true;
				updateMark(x, y);
				// Writing the sorted rectangle back makes left<=right and top<=bottom. The handle
				// is reset to the bottom-right, because the next handle drag always resizes that
				// corner.
				left = markRect.left;
				top = markRect.top;
				right = markRect.right;
				bottom = markRect.bottom;
				handleRect.set(markRect.right-cornerSize/2, markRect.bottom - cornerSize/2, markRect.right + cornerSize/2, markRect.bottom + cornerSize/2 );
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture keeps whatever the last move produced and skips the redraw.
				touchEnded = true;
				return true;
			default:
				return true;
		}

		postInvalidate();
		return true;
	}


	/**
	 * 设置监听器
	 */
	public void setOnClickListener(MarkListener listener) {
		this.listener = listener;
	}

	public void setUnmarkedColor(int unmarkedColor) {
		this.unmarkedColor = unmarkedColor;
		unmarkedPaint.setColor(unmarkedColor);
		invalidate();
	}

	public static interface MarkListener{
		public void onDrag();
		public void onPress(); //在屏幕上按下时，开始绘制
	}

}
