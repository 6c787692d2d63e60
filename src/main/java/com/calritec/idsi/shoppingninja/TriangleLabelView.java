/*
 * A view that fills the triangle above its diagonal, from top left to bottom right, and draws
 * centred bold white text inside it, sized from the view's height.
 */
package com.calritec.idsi.shoppingninja;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A solid triangle in the top right corner with a short text, such as the discount, on it.
 */
public class TriangleLabelView extends View {

	private final Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path triangle = new Path();
	private String secondaryText = "";

	public TriangleLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		trianglePaint.setColor(Color.rgb(211, 47, 47));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
	}

	public void setSecondaryText(String text) {
		secondaryText = text;
		// The text is also set as the content description, so accessibility services read it.
		setContentDescription(text);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		triangle.reset();
		triangle.moveTo(0, 0);
		triangle.lineTo(w, 0);
		triangle.lineTo(w, h);
		triangle.close();
		canvas.drawPath(triangle, trianglePaint);
		textPaint.setTextSize(h / 5f);
		// For a 100 by 100 view the text is 20 high, centred at x 65 with its baseline at y 40,
		// which lies inside the triangle.
		canvas.drawText(secondaryText, w * 0.65f, h * 0.4f, textPaint);
	}
}
