/*
 * Inflates a banner layout, looked up by name through CommunUrl.getResourceId, into this
 * LinearLayout and hides the whole bar when its close image is tapped.
 */
package com.alvirel.adbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvirel.plugin.CommunUrl;

public class ADbar extends LinearLayout implements View.OnClickListener {
	ImageView close;
	public ADbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		int id = CommunUrl.getResourceId(context, "layout", "adbar_layout");
		View view = LayoutInflater.from(context).inflate(id, null);
		close = (ImageView) view.findViewById(CommunUrl.getResourceId(context,
				"id", "back"));
		close.setOnClickListener(this);
		this.addView(view);
	}

	@Override
	public void onClick(View v) {
		// GONE, unlike INVISIBLE, also frees the space the bar took in its parent layout.
		this.setVisibility(View.GONE);
	}
}
