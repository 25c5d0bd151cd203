/*
 * Drawer section header that inflates a layout with one title view into itself and sets its text
 * from the XML title attribute when it is created from a layout.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.shared.ui.R;

public class DrawerListTitleElement extends LinearLayout {
	private TextView titleView;

	public DrawerListTitleElement(Context context) {
		super(context);

		initView(context, null);
	}

	public DrawerListTitleElement(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.drawer_list_title_element, this);

		titleView = findViewById(R.id.drawer_list_title_element_title);

		// Headers built in code have no attributes and keep the layout's title text.
		if (attrs == null) {
			return;
		}
		final TypedArray attributesArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DrawerListTitleElement, 0, 0);
		try {
			CharSequence title = attributesArray.getText(R.styleable.DrawerListTitleElement_drawerListTitleElementTitleText);

			titleView.setText(title);
		} finally {
			// Recycled in finally so the TypedArray is released even when reading fails.
			attributesArray.recycle();
		}
	}

	public TextView getTitleTextView() {
		return titleView;
	}
}
