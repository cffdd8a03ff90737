/*
 * Builds a clip shape for a view. applyClip fills path with a circle or a rounded rectangle inside
 * the view's padding, then sets clipRegion to that path limited to the padded rectangle. bounds,
 * path and clipRegion must be assigned before it is called; the other fields are only holders
 * here.
 */
package cysalio;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.View;

public final class ClipPath {
	public boolean clipEnabled;
	public Region clipRegion;
	public Path path;
	public RectF bounds;
	public int strokeWidth;
	/**
	 * Eight values, an x and a y radius for each corner, passed to Path.addRoundRect when
	 * circleMode is off.
	 */
	public float[] cornerRadii = new float[8];
	public boolean strokeEnabled;
	public int fillColor;
	public ColorStateList borderColor;
	public Paint paint;
	public int cornerRadius;
	public ClipListener listener;
	public boolean circleMode = false;

	public final void applyClip(View view) {
		int width = (int)bounds.width();
		int height = (int)bounds.height();
		RectF drawBounds = new RectF();
		drawBounds.left = view.getPaddingLeft();
		drawBounds.top = view.getPaddingTop();
		drawBounds.right = width - view.getPaddingRight();
		drawBounds.bottom = height - view.getPaddingBottom();
		this.path.reset();
		PointF center;
		if (circleMode) {
			// 圆形截切
			float radius = (drawBounds.width() >= drawBounds.height()?drawBounds.height():drawBounds.width()) / 2F;
			center = new PointF(width / 2, height / 2);
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
				path.addCircle(center.x, center.y, radius, Path.Direction.CW);
				path.moveTo(0, 0);
				path.moveTo(width, height);
			} else {
				path.moveTo(drawBounds.left, center.y - radius);
				path.addCircle(center.x, center.y - radius + radius, radius, Path.Direction.CW);
			}
		} else {
			path.addRoundRect(drawBounds, cornerRadii, Path.Direction.CW);
		}
		Region region = new Region((int)drawBounds.left, (int)drawBounds.top, (int)drawBounds.right, (int)drawBounds.bottom);
		this.clipRegion.setPath(this.path, region);
	}
	
	public static interface ClipListener {
		
	}
}
