/*
 * A half-turn about the vertical axis through (centerX, centerY) over 500 ms. Each frame rotates a
 * Camera by the interpolated angle and copies the result into the transformation matrix.
 */
package cn.mivanix.android.custom;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕视图中心沿 Y 轴转半圈的 3D 动画, 历时 500 毫秒; reverse 为 true 时反向旋转
 */
public class Rotate3dAnimation extends Animation {
	private final float centerX;
	private final float centerY;
	private final boolean reverse;
	private Camera camera;

	public Rotate3dAnimation(float centerX, float centerY, boolean reverse) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.reverse = reverse;
		setDuration(500);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// For example, interpolatedTime 0.5 gives 90 degrees, edge-on; with reverse set it gives
		// -90.
		float degrees = (reverse ? -180f : 180f) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the pivot to the origin first and back afterwards makes the turn happen about the
		// given centre instead of the view's top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
