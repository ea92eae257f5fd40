/*
 * Lets the user confirm the inherited mobile number with an SMS code before moving on to
 * ChangeMobileActivity. Tapping the get-code button calls sendsms, which posts the number, country
 * code and device identifiers and, on success, starts a 60-second TimeCount that greys the button
 * out. Typing in the code field enables the confirm button through CodeTextChange and
 * updateSubmit. Confirming calls validate, which posts the code for checking and opens
 * ChangeMobileActivity when the result is true. The country picker returns through
 * onActivityResult and changes countryNumber, which both requests send.
 */
package com.brivodex.wyx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.R;
import com.brivodex.wyx.http.HttpClient;
import com.brivodex.wyx.http.HttpResponseHandler;
import com.brivodex.wyx.http.HttpUtils;
import com.brivodex.wyx.ui.dialog.LoadingDialog;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.DeviceUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class MobileStep1Activity extends BaseAuthActivity implements View.OnClickListener {

	private TextView tv_phone;
	private TextView tv_country;
	private EditText et_code;
	private Button btnGetCode;
	private Button btnSure;
	/**
	 * True while the code field holds at least one character; updateSubmit reads it to enable or
	 * disable the confirm button.
	 */
	private boolean iscode = false;
	private LoadingDialog dialog;
	/**
	 * Default country, sent by both requests until the picker returns another; countryNumber goes
	 * out as country_code without the plus sign, which is only added for display in
	 * onActivityResult.
	 */
	private String countryName = "中国";
	private String countryNumber = "86";

	/**
	 * Single countdown shared by sendsms, which starts it, and onDestroy, which cancels it.
	 */
	TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobilestep1);
		initTitle();
		initView();
	}

	@Override
	protected void updateTitle() {
		iv_user_head.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		textHeadTitle.setText(getResources().getText(R.string.title_valitemobile));
		btnBack.setOnClickListener(this);
	}

	private void initView() {
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setText(mobile);
		tv_country = (TextView) findViewById(R.id.tv_country);
		findViewById(R.id.layoutCountry).setOnClickListener(this);
		// 60000 ms in total with 1000 ms ticks gives the 60-second resend lock, shown in whole
		// seconds by TimeCount.onTick.
		time = new TimeCount(60000, 1000);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		btnSure = (Button) findViewById(R.id.btnSure);
		et_code = (EditText) findViewById(R.id.et_code);
		et_code.addTextChangedListener(new CodeTextChange());
		btnSure.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		// The confirm button starts unclickable and only becomes usable once CodeTextChange sees a
		// non-empty code.
		btnSure.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnGetCode:
			sendsms();
			break;
		case R.id.btnSure:
			validate();
			break;
		case R.id.layoutCountry:
			Intent intent = new Intent();
			intent.setClass(MobileStep1Activity.this, CountryActivity.class);
			startActivityForResult(intent, RepassActivity.REGIST_COUNTRY);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancel the countdown so no further ticks touch btnGetCode after the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * Posts the typed code with the token, number, country code, type 3 and the device data added
	 * by HttpUtils.device2param; the confirm button stays disabled until a callback runs.
	 */
	private void validate() {
		dialog = new LoadingDialog(mcontext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("正在处理...");
		dialog.show();
		btnSure.setEnabled(false);
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", token);
		param.put("telephone", mobile);
		param.put("verifyCode", et_code.getText().toString());
		param.put("country_code", countryNumber);
		param.put("type", "3");
		param = HttpUtils.device2param(param, mcontext);
		HttpClient.checkVerifyCode(param, new HttpResponseHandler() {

			public void onSuccess(String responseBody) {
				try {
					JSONObject object = JSON.parseObject(responseBody);
					// A true result means the code matched: report success, open
					// ChangeMobileActivity and finish so back does not return here; otherwise show
					// the server's errMsg.
					if (object.getBoolean("result")) {
						Toast.makeText(mcontext, Constants.SUCCESS,
								Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(MobileStep1Activity.this,
								ChangeMobileActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(mcontext,
								object.getString("errMsg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Unparseable JSON or a missing result field ends up here as a generic error.
					Toast.makeText(mcontext, Constants.ERROR,
							Toast.LENGTH_SHORT).show();
				} finally {
					// Dismissing and re-enabling run after the success, error and exception
					// branches alike, even after finish().
					dialog.dismiss();
					btnSure.setEnabled(true);
				}
			}

			public void onFailure(Request request, IOException e) {
				dialog.dismiss();
				btnSure.setEnabled(true);
				Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Requests an SMS code for the number; the button is unclickable while the request runs, and
	 * the countdown only starts when the server reports success, so a failed send leaves the
	 * button usable at once.
	 */
	private void sendsms() {
		dialog = new LoadingDialog(mcontext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("发送验证码...");
		dialog.show();
		btnGetCode.setClickable(false);
		Map<String, String> param = new HashMap<String, String>();
		param.put("telephone", mobile);
		param.put("type", "3");
		param.put("country_code", countryNumber);
		param.put("sys", "wyxphone");
		// The six deviceCode entries and deviceInfo are added here one by one, whereas validate
		// adds its device data through HttpUtils.device2param.
		param.put("deviceCode", DeviceUtil.getDeviceId(mcontext));// 硬件识别码1
		param.put("deviceCode2", DeviceUtil.getAndroidId(mcontext));// 硬件识别码2
		param.put("deviceCode3", DeviceUtil.getDeviceCpu());// 硬件识别码3
		param.put("deviceCode4", DeviceUtil.getIMEI(mcontext));// 硬件识别码4
		param.put("deviceCode5", DeviceUtil.getIMSI(mcontext));// 硬件识别码5
		param.put("deviceCode6",
				DeviceUtil.getLocalMacAddressFromWifiInfo(mcontext));// 硬件识别码6
		param.put("deviceInfo", DeviceUtil.getDeviceInfo());
		HttpClient.sendsms(param,new HttpResponseHandler() {
						
						public void onSuccess(String responseBody) {
							try
							{
								JSONObject object = JSON.parseObject(responseBody);
								if(object.getBoolean("result"))
								{
									time.start();
								}
								else
								{
									Toast.makeText(mcontext,object.getString("errMsg"),
											Toast.LENGTH_SHORT).show();
								}
							}
							catch(Exception e)
							{
								Toast.makeText(mcontext, Constants.ERROR,
										Toast.LENGTH_SHORT).show();
							}
							finally
							{
								btnGetCode.setClickable(true);
								dialog.dismiss();
							}
						}
						
						public void onFailure(Request request, IOException e) {
							dialog.dismiss();
							btnGetCode.setClickable(true);
							Toast.makeText(mcontext, Constants.ERROR,
									Toast.LENGTH_SHORT).show();
						}
					});
	}

	/**
	 * Keeps the confirm button in step with the code field on every edit; only onTextChanged does
	 * any work.
	 */
	class CodeTextChange implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			// Reads the field itself rather than cs; an emptied field also takes focus back so the
			// user can retype.
			String code = et_code.getText().toString();
			if (code.length() > 0) {
				iscode = true;
				updateSubmit();
			} else {
				et_code.requestFocus();
				iscode = false;
				updateSubmit();
			}
		}

	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * When the 60 seconds run out, restore the normal background and label and make the button
		 * clickable again for a resend.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetCode.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.login_yzm_oval_shape));
			btnGetCode.setText("获取验证码");
			btnGetCode.setClickable(true);
		}

		/**
		 * Each tick makes the button unclickable again and shows the remaining whole seconds, e.g.
		 * 45000 ms left gives 45000 / 1000 = 45 and the label 45s.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetCode.setClickable(false);
			btnGetCode.setBackgroundDrawable(ContextCompat.getDrawable(mcontext, R.drawable.login_yzm_oval_shape_gray));
			btnGetCode.setText(millisUntilFinished / 1000 + "s");
		}
	}

	/**
	 * Sets enabled and clickable together so the confirm button looks and behaves the same way.
	 */
	private void updateSubmit() {
		if (iscode) {
			btnSure.setEnabled(true);
			btnSure.setClickable(true);
		} else {
			btnSure.setEnabled(false);
			btnSure.setClickable(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {

		// Only a RESULT_OK return from CountryActivity changes the country; its extras must carry
		// countryName and countryNumber, shown e.g. as 中国(+86).
		case RepassActivity.REGIST_COUNTRY:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				countryName = bundle.getString("countryName");
				countryNumber = bundle.getString("countryNumber");
				tv_country.setText(countryName + "(+" + countryNumber + ")");
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
