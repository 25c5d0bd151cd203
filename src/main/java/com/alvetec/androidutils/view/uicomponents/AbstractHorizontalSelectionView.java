/*
 * Shows a horizontally scrolling row of equal square item views, one per value, and keeps one
 * value marked as selected. A subclass supplies the starting values, builds each item view, styles
 * it as selected or not, and names the analytics event sent on click. After inflation the starting
 * values are added to a horizontal LinearLayout that becomes the only child. availableValues, the
 * container's children and itemViews are kept in the same order, so one index addresses all three.
 * Selecting a value restyles every item and scrolls so the selected item sits centred.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.alvetec.androidutils.controller.listeners.EventClickListener;

import lib.shared.tracking.events.Analytics;
import lib.shared.ui.R;
import lib.core.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

abstract public class AbstractHorizontalSelectionView<T, V extends View> extends HorizontalScrollView {
	private LinearLayout container;
	private T selectedValue = null;
	private final List<T> availableValues = new ArrayList<>();
	private final List<V> itemViews = new ArrayList<>();

	/**
	 * True until the first draw outside edit mode. That draw does the first scroll to the selected
	 * item, once item views have real positions.
	 */
	private boolean pendingScroll = true;

	public AbstractHorizontalSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initContainer();
	}

	abstract protected T[] getInitialValues();

	abstract protected Analytics.AEvent getValueSelectedAEvent();

	abstract protected V createView(T value);

	abstract protected void updateItemView(V view, boolean isSelected);

	protected void onValueClicked(View v, T value) {
		selectValue(value, true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// In the layout editor no values are loaded and the container is never added.
		if (isInEditMode()) {
			return;
		}

		final T[] initialValues = getInitialValues();

		setOverScrollMode(OVER_SCROLL_NEVER);
		setHorizontalScrollBarEnabled(false);

		for (T initialItem : initialValues) {
			addValue(initialItem);
		}
		addView(container);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode()) {
			return;
		}

		// scroll to the selected item
		if (pendingScroll) {
			pendingScroll = false;
			scrollToSelected(false);
		}
	}

	/**
	 * Side length in pixels of every item; insertValue uses it for both width and height.
	 */
	int getItemViewSize() {
		return getContext().getResources().getDimensionPixelSize(R.dimen.clickable_item_default_height);
	}

	private void initContainer() {
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * A null index appends; otherwise the value, its view and the container child all go in at
	 * that index, which must be between 0 and the current size. The click listener captures the
	 * value rather than a position, so moving items keeps clicks pointing at the right value.
	 */
	public void insertValue(Integer index, final T value) {
		final int size = getItemViewSize();
		final LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
				size,
				size);

		final V itemView = createView(value);
		itemView.setOnClickListener(new EventClickListener(getValueSelectedAEvent()) {
			@Override
			protected void onViewClicked(View v) {
				onValueClicked(v, value);
			}
		});
		if (index == null) {
			availableValues.add(value);
			container.addView(itemView, itemLayoutParams);
			itemViews.add(itemView);
		} else {
			availableValues.add(index, value);
			container.addView(itemView, index, itemLayoutParams);
			itemViews.add(index, itemView);
		}
	}

	public void addValue(final T value) {
		insertValue(null, value);
	}

	public void addValues(List<T> values) {
		if (values == null) {
			return;
		}
		for (T value : values) {
			addValue(value);
		}
	}

	/**
	 * Swaps the value with its left neighbour. With [a, b, c], moveBackward(c) finds index 2,
	 * removes c and reinserts it at 1, giving [a, c, b]. A value at index 0 or not present (-1) is
	 * left alone.
	 */
	public void moveBackward(final T value) {
		final int valueIndex = availableValues.indexOf(value);
		if (valueIndex < 1
				|| valueIndex > availableValues.size() - 1) {
			return;
		}

		removeValue(value);
		insertValue(valueIndex - 1, value);
	}

	public void moveForward(final T value) {
		final int valueIndex = availableValues.indexOf(value);
		// Only indexes up to size - 2 move forward. With 5 values, indexes 0 to 3 move one step
		// and 4 stays.
		if (valueIndex < 0
				|| valueIndex > availableValues.size() - 2) {
			return;
		}

		removeValue(value);
		insertValue(valueIndex + 1, value);
	}

	/**
	 * Looks up the first equal entry with List.indexOf and removes that index from all three
	 * aligned lists; an absent value does nothing.
	 */
	public void removeValue(final T value) {
		final int index = availableValues.indexOf(value);
		if (index == -1) {
			return;
		}
		availableValues.remove(index);
		container.removeViewAt(index);
		itemViews.remove(index);
	}

	/**
	 * selectedValue is stored even when no item matches. In that case every item ends up styled
	 * unselected and scrollToSelected finds nothing to scroll to.
	 */
	public void selectValue(final T value, final boolean smoothScroll) {
		selectedValue = value;
		boolean isSelectionApplied = false;
		// update display for all values
		for (int position = 0; position < availableValues.size(); position++) {
			if (CommonUtils.areEqual(value, availableValues.get(position))) {
				isSelectionApplied = true;
				updateItemView(itemViews.get(position), true);
			} else {
				updateItemView(itemViews.get(position), false);
			}
		}

		scrollToSelected(smoothScroll);

		if (!isSelectionApplied) {
			for (int position = 0; position < availableValues.size(); position++) {
				updateItemView(itemViews.get(position), false);
			}
		}
	}

	/**
	 * Centres the first item equal to selectedValue. The target x is the item's left edge minus
	 * half this view's width plus half the item's width: left 300, view width 200 and item width
	 * 48 give 300 - 100 + 24 = 224. The smooth variant is posted, so positions are read when the
	 * runnable runs.
	 */
	private void scrollToSelected(final boolean smooth) {
		for (int position = 0; position < availableValues.size(); position++) {
			if (CommonUtils.areEqual(selectedValue, availableValues.get(position))) {
				final int selectedPosition = position;
				if (smooth) {
					post(new Runnable() {
						@Override
						public void run() {
							smoothScrollTo(itemViews.get(selectedPosition).getLeft() - getWidth() / 2 + itemViews.get(selectedPosition).getWidth() / 2, 0);
						}
					});
				} else {
					scrollTo(itemViews.get(position).getLeft() - getWidth() / 2 + itemViews.get(position).getWidth() / 2, 0);
				}
				break;
			}
		}
	}

	public int indexOfValue(final T value) {
		if (value == null) {
			return -1;
		}
		for (int i = 0;i<availableValues.size();i++) {
			if (CommonUtils.areEqual(value, availableValues.get(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the internal list itself, so adding or removing through it bypasses the container
	 * and itemViews and breaks their index alignment.
	 */
	public List<T> getAvailableValues() {
		return availableValues;
	}

	public T getSelectedValue() {
		return selectedValue;
	}

	/**
	 * Gives -1 when nothing is selected or when the selected value is no longer in the list.
	 */
	public int getSelectedValueIndex() {
		return indexOfValue(selectedValue);
	}

	/** this method will also clear the values */
	public void setAvailableValues(List<T> values) {
		// Removes from the last index down, so each removal leaves the indexes still to visit
		// unchanged. The stored selectedValue is kept, but the new item views are not restyled for
		// it here.
		for (int i = availableValues.size() - 1; i >= 0; i--) {
			removeValue(availableValues.get(i));
		}

		if (values != null) {
			for (T value : values) {
				addValue(value);
			}
		}
	}

	/**
	 * Selects without animation; a subclass override of selectValue also applies on this path.
	 */
	public void setSelectedValue(final T value) {
		selectValue(value, false);
	}
}
