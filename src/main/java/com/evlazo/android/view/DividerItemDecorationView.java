package com.evlazo.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Divider below each row of a vertical RecyclerView, drawn with the given drawable (its intrinsic
 * height is the divider height). Not a View despite the name.
 */
public class DividerItemDecorationView extends DividerItemDecoration {

	public DividerItemDecorationView(Context context, @DrawableRes int drawableRes) {
		super(context, VERTICAL);
		Drawable divider = ContextCompat.getDrawable(context, drawableRes);
		if (divider != null) {
			setDrawable(divider);
		}
	}
}
