/*
 * Draws a light grey full ring, then an orange arc over it that starts at the top and sweeps
 * progress/max of 360 degrees. The setters only store volatile values and call postInvalidate, so
 * the drawing itself always happens later in onDraw.
 */
package com.zenvario.reader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private volatile int max = 100;
	private volatile int progress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the shorter side, at least 2 px, and the oval is inset by one
		// stroke width on every side; an 80x80 view gives stroke 8 and an oval from 8 to 72.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
		paint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0xfe, 0x5b, 0x31));
		// With max of zero or less the arc has no sweep; progress 25 of max 100 sweeps 90 degrees,
		// from -90 (top) to 0 (right).
		canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);
	}
}
