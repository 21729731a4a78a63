/*
 * Paints the drawable's bitmap through a shader scaled so that its shorter side fills the view's
 * shorter side, inside a circle inset by the border, then strokes the border around it. Drawables
 * other than BitmapDrawable, and a view that has not been laid out yet, fall back to plain
 * ImageView drawing.
 */
package com.pelredor.bdp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelredor.bdp.R;

/**
 * An ImageView that shows its image cut to a circle, with a border of the width and colour given
 * by its attrs (R.styleable.CircleImageView).
 */
public class CircleImageView extends ImageView {

	private final int borderWidth;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// Width in pixels, with a default of 0, which means no border ring is drawn.
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		float size = Math.min(getWidth(), getHeight());
		// For a 100×100 view with a 4 px border, the image circle has radius 46.
		float radius = size / 2 - borderWidth;
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// For a 400×300 bitmap in a 100 px view, the scale is 100/300 ≈ 0.333, giving about
		// 133×100. The shader is anchored at the top-left, so the circle shows the left part of a
		// wide image.
		float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
		matrix.setScale(scale, scale);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, bitmapPaint);
		if (borderWidth > 0) {
			// A stroke is centred on its path, so radius + half the width fills the ring from 46
			// to 50 in the example and reaches the view's edge.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius + borderWidth / 2f, borderPaint);
		}
	}
}
