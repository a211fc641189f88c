/*
 * A 500 ms animation that reports each frame's interpolated time to an optional listener, then
 * sets the frame's matrix from a Camera turned about the Y axis around (cX, cY). The Camera is
 * made in initialize, so the animation must be initialized before any frame applies.
 */
package com.jaldelio.lucky_draw.viewdef;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view over around its vertical axis (a card flip), about the centre (cX, cY). The far
 * side is drawn unmirrored. A listener hears the interpolated time of each frame.
 */
public class RotateAnimation extends Animation {
	private static final long DURATION = 500;

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	private final float cX;
	private final float cY;
	private final boolean reverse;
	private Camera camera;
	private InterpolatedTimeListener listener;

	/**
	 * @param reverse 反向翻转
	 */
	public RotateAnimation(float cX, float cY, boolean reverse) {
		this.cX = cX;
		this.cY = cY;
		this.reverse = reverse;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		float degree = 180 * interpolatedTime;
		if (degree > 90) {
			// Past the halfway point the angle drops by 180, e.g. time 0.75 gives 135 and then
			// -45, so the far face shows unmirrored and the turn ends at 0.
			degree -= 180;
		}
		if (reverse) {
			degree = -degree;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degree);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the pivot to the origin before the rotation and back after it makes the turn
		// happen about (cX, cY) rather than about the view's corner.
		matrix.preTranslate(-cX, -cY);
		matrix.postTranslate(cX, cY);
	}
}
