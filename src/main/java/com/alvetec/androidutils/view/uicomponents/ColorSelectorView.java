/*
 * Colour-picker strip built on AbstractHorizontalSelectionView, with one SelectableColorView per
 * colour integer from a resource array. Selecting a colour that is not in the strip adds it first,
 * so any colour passed to selectValue or setSelectedValue ends up shown and checked.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;

import lib.shared.tracking.events.Analytics;
import lib.shared.ui.R;

public class ColorSelectorView extends AbstractHorizontalSelectionView<Integer, SelectableColorView> {
	public ColorSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Integer[] getInitialValues() {
		final int[] colors = getContext().getResources().getIntArray(R.array.markers_custom_colors);
		final Integer[] initialValues = new Integer[colors.length];
		for (int i = 0; i < colors.length; i++) {
			initialValues[i] = colors[i];
		}

		return initialValues;
	}

	@Override
	protected Analytics.AEvent getValueSelectedAEvent() {
		return Analytics.AEvent.COLOR_SELECTION;
	}

	@Override
	protected SelectableColorView createView(Integer value) {
		final SelectableColorView itemView = new SelectableColorView(getContext());
		// A null value keeps the view's default paint colour.
		if (value != null) {
			itemView.setPaintColor(value);
		}

		return itemView;
	}

	@Override
	protected void updateItemView(SelectableColorView view, boolean isSelected) {
		view.setChecked(isSelected);
	}

	/**
	 * Lets the posted Runnable reach the base selectValue without going back through this class's
	 * override and its contains check.
	 */
	private void selectValueDirectly(final Integer value, final boolean smoothScroll) {
		super.selectValue(value, smoothScroll);
	}

	@Override
	public void selectValue(final Integer value, final boolean smoothScroll) {
		if (getAvailableValues().contains(value)) {
			selectValueDirectly(value, smoothScroll);
		} else {
			// add the color and then select it
			addValue(value);
			// Selection is posted so it runs in a later pass of the UI message queue, after the
			// new item has been added to the container.
			post(new Runnable() {
				@Override
				public void run() {
					selectValueDirectly(value, smoothScroll);
				}
			});
		}
	}
}
