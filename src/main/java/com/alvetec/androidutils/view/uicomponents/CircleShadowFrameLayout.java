/*
 * Wraps its content in a circular drop shadow: each draw paints a black radial-gradient circle
 * behind the children before the normal frame drawing. After inflation a full-size plain child is
 * added and given an elevation style through ViewStyler. That helper's corner, clip and radii
 * values are reset to the circle radius on every draw. Click and long-click listeners set on the
 * layout are redirected to that child.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CircleShadowFrameLayout extends FrameLayout {
	private final static int shadowCenterColor = Color.argb(100, 0, 0, 0);
	private final static int shadowEdgeColor = Color.argb(0, 0, 0, 0);

	private View childView;

	private ViewStyler shadowHelper;

	public CircleShadowFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		// Clears the draw-skipping flag a FrameLayout starts with, so the overridden draw paints
		// the shadow even without a background.
		setWillNotDraw(false);
	}

	@Override
	public void draw(Canvas canvas) {
		final int extraPadding = getPaddingBottom()/2 + getPaddingTop()/2;
		// Half the canvas width less half the top and bottom padding: width 100 with 10px top and
		// bottom padding gives 50 - 10 = 40. Nothing extra is drawn when this is zero or negative.
		float radius = canvas.getWidth() / 2 - extraPadding;

		if (radius > 0) {
			if (shadowHelper != null) {
				shadowHelper.setCornerRadius(radius);
				shadowHelper.setClipRadius(radius);
				shadowHelper.setRadii(radius, radius);
			}

			Paint shadowPaint = new Paint();
			shadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			final int centerX = (canvas.getWidth()-getPaddingLeft()-getPaddingRight())/2+getPaddingLeft();
			// Uses the horizontal centre of the padded area. Vertically the centre is pushed down
			// by half the extra padding, so height 100 with extraPadding 10 gives 55.
			final int centerY = (canvas.getHeight()+extraPadding)/2;
			// Solid shadow colour out to 70% of the radius, then fading to fully transparent at
			// the edge.
			shadowPaint.setShader(new RadialGradient(centerX, centerY,
					radius,
					new int[]{shadowCenterColor, shadowCenterColor, shadowEdgeColor},
					new float[]{0f, 0.7f, 1f},
					Shader.TileMode.CLAMP));
			canvas.drawCircle(centerX, centerY,
					radius,
					shadowPaint);
		}

		super.draw(canvas);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		childView = new View(getContext());
		// The helper exists only from this point on, which is why draw checks it for null.
		shadowHelper = ViewStyler.attach(childView, false);
		shadowHelper.setElevationLevel(4);
		// The child fills the layout, so it receives touches across the whole layout.
		addView(childView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Once the child exists the listener goes to it; before that, to this layout itself.
		if (childView != null) { // the child view only exists after onFinishInflate()
			childView.setOnClickListener(l);
		} else {
			super.setOnClickListener(l);
		}
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		if (childView != null) { // the child view only exists after onFinishInflate()
			childView.setOnLongClickListener(l);
		} else {
			super.setOnLongClickListener(l);
		}
	}
}
