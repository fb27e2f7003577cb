/*
 * Draws a countdown ring with two arcs: a grey full circle as the track and, on top of it, a blue
 * arc that starts at the top (270°). Its sweep is set by updateRatio, which then redraws the view.
 * All geometry is fixed in dp at construction, so the ring does not follow the view's measured
 * size.
 */
package com.quabezo.park.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CountdownViewForDeparture extends View {
	private Context mContext;
	private Paint paint;
	private RectF rect;
	private int center;
	private int radius;
	private int thick;
	private float startAngle;
	private float sweepAngle;

	public CountdownViewForDeparture(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public CountdownViewForDeparture(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CountdownViewForDeparture(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		center = 65;
		radius = 60;
		thick = 8;
		center = dp2px(mContext,center);
		radius = dp2px(mContext,radius);
		thick = dp2px(mContext,thick);
		// With center 65dp and radius 60dp the ring's bounds run from 5dp to 125dp on both axes.
		// The 8dp stroke is centred on that edge, so it reaches from 1dp to 129dp.
		rect = new RectF(center - radius, center
				- radius, center + radius, center + radius);
		startAngle = 270;
		// The ring starts full, so it shows complete until updateRatio is first called.
		sweepAngle = 360;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(thick);
		paint.setColor(Color.parseColor("#cacaca"));
		canvas.drawArc(rect, 0, 360, false, paint);
		paint.setColor(Color.parseColor("#48b4ff"));
		canvas.drawArc(rect, startAngle, sweepAngle, false, paint);
	}

	private int dp2px(Context context, float dpValue){
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 65dp at density 1.5 gives
		// 97.5 + 0.5 = 98.
		return (int) (dpValue * scale + 0.5f);
	}

	public void updateRatio(float ratio) {
		// A ratio of 0.25 gives a 90° blue arc clockwise from the top, 1 fills the ring, and 0
		// leaves only the grey track. Values outside 0..1 are not clamped.
		sweepAngle = 360 * ratio;
		invalidate();
	}

}
