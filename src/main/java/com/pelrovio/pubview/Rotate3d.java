package com.pelrovio.pubview;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴翻转的动画：角度从 fromDeg 变到 toDeg，同时沿 Z 轴推远/拉近 depthZ。
 * reverse 为 true 时视图逐渐远离（depthZ * t），否则从远处回到原位（depthZ * (1 - t)）。
 */
public class Rotate3d extends Animation {
	private final float fromDeg;
	private final float toDeg;
	private final float depthZ;
	private final boolean reverse;
	private float centerX;
	private float centerY;
	private Camera camera;

	public Rotate3d(float fromDeg, float toDeg, float centerX, float centerY,
			float depthZ, boolean reverse) {
		this.fromDeg = fromDeg;
		this.toDeg = toDeg;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	/** 旋转中心（视图自身坐标），点击时按被点的按钮重新设置 */
	public void setCenter(float centerX, float centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = fromDeg + (toDeg - fromDeg) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0.0f, 0.0f, reverse ? depthZ * interpolatedTime
				: depthZ * (1.0f - interpolatedTime));
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// 以 (centerX, centerY) 为中心旋转
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
