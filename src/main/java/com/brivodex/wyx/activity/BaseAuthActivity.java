/*
 * Base for screens that need the stored user profile: it loads that profile on create and binds
 * the shared title bar. Subclasses call setContentView, then initTitle, which finds the title
 * views and hands them to their updateTitle.
 */
package com.brivodex.wyx.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivodex.wyx.R;
import com.brivodex.wyx.ui.dialog.LoadingDialog;
import com.brivodex.wyx.ui.swipebacklayout.SwipeBackActivity;
import com.flyco.dialog.widget.NormalDialog;
import com.github.siyamed.shapeimageview.CircularImageView;

public abstract class BaseAuthActivity extends SwipeBackActivity {
	protected CircularImageView iv_user_head;
	protected ImageView btnBack;
	protected TextView textHeadTitle;
	protected LoadingDialog dialog;
	protected NormalDialog tipsDialog;
	/** Posts a screen's delayed start; onDestroy removes what is still pending. */
	protected Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, because that call sets mcontext, which inituserInfo uses to
		// read preferences.
		inituserInfo();
	}

	/**
	 * Needs the layout already set, or the lookups return null. updateTitle runs last so
	 * subclasses can use the bound fields.
	 */
	protected void initTitle() {
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		iv_user_head = (CircularImageView) findViewById(R.id.iv_user_head);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		updateTitle();
	}

	protected abstract void updateTitle();

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message posted to this handler.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
