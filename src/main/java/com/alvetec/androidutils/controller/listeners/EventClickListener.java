/*
 * Base for click listeners: subclasses put their action in onViewClicked, and onClick always
 * reports the event given to the constructor first.
 */
package com.alvetec.androidutils.controller.listeners;

import android.view.View;

import lib.shared.tracking.events.Analytics;

/**
 * A click reports the listener's event, then goes to onViewClicked.
 */
public abstract class EventClickListener implements View.OnClickListener {
	private final Analytics.AEvent event;

	public EventClickListener(final Analytics.AEvent event) {
		this.event = event;
	}

	@Override
	public void onClick(final View v) {
		// The view's own context is used for reporting, so no context has to be stored here.
		Analytics.report(v.getContext(), event);
		onViewClicked(v);
	}

	protected abstract void onViewClicked(View v);
}
