/*
 * A ScrollView takes one direct child, so the zoom, header and content views all go into a
 * vertical LinearLayout; each setter rebuilds it through place.
 */
package com.brivodex.wyx.ui.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scroll view holding the zoom, header and content views one under another.
 */
public class PullToZoomScrollViewEx extends ScrollView {
	private LinearLayout rootView;
	private View zoomView, headerView, contentView;

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setZoomView(View view) {
		zoomView = view;
		place();
	}

	public void setHeaderView(View view) {
		headerView = view;
		place();
	}

	public void setScrollContentView(View view) {
		contentView = view;
		place();
	}

	public LinearLayout getPullRootView() {
		return rootView;
	}

	private void place() {
		// Views are detached first, since adding a view that still has a parent throws. Rebuilding
		// keeps the order zoom, header, content whatever order the setters ran in, and skips unset
		// views.
		rootView.removeAllViews();
		View[] views = {zoomView, headerView, contentView};
		for (View v : views) {
			if (v != null) {
				rootView.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}
}
