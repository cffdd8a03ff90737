/*
 * Single-method interface whose implementers receive an int color through setStrokeColor.
 */
package cysalio;

public interface StrokeColorSetter {
	void setStrokeColor(int color);
}
