/*
 * Shows one image slot inflated from a layout, and exposes its open, more, add and border subviews
 * as public fields for the owner to wire up and toggle. setImagePath stores the path, blanks the
 * image and loads a 128x128 center-cropped thumbnail through Picasso. The thumbnail comes straight
 * from the local file, or, when a FileFetcher has been set, from the file the fetcher returns
 * through its callback. A counter tags each call so that a late fetcher result for an earlier path
 * is discarded. Set the fetcher before setImagePath for it to apply to that path.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import lib.common.base.ResourceIds;
import lib.common.base.ResourceLayouts;
import lib.common.files.CommonUtils;
import lib.common.files.FileFetcher;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageItemView extends FrameLayout {

    private FileFetcher fileFetcher = null;
    private ImageView imageView;
    private String imagePath = null;
    /**
     * Incremented on every setImagePath call; each fetch callback captures the value current when
     * it started and draws only if it still matches.
     */
    private int requestCounter = 0;

    public View openButton;
    public View moreButton;
    public View addButton;
    public View borderView;

    public ImageItemView(final Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        final View rootView = LayoutInflater.from(getContext()).inflate(ResourceLayouts.component_image_selector_item_view, this);

        imageView = rootView.findViewById(ResourceIds.component_image_selector_item_view_imageview);
        openButton = rootView.findViewById(ResourceIds.component_image_selector_item_view_open_button);
        moreButton = rootView.findViewById(ResourceIds.component_image_selector_item_view_more_button);
        addButton = rootView.findViewById(ResourceIds.component_image_selector_item_view_add_button);
        borderView = rootView.findViewById(ResourceIds.component_image_selector_item_view_border);
    }

    /**
     * Returns the path last given to setImagePath; null marks an empty slot, and ImageSelectorView
     * relies on that to choose which buttons show.
     */
    public String getImageFileAbsPath() {
        return imagePath;
    }

    public void setFileFetcher(final FileFetcher fileFetcher) {
        this.fileFetcher = fileFetcher;
    }

    public void setImagePath(final String imagePath) {
        this.imagePath = imagePath;

        // clear image
        imageView.setImageBitmap(null);

        // results of older requests are dropped once a newer one has started, or a null path is set
        final int requestId = ++requestCounter;

        if (this.imagePath == null) {
            return;
        }

        // Without a fetcher the path is read as a local file path and loaded directly.
        if (fileFetcher == null) {
            Picasso.with(getContext()).load(new File(this.imagePath)).centerCrop().resize(128, 128).into(imageView);
        } else {
            fileFetcher.fetch(this.imagePath, new CommonUtils.Callback<File>() {
                @Override
                public void onResult(final File file) {
                    // A null file from the fetcher leaves the slot blank.
                    if (file == null) {
                        return;
                    }
                    if (requestId != requestCounter) {
                        return;
                    }
                    Picasso.with(getContext()).load(file).centerCrop().resize(128, 128).into(imageView);
                }
            });
        }
    }

}
