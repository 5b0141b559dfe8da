/*
 * Draws one light grey dashed vertical line through the view's horizontal centre, from top to
 * bottom.
 */
package com.bradavia.jjh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical dashed line down the middle of the view (the order state timeline).
 */
public class DashedLineView extends View {
	private Paint paint;
	/**
	 * Reused on every draw; reset stops earlier lines from piling up.
	 */
	private Path path = new Path();

	public DashedLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Width and dash lengths scale with density: at density 2 the stroke is 2 px, with 8 px
		// dashes and 6 px gaps.
		float density = getResources().getDisplayMetrics().density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffcccccc);
		paint.setStrokeWidth(density);
		paint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 3 * density }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = getWidth() / 2f;
		path.reset();
		path.moveTo(x, 0);
		path.lineTo(x, getHeight());
		canvas.drawPath(path, paint);
	}
}
