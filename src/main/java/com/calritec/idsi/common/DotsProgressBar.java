/*
 * A custom view that draws a centred row of dots with one lit at a time. A runnable that re-posts
 * itself advances the lit index every 300 ms from attach until detach, and each step triggers a
 * redraw.
 */
package com.calritec.idsi.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots with one lit dot that moves along while the view is shown.
 */
public class DotsProgressBar extends View {

	private static final long STEP_TIME = 300;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int dotsCount = 3;
	private int lit = 0;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			// Wraps around, so with three dots the lit index runs 0, 1, 2, 0; the modulo needs
			// dotsCount of at least one.
			lit = (lit + 1) % dotsCount;
			invalidate();
			postDelayed(this, STEP_TIME);
		}
	};

	public DotsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDotsCount(int count) {
		dotsCount = count;
		lit = 0;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(step, STEP_TIME);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(step);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 4f;
		float gap = radius * 4;
		// Centres the row: with width 200 and height 40, the radius is 10, the gap is 40, and
		// three dots sit at x 60, 100 and 140.
		float x = (getWidth() - gap * (dotsCount - 1)) / 2;
		for (int i = 0; i < dotsCount; i++) {
			paint.setColor(i == lit ? Color.WHITE : Color.argb(96, 255, 255, 255));
			canvas.drawCircle(x + i * gap, getHeight() / 2f, radius, paint);
		}
	}
}
