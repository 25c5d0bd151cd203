/*
 * Draws up to five thin vertical colour bars from left to right, with a short horizontal tick on
 * the last bar drawn, an optional highlight strip and a count of the colours that did not fit.
 * setColors replaces the list and requests a new layout, because the measured width depends on how
 * many colours there are.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import lib.shared.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AncestorsColorsView extends View {
	/**
	 * Black at alpha 128, painted behind the overflow count text.
	 */
	private static final int overflowBackgroundColor = ViewUtils.withAlpha(Color.BLACK, 128);

	private final float itemWidth;
	private final float gap;
	private final float markerThickness;
	private final List<Integer> colors = new ArrayList<>();
	private Integer highlightColor = null;

	public AncestorsColorsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		itemWidth = ViewUtils.dpToPx(context, 14);
		gap = ViewUtils.dpToPx(context, 4);
		markerThickness = ViewUtils.dpToPx(context, 2);
	}

	public void setColors(List<Integer> colors, Integer highlightColor) {
		this.colors.clear();
		if (colors != null) {
			for (Integer color : colors) {
				if (color != null) {
					this.colors.add(color);
				}
			}
		}
		this.highlightColor = highlightColor;

		invalidate();
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is one itemWidth more than the number of bars shown, which is capped at five:
		// three colours at 14dp give 4 × 14 = 56dp. Height is taken from the spec as given.
		setMeasuredDimension((int) ((Math.min(colors.size(), 5) + 1) * itemWidth), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (colors.isEmpty()) {
			return;
		}

		final int width = ViewUtils.getCanvasWidth(canvas);
		final int height = ViewUtils.getCanvasHeight(canvas);
		final int center = height / 2;
		final int maxItemCount = 5;
		final int lastLocationItemIndex = colors.size() - 1;

		Paint paint = new Paint();

		// normal items
		for (int i = 0; i < colors.size(); i++) {
			// Index 4 and above use the last colour, and the loop stops after index 4. With seven
			// colours, bars 0-3 get their own colours and bar 4 gets colour 6.
			final Integer color = i >= maxItemCount - 1 ? colors.get(lastLocationItemIndex) : colors.get(i);
			if (color == null) {
				continue;
			}
			paint.setColor(color);
			// Bar i's right edge sits one gap left of the (i+1)th itemWidth boundary; i = 0 with
			// 14dp items, a 4dp gap and a 2dp marker spans 8dp to 10dp.
			final float x1 = itemWidth * (i + 1) - gap;
			final float x0 = x1 - markerThickness;
			canvas.drawRect(x0, 0, x1, height, paint);

			if (i == lastLocationItemIndex || i == maxItemCount - 1) {
				canvas.drawRect(x0, center - markerThickness / 2, x1 + gap, center + markerThickness / 2, paint);
			}
			if (i >= maxItemCount - 1) {
				break;
			}
		}

		// highlight item
		final Integer highlightColor = this.highlightColor;
		// Drawn only when there are at least five colours, as a thin strip along the bottom of the
		// right-most itemWidth slot.
		if (lastLocationItemIndex >= maxItemCount - 1 && highlightColor != null) {
			paint.setColor(highlightColor);
			canvas.drawRect(width - itemWidth - gap, height - markerThickness, width - gap, height, paint);
		}

		// anything to display over these elements
		final int overflowCount = lastLocationItemIndex - (maxItemCount - 1);
		if (overflowCount > 0) {
			paint.setTextSize(3 * itemWidth / 4);

			String text;
			if (overflowCount >= 10) {
				text = ":D";
			} else {
				text = "+" + overflowCount;
			}

			// Text starts half an item left of the fourth boundary, 3.5 itemWidths from the left,
			// over a dark box one item tall.
			float textX = (maxItemCount - 1) * itemWidth - itemWidth / 2;
			float textY = center;

			// display background rectangle behind the text
			final float padding = gap;
			paint.setColor(overflowBackgroundColor);
			canvas.drawRect(textX - padding, textY - itemWidth / 2, textX + itemWidth, textY + itemWidth / 2, paint);
			paint.setColor(Color.WHITE);

			canvas.drawText(text, textX, textY + paint.getTextSize() / 3, paint);
		}
	}
}
