package com.evlazo.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * The channel logo at the head of the program list and the program detail (itemListHeader in
 * include_listheader): a Volley NetworkImageView. In the program list, ParallaxListView moves the
 * header that holds it.
 */
public class HeaderNetworkView extends NetworkImageView {

	public HeaderNetworkView(Context context) {
		super(context);
	}

	public HeaderNetworkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderNetworkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
