/*
 * A horizontal selector of image paths built on AbstractHorizontalSelectionView, with one
 * ImageItemView per String value. getInitialValues seeds a single null value, which renders as an
 * empty slot showing only the add button. createView wires each item's buttons to the
 * SelectionListener through tracked analytics events. updateItemView shows open and more only on a
 * selected item that holds a path. When selection is disabled, tapping an item reports an open at
 * the item's center instead of selecting it.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alvetec.androidutils.controller.listeners.TrackedClickListener;

import lib.common.analytics.tracking.AnalyticsEvents;
import lib.common.files.FileFetcher;

public class ImageSelectorView extends AbstractHorizontalSelectionView<String, ImageItemView> {
    private FileFetcher fileFetcher = null;
    private SelectionListener listener = null;
    private boolean selectionAllowed = true;

    /**
     * Leaves onMoreClicked and onAddClicked as no-ops, so subclasses only have to implement
     * onOpenClicked.
     */
    public static abstract class EmptySelectionListener implements SelectionListener {

        @Override
        public void onMoreClicked(final String absImageFilePath) {

        }

        @Override
        public void onAddClicked() {

        }
    }

    public interface SelectionListener {
        void onOpenClicked(int selectButtonCenterX, int selectButtonCenterY, String absImageFilePath);

        void onMoreClicked(String absImageFilePath);

        void onAddClicked();
    }

    public ImageSelectorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String[] getInitialValues() {
        // A one-element array whose single entry is null, so the selector starts with one empty
        // item.
        return new String[1];
    }

    @Override
    protected int getItemViewSize() {
        final ViewGroup.LayoutParams params = getLayoutParams();
        // The item size follows the selector's own height, taken from its layout params when
        // present and from the measured height otherwise.
        return params == null ? getMeasuredHeight() : params.height;
    }

    @Override
    protected AnalyticsEvents.Event getValueSelectedAEvent() {
        return AnalyticsEvents.Event.IMAGE_SELECTOR_SELECTION;
    }

    @Override
    protected ImageItemView createView(final String value) {
        final ImageItemView itemView = new ImageItemView(getContext());

        // The fetcher must be passed before setImagePath, because the item starts loading at once.
        itemView.setFileFetcher(fileFetcher);
        itemView.setImagePath(value);

        // New items start unselected, so only the add button or only the border shows, depending
        // on whether value is null.
        updateItemView(itemView, false);

        itemView.openButton.setOnClickListener(new TrackedClickListener(AnalyticsEvents.Event.IMAGE_SELECTOR_OPEN) {
            @Override
            protected void onClicked(final View v) {
                // Ignored for the empty slot, whose value is null.
                if (value != null && listener != null) {
                    final int[] location = new int[2];
                    itemView.getLocationInWindow(location);
                    // The reported point lies three quarters of the width across and one quarter
                    // of the width down from the item's top-left; a 200px-wide item at window (10,
                    // 50) gives size 50 and reports (160, 100).
                    final int size = itemView.getMeasuredWidth() / 4;
                    listener.onOpenClicked(location[0] + size * 3, location[1] + size, value);
                }
            }
        });
        itemView.moreButton.setOnClickListener(new TrackedClickListener(AnalyticsEvents.Event.IMAGE_SELECTOR_MORE) {
            @Override
            protected void onClicked(final View v) {
                if (listener != null) {
                    // value can be null for the empty slot, but updateItemView hides this button
                    // on any item without a path.
                    listener.onMoreClicked(value);
                }
            }
        });
        itemView.addButton.setOnClickListener(new TrackedClickListener(AnalyticsEvents.Event.IMAGE_SELECTOR_ADD) {
            @Override
            protected void onClicked(final View v) {
                if (listener != null) {
                    listener.onAddClicked();
                }
            }
        });

        return itemView;
    }

    @Override
    protected void updateItemView(final ImageItemView itemView, final boolean isSelected) {
        boolean dataAvailable = itemView.getImageFileAbsPath() != null;
        // Open and more show only on the selected item that has an image; add shows only on an
        // empty item, and the border only on items with an image.
        itemView.openButton.setVisibility(dataAvailable && isSelected ? View.VISIBLE : View.GONE);
        itemView.moreButton.setVisibility(dataAvailable && isSelected ? View.VISIBLE : View.GONE);

        itemView.addButton.setVisibility(dataAvailable ? View.GONE : View.VISIBLE);

        itemView.borderView.setVisibility(dataAvailable ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onValueClicked(final View v, final String value) {
        // With selection allowed, the base class handles the click; otherwise the click becomes an
        // open request at the view's center.
        if (selectionAllowed) {
            super.onValueClicked(v, value);
            return;
        }

        if (listener != null) {
            final int[] location = new int[2];
            v.getLocationInWindow(location);
            // A 120x80 view at window (30, 40) reports (90, 80).
            listener.onOpenClicked(location[0] + v.getMeasuredWidth() / 2, location[1] + v.getMeasuredHeight() / 2, value);
        }
    }

    public void setFileFetcher(final FileFetcher fileFetcher) {
        this.fileFetcher = fileFetcher;
    }

    public void setListener(final SelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectionAllowed(final boolean selectionAllowed) {
        this.selectionAllowed = selectionAllowed;
    }

}
