/*
 * Phone and password login screen. Two text watchers keep the submit button usable only while both
 * fields are non-blank after trimming. Submit sends username, password and device fields through
 * HttpClient.login. On success the returned user data is stored, UIHelper.authActive is called,
 * and both this screen and WxloginActivity are closed through AppManager. A country picker returns
 * a name and dial code through onActivityResult; these are only shown in tv_country and are not
 * part of the login request.
 */
package com.brivodex.wyx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.R;
import com.brivodex.wyx.common.AppManager;
import com.brivodex.wyx.http.HttpClient;
import com.brivodex.wyx.http.HttpResponseHandler;
import com.brivodex.wyx.http.HttpUtils;
import com.brivodex.wyx.ui.UIHelper;
import com.brivodex.wyx.ui.dialog.LoadingDialog;
import com.brivodex.wyx.ui.swipebacklayout.SwipeBackActivity;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.SPUtils;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class LoginActivity extends SwipeBackActivity implements View.OnClickListener {
	private TextView goreg, gopass, textHeadTitle, tv_country;
	private RelativeLayout layoutCountry;
	private EditText et_phone, et_pass;
	private CircularImageView iv_user_head;
	private Button btnClose, btnSure;
	private ImageView btnBack;
	/**
	 * Set by PhoneTextChange; together with ispass it drives updateSubmit.
	 */
	private boolean isphone;
	/**
	 * Defaults shown until the country picker returns a result.
	 */
	private String countryName = "中国";
	private String countryNumber = "86";
	private boolean ispass = false;
	private LoadingDialog dialog;
	private Context mcontext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext = this;
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		goreg = (TextView) findViewById(R.id.goreg);
		gopass = (TextView) findViewById(R.id.gopass);
		btnClose = (Button) findViewById(R.id.btnClose);
		btnSure = (Button) findViewById(R.id.btnSure);
		layoutCountry = (RelativeLayout) findViewById(R.id.layoutCountry);
		tv_country = (TextView) findViewById(R.id.tv_country);

		et_phone = (EditText) findViewById(R.id.phone);
		et_phone.addTextChangedListener(new PhoneTextChange());
		et_pass = (EditText) findViewById(R.id.pass);
		et_pass.addTextChangedListener(new PassTextChange());

		btnSure.setOnClickListener(this);
		// The button starts unclickable. Its enabled state is first set when either watcher calls
		// updateSubmit.
		btnSure.setClickable(false);
		btnClose.setOnClickListener(this);
		textHeadTitle = (TextView) findViewById(R.id.textHeadTitle);
		iv_user_head = (CircularImageView) findViewById(R.id.iv_user_head);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		textHeadTitle.setText(getResources().getText(R.string.mobile_login));
		iv_user_head.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		goreg.setOnClickListener(this);
		gopass.setOnClickListener(this);
		layoutCountry.setOnClickListener(this);
	}

	private void login() {
		dialog = new LoadingDialog(mcontext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(getString(R.string.logining));
		dialog.show();

		Map param = new HashMap<String, String>();
		// Both values are trimmed, so " 13800 " is sent as "13800".
		param.put("username", et_phone.getText().toString().trim());
		param.put("password", et_pass.getText().toString().trim());
		param = HttpUtils.device2param(param, mcontext);
		HttpClient.login(param, new HttpResponseHandler() {
			@Override
			public void onSuccess(String body) {
				try {
					JSONObject object = JSON.parseObject(body);

					// User info is cleared before the result is checked, so even a rejected login
					// wipes the stored user. If parseObject throws, this line is never reached and
					// the stored info stays.
					SPUtils.clearuserinfo(mcontext);

					if (object.getBoolean("result")) {
						JSONObject json_user = object.getJSONObject("data");
						SPUtils.putuserinfo(mcontext, json_user);
						Toast.makeText(mcontext, Constants.SUCCESS, Toast.LENGTH_SHORT).show();
						// authActive runs before the finishActivity calls that close both login
						// screens.
						UIHelper.authActive(mcontext);
						AppManager.getAppManager().finishActivity(WxloginActivity.class);
						AppManager.getAppManager().finishActivity(LoginActivity.class);
					} else {
						Toast.makeText(mcontext, object.getString("errMsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
				} finally {
					// This branch checks isDestroyed, while onFailure checks isFinishing before
					// dismissing.
					if (mactivity != null && !mactivity.isDestroyed()) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				if (mactivity != null && !mactivity.isFinishing()) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Register replaces this screen: it is opened and the login screen finishes.
		case R.id.goreg:
			UIHelper.showRegister(this);
			finish();
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnClose:
			finish();
			break;
		case R.id.gopass:
			Intent intent = new Intent(this, RepassActivity.class);
			startActivity(intent);
			break;
		case R.id.btnSure:
			login();
			break;
		case R.id.layoutCountry:
			// Reuses RepassActivity's request code so the matching case in onActivityResult
			// handles the picker's reply.
			startActivityForResult(new Intent(this, CountryActivity.class), RepassActivity.REGIST_COUNTRY);
			break;
		}
	}

	// 更新提交按钮
	private void updateSubmit() {
		// Both flags must be true. For example, phone "138" with an empty password leaves the
		// button disabled and unclickable.
		if (ispass && isphone) {
			btnSure.setEnabled(true);
			btnSure.setClickable(true);
		} else {
			btnSure.setEnabled(false);
			btnSure.setClickable(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RepassActivity.REGIST_COUNTRY:
			if (resultCode == Activity.RESULT_OK) {
				// Extras are read only on RESULT_OK; the picker is expected to supply both keys.
				// With the defaults the label reads 中国(+86).
				Bundle bundle = data.getExtras();
				countryName = bundle.getString("countryName");
				countryNumber = bundle.getString("countryNumber");
				tv_country.setText(countryName + "(+" + countryNumber + ")");
			}
			break;
		}
		// Always forwarded to the superclass after the country case, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	class PassTextChange implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count) {
			// Reads the field itself rather than cs and trims it, so input of only spaces counts
			// as empty.
			String pass = et_pass.getText().toString().trim();
			if (pass.length() > 0) {
				ispass = true;
				updateSubmit();
			} else {
				ispass = false;
				// When the password becomes empty, focus is pulled back to the password field.
				et_pass.requestFocus();
				updateSubmit();
			}
		}
	}

	class PhoneTextChange implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count) {
			// Same rule as the password watcher: a trimmed, non-empty phone sets isphone and
			// re-evaluates the button.
			String phone = et_phone.getText().toString().trim();
			if (phone.length() > 0) {
				isphone = true;
				updateSubmit();
			} else {
				isphone = false;
				// When the phone field becomes empty, focus is pulled back to it.
				et_phone.requestFocus();
				updateSubmit();
			}
		}
	}
}
