/*
 * Draws the scanner overlay from CameraManager's framing square on every draw: a mask on all four
 * sides, eight bars that form the corners, and a laser bar that moves 5 pixels per draw. After
 * each draw it schedules a redraw of the square 80 ms later, which animates the laser.
 * drawViewfinder sends the laser back to the top.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pelredor.bdp.R;
import com.zxing.camera.CameraManager;

/**
 * Darkens the preview around the framing square, draws its corners and a moving laser line.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 80L;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int cornerColor;
	private final int laserColor;
	private int laserY = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		cornerColor = getResources().getColor(R.color.viewfinder_corner);
		laserColor = getResources().getColor(R.color.viewfinder_laser);
	}

	@Override
	public void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		// Nothing is drawn until CameraManager.init has run.
		if (manager == null) {
			return;
		}
		Rect frame = manager.getFramingRect();
		int width = getWidth(), height = getHeight();
		paint.setColor(maskColor);
		// Four rectangles: full width above and below the square, and the left and right strips
		// beside it.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// Each corner is two bars a tenth of the square's side long and 6 pixels thick, so a
		// 600-pixel square gets 60-pixel bars.
		int corner = frame.width() / 10, thick = 6;
		paint.setColor(cornerColor);
		canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
		canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

		// The laser wraps to the top once its bar would pass the bottom corner bars; the -1 set by
		// drawViewfinder also lands here.
		if (laserY < frame.top || laserY > frame.bottom - thick) {
			laserY = frame.top;
		}
		paint.setColor(laserColor);
		canvas.drawRect(frame.left + thick, laserY, frame.right - thick, laserY + 3, paint);
		laserY += 5;
		// Only the square's area is redrawn, after 80 ms.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	public void drawViewfinder() {
		laserY = -1;
		invalidate();
	}
}
