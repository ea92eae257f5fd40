/*
 * Routes its two buttons without finishing this screen: phone login starts LoginActivity and
 * register goes through UIHelper.showRegister, so this screen stays below them on the back stack.
 * The header back button finishes it.
 */
package com.brivodex.wyx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivodex.wyx.R;
import com.brivodex.wyx.ui.UIHelper;

/**
 * Login entry: phone login or register. LoginActivity closes this screen after a login.
 */
public class WxloginActivity extends BaseAuthActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxlogin);
		initTitle();
		findViewById(R.id.bt_phone_login).setOnClickListener(this);
		findViewById(R.id.bt_go_register).setOnClickListener(this);
	}

	@Override
	protected void updateTitle() {
		iv_user_head.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		textHeadTitle.setText(getString(R.string.title_wxlogin));
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One handler serves the header back button and both screen buttons, told apart by view
		// id.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.bt_phone_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.bt_go_register:
			UIHelper.showRegister(this);
			break;
		}
	}
}
