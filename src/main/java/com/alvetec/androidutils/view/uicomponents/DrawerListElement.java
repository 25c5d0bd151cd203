/*
 * Drawer row that inflates a layout with an icon, a title and a description into itself and fills
 * them from XML attributes when present. It is clickable from the start. Every call to
 * setClickable switches between ViewStyler's clickable background and a transparent one. The
 * getters expose the inflated child views for code that builds or changes rows.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.shared.ui.R;

public class DrawerListElement extends LinearLayout {
	private ImageView iconView;
	private TextView titleView;
	private TextView descriptionView;

	public DrawerListElement(Context context) {
		super(context);

		initView(context, null);
	}

	public DrawerListElement(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		// clickable by default
		setClickable(true);

		LayoutInflater.from(context).inflate(R.layout.drawer_list_element, this);

		iconView = findViewById(R.id.drawer_list_element_icon);
		titleView = findViewById(R.id.drawer_list_element_title);
		descriptionView = findViewById(R.id.drawer_list_element_description);

		// Rows created in code have no attributes, so their children keep the layout's defaults.
		if (attrs == null) {
			return;
		}
		final TypedArray attributesArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DrawerListElement, 0, 0);
		try {
			// -1 marks a missing icon attribute, in which case the layout's image stays.
			int iconResourceId = attributesArray.getResourceId(R.styleable.DrawerListElement_drawerListElementIcon, -1);
			CharSequence title = attributesArray.getText(R.styleable.DrawerListElement_drawerListElementTitleText);
			CharSequence description = attributesArray.getText(R.styleable.DrawerListElement_drawerListElementDescriptionText);

			if (iconResourceId != -1) {
				iconView.setImageResource(iconResourceId);
			}
			// A missing title gives null, which leaves the title empty.
			titleView.setText(title);
			if (description == null) {
				// Without a description the view is removed from layout, so it takes no space.
				descriptionView.setVisibility(GONE);
			} else {
				descriptionView.setText(description);
			}
		} finally {
			// Recycled in finally so the array is returned even if reading throws.
			attributesArray.recycle();
		}
	}

	public TextView getDescriptionTextView() {
		return descriptionView;
	}

	public ImageView getIconImageView() {
		return iconView;
	}

	public TextView getTitleTextView() {
		return titleView;
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		if (clickable) {
			ViewStyler.applyClickableBackground(this);
		} else {
			setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
