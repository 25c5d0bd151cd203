/*
 * Overlays a status message and one action button on a map container and keeps refreshing them
 * until the map controller reports dismissal. show builds a MapController, inflates the overlay
 * into this layout and registers a listener that sets the dismissed flag and removes the overlay.
 * It then starts updateOverlay, which re-posts itself on this view every 500 ms. Each tick
 * re-checks Play Services availability, picks the loading, retry or error text from the Config,
 * and calls mapController.update.
 */
package com.alvetec.androidutils.view.uicomponents.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.base.lib.core.ui.ClickHint;
import app.base.res.Ids;
import app.base.res.Layouts;

import com.alvetec.androidutils.controller.support.TrackedClickListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;

/**
 * Wraps the map view and shows an overlay message with an optional action until the map is ready.
 */
public class MapFragmentWrapper extends FrameLayout {

    /**
     * Time of the first overlay tick in epoch milliseconds; 0 means not started, and it is never
     * reset, so the 10 second limit counts from the first tick only.
     */
    private long timestamp = 0;
    private boolean shown = false;
    /**
     * Set by the dismiss listener; once true, every pending tick returns at once and posts no
     * further tick, which ends the loop.
     */
    private boolean dismissed = false;
    private MapController mapController = null;
    private View overlayView = null;
    private TextView messageView;
    private TextView actionButton;

    public MapFragmentWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Bundles the activity, map id, string resource ids, click hints and Play Store link that one
     * show call uses; subclasses decide what retry and error handling do.
     */
    public static abstract class Config {

        public final FragmentActivity activity;
        public final int mapId;
        public final int loadingMessage, readyMessage, errorMessage;
        public final int actionLabel;
        public final ClickHint retryHint, okHint;
        public final Uri playStoreUri;

        public Config(FragmentActivity activity, int mapId, int loadingMessage, int readyMessage, int errorMessage, int actionLabel, ClickHint retryHint, ClickHint okHint, Uri playStoreUri) {
            this.activity = activity;
            this.mapId = mapId;
            this.loadingMessage = loadingMessage;
            this.readyMessage = readyMessage;
            this.errorMessage = errorMessage;
            this.actionLabel = actionLabel;
            this.retryHint = retryHint;
            this.okHint = okHint;
            this.playStoreUri = playStoreUri;
        }

        /**
         * Called when the user taps the action button after the map took too long to appear.
         */
        public abstract void onRetry();

        /**
         * Called when opening the Play Services page failed.
         *
         * @param throwable Failure reason.
         */
        public abstract void onError(Throwable throwable);
    }

    private void updateOverlay(final Config aConfig) {
        if (dismissed) {
            return;
        }

        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }

        // Any result other than SUCCESS shows the error message with an OK button.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(aConfig.activity) == ConnectionResult.SUCCESS) {
            // Within 10 s of the first tick the loading text shows with no button; e.g. a tick at
            // 10 000 ms still shows loading, and the one at 10 500 ms switches to the ready text
            // with a retry button.
            if (System.currentTimeMillis() - timestamp <= 10000) {
                messageView.setText(aConfig.loadingMessage);
                actionButton.setVisibility(View.GONE);
            } else {
                messageView.setText(aConfig.readyMessage);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(aConfig.actionLabel);
                // A fresh listener replaces the previous one on every tick, so the button always
                // acts on the config of the running loop.
                actionButton.setOnClickListener(new TrackedClickListener(aConfig.retryHint) {
                    @Override
                    protected void onClicked(View view) {
                        aConfig.onRetry();
                    }
                });
            }
        } else {
            messageView.setText(aConfig.errorMessage);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(android.R.string.ok);
            actionButton.setOnClickListener(new TrackedClickListener(aConfig.okHint) {
                @Override
                protected void onClicked(View view) {
                    try {
                        final Intent playServicesIntent = new Intent(Intent.ACTION_VIEW);
                        playServicesIntent.setData(aConfig.playStoreUri);
                        // The activity is finished only after startActivity returns; if either
                        // call throws, the failure is printed and passed to onError, and the
                        // overlay loop keeps running.
                        aConfig.activity.startActivity(playServicesIntent);
                        aConfig.activity.finish();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        aConfig.onError(e);
                    }
                }
            });
        }

        mapController.update();

        // re-check periodically until the map is ready
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateOverlay(aConfig);
            }
        }, 500);
    }

    public void show(final Config aConfig) {
        // Only the first call takes effect; a later call with a different Config is ignored.
        if (shown) {
            return;
        }

        shown = true;

        mapController = new MapController(aConfig.activity, aConfig.mapId);

        // Inflated without attaching and then added with MATCH_PARENT, so the overlay covers the
        // whole layout above earlier children.
        overlayView = aConfig.activity.getLayoutInflater().inflate(Layouts.component_map_wrapper_overlay, this, false);
        addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        messageView = overlayView.findViewById(Ids.component_map_wrapper_message_textview);
        actionButton = overlayView.findViewById(Ids.component_map_wrapper_action_button);

        mapController.addDismissListener(new DismissListener() {
            @Override
            public void onDismiss(View view, GoogleMap map) {
                dismissed = true;
                removeView(overlayView);
            }
        });

        updateOverlay(aConfig);
    }

    /**
     * show must have run first, because mapController is created there and is null before then;
     * this listener is added alongside the one show registers.
     */
    public void setDismissListener(DismissListener listener){
        mapController.addDismissListener(listener);
    }
}
