/*
 * Backend contract that FloatWindowImpl drives: subclasses implement show, hide, view, size and
 * gravity placement, while coordinate methods default to no-ops reporting 0.
 */
package cysalio;

import android.view.View;

abstract class FloatWindowBase {
	abstract void show();

	abstract void setPosition(int gravity, int offsetX, int offsetY);

	abstract void setView(View view);

	abstract void setSize(int width, int height);

	abstract void hide();


	void setX(int x) {

	}

	void setY(int y) {

	}

	void setXY(int posX, int posY) {

	}

	int getX() {
		return 0;
	}

	int getY() {
		return 0;
	}
}
