package com.brivodex.wyx.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.brivodex.wyx.R;

/**
 * Modal dialog with a spinner; setTitle sets the text shown beside it.
 */
public class LoadingDialog extends Dialog {
	private TextView tv_loading_msg;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		tv_loading_msg = (TextView) findViewById(R.id.tv_loading_msg);
	}

	@Override
	public void setTitle(CharSequence title) {
		tv_loading_msg.setText(title);
	}
}
