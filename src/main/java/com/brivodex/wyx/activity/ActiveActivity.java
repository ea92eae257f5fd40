/*
 * Shows the signed-in user's guid with a copy button, and explains why the account is not active:
 * either every allowed device slot is taken or nothing was bought. It also links to the device
 * list and to a purchase web page. The user fields it reads are loaded by the base classes during
 * super.onCreate, before initView runs.
 */
package com.brivodex.wyx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brivodex.wyx.R;

public class ActiveActivity extends BaseAuthActivity implements View.OnClickListener {
	private TextView tv_guid;
	private TextView tv_tips;
	private TextView tv_device;
	private TextView tv_yuyue;
	private Button btnSure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active);
		// initView needs the view fields and the cached user values, so it must follow
		// setContentView and super.onCreate.
		initView();
		initTitle();
	}

	@Override
	protected void updateTitle() {
		textHeadTitle.setText(getResources().getText(R.string.useractive));
		iv_user_head.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
	}

	private void initView() {
		tv_guid = (TextView) findViewById(R.id.tv_guid);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_device = (TextView) findViewById(R.id.tv_device);
		tv_yuyue = (TextView) findViewById(R.id.tv_yuyue);
		btnSure = (Button) findViewById(R.id.btnSure);
		btnSure.setOnClickListener(this);
		tv_device.setOnClickListener(this);
		tv_yuyue.setOnClickListener(this);
		// guid is read with an empty-string default, so it is non-null here.
		tv_guid.setText(guid.toString());
		// Example: maxDevice 3, activeDevice 3, isvalid 0 gives the limit message with "3" and
		// shows the device link. When isvalid is 1, neither branch runs and the layout's own text
		// stays.
		if (maxDevice > 0 && maxDevice <= activeDevice && isvalid != 1) {
			String tips = String.format(mcontext.getResources().getString(R.string.lable_devicelimit), "" + maxDevice);
			tv_tips.setText(tips);
			tv_device.setVisibility(View.VISIBLE);
		} else if (isvalid != 1 && maxDevice <= 0) {
			tv_tips.setText(getString(R.string.label_nobuy));
			tv_device.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.btnSure:
			ClipboardManager clip = (ClipboardManager) mcontext.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(guid);
			Toast.makeText(mcontext, "复制成功，请粘贴使用", Toast.LENGTH_SHORT).show();
			break;
		// btnBack reaches this switch because updateTitle registers this activity as its listener.
		case R.id.btnBack:
			finish();
			break;
		case R.id.tv_device:
			Intent intent_de = new Intent(mcontext, DeviceActivity.class);
			startActivity(intent_de);
			break;
		case R.id.tv_yuyue:
			Intent intent = new Intent();
			intent.setClass(mcontext, WebViewActivity.class);
			intent.putExtra("title", "预约购买");
			intent.putExtra("url", "http://pay.vendor.example/index/index/index2");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
