package cysalio;

/**
 * 浮窗控制类
 * @see {@link FloatWindowImpl} 实现类
 */
public abstract class FloatController {
	/**
	 * 显示 {@link View}
	 */
	public abstract void show();

	/**
	 * 设置x坐标
	 * @param x x坐标值
	 */
	public abstract void setX(int x);

	/**
	 * 设置y坐标
	 * @param y y坐标值
	 */
	public abstract void setY(int y);

	/**
	 * 设置是否可移动
	 * @param draggable boolean
	 */
	public abstract void setDraggable(boolean draggable);

	/**
	 * 获取y坐标
	 * @return y
	 */
	public abstract int getY();

	/**
	 * 是否可移动
	 * @return boolean
	 */
	public abstract boolean isDraggable();

	/**
	 * 是否正在显示悬浮窗
	 * @return boolean
	 */
	public abstract boolean isShowing();

	/**
	 * 隐藏 {@link View}
	 */
	public abstract void hide();

	/**
	 * Package-private. It removes the window, unlike hide, which only makes the view invisible.
	 */
	abstract void release();
}
