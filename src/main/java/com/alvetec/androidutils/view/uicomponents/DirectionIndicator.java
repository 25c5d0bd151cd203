/*
 * Draws a compass dial centred in the view: a ring, a red triangle with an N pointing north, and
 * optionally a band showing the direction of an objective with its error margin. Angles are
 * applied by rotating the canvas, first by the north angle and then by the objective angle on top,
 * so the objective is placed relative to north. The setters only store values. The next draw uses
 * them, and no redraw is requested here.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import lib.shared.ui.R;
import lib.shared.ui.ViewUtils;

public class DirectionIndicator extends View {
	private float northDirectionRadian = 0;
	private int objectivePOIColor;
	/**
	 * Defaults to 30 degrees; null hides the objective band.
	 */
	private Float objectiveDirectionFromNorthDegree = 30f; // positive is from north towards east. Can be null if unknown
	/**
	 * Half-width of the band in degrees. Null hides the band, and NaN or anything under 10 is
	 * drawn as 10.
	 */
	private Float objectiveDirectionFromNorthErrorMarginDegree = 50f;

	public DirectionIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		setObjectivePOIColor(ViewUtils.getColor(getContext(), R.color.green));
	}

	public void setNorthDirectionRadian(float directionRadian) {
		this.northDirectionRadian = directionRadian;
	}
	public void setObjectivePOIColor(int color) {
		// ANDs the alpha byte with 0xaa and keeps the RGB bytes, so an opaque colour becomes alpha
		// 0xaa.
		objectivePOIColor = color & 0xaaffffff;
	}

	/** positive means from north towards east. */
	public void setObjectiveDirectionFromNorthDegree(Float objectiveDirectionFromNorthDegree) {
		this.objectiveDirectionFromNorthDegree = objectiveDirectionFromNorthDegree;
	}

	public void setObjectiveDirectionFromNorthErrorMarginDegree(Float objectiveDirectionFromNorthErrorMarginDegree) {
		this.objectiveDirectionFromNorthErrorMarginDegree = objectiveDirectionFromNorthErrorMarginDegree;
	}

	/** radius represent the radius of the circle
	 * touching the center of the horizontal boundaries of the view*/
	@SuppressLint("MissingSuperCall")
	@Override
	public void draw(Canvas canvas) {
		// super.draw is not called, so only what this method paints appears. All sizes derive from
		// radius and radiusDiff: a 200 × 300 view gives radius 100, radiusDiff 20 and text size
		// 10.
		final int radius = Math.min(getWidth(), getHeight()) / 2;
		final int radiusDiff = radius / 5;
		final int circleStrokesWidth = getContext().getResources().getDimensionPixelSize(R.dimen.direction_indicator_strokes_width);
		final int compassColor = ViewUtils.getColor(getContext(), R.color.transparent_blue);
		final int objectivePOIErrorColor = ViewUtils.getColor(getContext(), R.color.black) & 0xaaffffff;

		Paint textPaint = new TextPaint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(radiusDiff/2);

		// center to draw the circle centered
		canvas.translate(getWidth()/2, getHeight()/2);
		// circle
		textPaint.setColor(compassColor);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setStrokeWidth(circleStrokesWidth);
		// The canvas has been moved to the view centre, so 0,0 is the middle. The ring is placed
		// so the outer edge of its stroke lies at radius - radiusDiff, which is 80 in the example.
		canvas.drawCircle(0, 0, radius - radiusDiff - circleStrokesWidth/2, textPaint);

		// North indicator
		canvas.rotate((float)-Math.toDegrees(northDirectionRadian));
		{
			// The canvas has been rotated by minus the north angle in degrees, so up in this block
			// points north. The triangle follows a 30-degree arc at radius - radiusDiff from -105
			// to -75 degrees, where -90 is straight up, then runs to the apex at (0, -radius).
			Path trianglePath = new Path();
			textPaint.setColor(0x88ff0000);
			textPaint.setStyle(Paint.Style.FILL);
			final int angle = 15;
			trianglePath.reset();
			trianglePath.moveTo((float)-Math.sin(Math.toRadians(angle)) * (radius - radiusDiff), (float)-Math.cos(Math.toRadians(angle)) * (radius - radiusDiff));
			trianglePath.arcTo(new RectF(-(radius - radiusDiff), -(radius - radiusDiff), radius - radiusDiff, radius - radiusDiff),
					-90-angle, 2 * angle);
			trianglePath.lineTo(0, -radius);
			trianglePath.lineTo((float)-Math.sin(Math.toRadians(angle)) * (radius - radiusDiff), (float)-Math.cos(Math.toRadians(angle)) * (radius - radiusDiff));
			canvas.drawPath(trianglePath, textPaint);

			// N letter indicator
			textPaint.setColor(Color.WHITE);
			float centerReduction = textPaint.measureText("N") / 2;
			// N is centred horizontally by subtracting half its width. Its baseline is
			// radiusDiff*3/4 inside the top edge, 85 above the centre in the example.
			canvas.drawText("N", -centerReduction, (radiusDiff * 3) / 4 - radius, textPaint);
		}

		// objective direction indicator
		if (objectiveDirectionFromNorthDegree != null && !Float.isNaN(objectiveDirectionFromNorthDegree) &&
				objectiveDirectionFromNorthErrorMarginDegree != null) {
			// Adds the objective angle on top of the north rotation; positive turns clockwise on
			// screen, from north towards east.
			canvas.rotate(objectiveDirectionFromNorthDegree);

			// draw the direction error range
			textPaint.setColor(objectivePOIColor);
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setStrokeWidth(radiusDiff);
			// min 10 to make sure that the arc is clearly visible if angle is too small
			float angleDiffFromDirection = Float.isNaN(objectiveDirectionFromNorthErrorMarginDegree) ? 10 : Math.max(objectiveDirectionFromNorthErrorMarginDegree, 10);
			// The band is centred at radius - 1.5 radiusDiff - s with a stroke of radiusDiff,
			// where s is the ring stroke width. It therefore fills from radius - 2 radiusDiff - s
			// to radius - radiusDiff - s, 60 - s to 80 - s in the example.
			RectF thickArcRectF = new RectF(-(radius - (radiusDiff * 3) / 2 - circleStrokesWidth), -(radius - (radiusDiff * 3) / 2 - circleStrokesWidth), (radius - (radiusDiff * 3) / 2 - circleStrokesWidth), (radius - (radiusDiff * 3) / 2 - circleStrokesWidth));

			// The sweep starts margin degrees left of straight up and covers twice the margin: a
			// margin of 50 gives -140 to -40.
			canvas.drawArc(thickArcRectF, -90-angleDiffFromDirection, 2 * angleDiffFromDirection, false, textPaint);

			// draw the contrast arcs
			textPaint.setColor(objectivePOIErrorColor);
			textPaint.setStrokeWidth(1);
			// The two thin contrast arcs trace the outer and inner edges of the band.
			RectF outerDirectionErrorRectF = new RectF(-(radius - radiusDiff - circleStrokesWidth), -(radius - radiusDiff - circleStrokesWidth), (radius - radiusDiff - circleStrokesWidth), (radius - radiusDiff - circleStrokesWidth));
			canvas.drawArc(outerDirectionErrorRectF, -90-angleDiffFromDirection, 2 * angleDiffFromDirection, false, textPaint);
			RectF basicDirectionArcRectF = new RectF(-(radius - radiusDiff * 2 - circleStrokesWidth), -(radius - radiusDiff * 2 - circleStrokesWidth), (radius - radiusDiff * 2 - circleStrokesWidth), (radius - radiusDiff * 2 - circleStrokesWidth));
			canvas.drawArc(basicDirectionArcRectF, -90-angleDiffFromDirection, 2 * angleDiffFromDirection, false, textPaint);
			// Radial end lines close both ends of the band. From 180 degrees on, the sweep is a
			// full circle and has no ends.
			if (angleDiffFromDirection < 180) {
				canvas.drawLine((float) -Math.sin(Math.toRadians(angleDiffFromDirection)) * (radius - radiusDiff * 2 - circleStrokesWidth), (float) -Math.cos(Math.toRadians(angleDiffFromDirection)) * (radius - radiusDiff * 2 - circleStrokesWidth),
						(float) -Math.sin(Math.toRadians(angleDiffFromDirection)) * (radius - radiusDiff - circleStrokesWidth), (float) -Math.cos(Math.toRadians(angleDiffFromDirection)) * (radius - radiusDiff - circleStrokesWidth), textPaint);
				canvas.drawLine((float) Math.sin(Math.toRadians(angleDiffFromDirection)) * (radius - radiusDiff * 2 - circleStrokesWidth), (float) -Math.cos(Math.toRadians(angleDiffFromDirection)) * (radius - radiusDiff * 2 - circleStrokesWidth),
						(float) Math.sin(Math.toRadians(angleDiffFromDirection)) * (radius - radiusDiff - circleStrokesWidth), (float) -Math.cos(Math.toRadians(angleDiffFromDirection)) * (radius - radiusDiff - circleStrokesWidth), textPaint);
			}

			// draw the objective direction dot
			textPaint.setStrokeWidth(circleStrokesWidth);
			textPaint.setStyle(Paint.Style.FILL);
			// Dot of radius radiusDiff/4 at the middle of the band on the objective direction: 5px
			// across at radius 70 - s in the example.
			canvas.drawCircle(0, -radius + (radiusDiff * 3) / 2 + circleStrokesWidth, radiusDiff/4, textPaint);
		}
	}
}
