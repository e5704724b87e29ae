package com.obdatra.game.lib;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view around the X axis between two specified angles,
 * pivoting on the given center point.
 */
final class Rotate3dAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees,
			float centerX, float centerY) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	/**
	 * 是在每个时间点计算动画帧的，所以实现这个方法是关键。
	 * @param interpolatedTime 当前的时间，值是0.0到1.0
     * @param t 指要变的矩阵
     */
	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear interpolation between the angles. For example, 0 to 90 degrees at time 0.5 gives
		// 45.
		final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        // 获取相机，注意：是相机
		final Camera camera = this.camera;
        // 获取要变换的矩阵
		final Matrix matrix = t.getMatrix();
        // 保存相机当前的状态
        camera.save();
        // 调用Camera的旋转方法
		camera.rotateX(degrees);
        // 将旋转变换作用到matrix上
		camera.getMatrix(matrix);
        // 让相机状态复原
		camera.restore();
		// 以中心点为轴心进行旋转
        matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	@Override
	public final void initialize(final int width,final int height,
			final int parentWidth,final  int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// 初始化获取camera
		camera = new Camera();
	}
}
