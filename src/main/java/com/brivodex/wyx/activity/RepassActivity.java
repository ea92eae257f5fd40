/*
 * Lets a user reset a forgotten password. The phone, code and two password fields each have a
 * watcher that sets one flag, and updateSubmit enables submit only when all four flags are true.
 * The code button sends an SMS request with the phone and country code, and a successful reply
 * starts a 60-second TimeCount that locks the button and shows the remaining seconds. Submitting
 * checks that the two passwords match, then posts phone, passwords, code and country code, and
 * closes the screen when the server reports success. The country picker is opened for a result,
 * and its reply replaces countryNumber, which the phone rule and both requests read.
 */
package com.brivodex.wyx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.brivodex.wyx.http.HttpClient;
import com.brivodex.wyx.http.HttpResponseHandler;
import com.brivodex.wyx.http.HttpUtils;
import com.brivodex.wyx.ui.dialog.LoadingDialog;
import com.brivodex.wyx.ui.swipebacklayout.SwipeBackActivity;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.SPUtils;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Forgot-password screen. Submit stays disabled until the phone has 11 characters (at +86; any
 * number elsewhere) and the code and both password fields are non-empty; the new password is sent
 * with the typed verification code and the selected country code.
 */
public class RepassActivity extends SwipeBackActivity implements
		View.OnClickListener {

	private Button btnGetCode, btnSure;
	private EditText et_phone, et_pass, et_pass2, et_code;
	/**
	 * Validity flags, one per input. Each is written only by its own watcher and all are read
	 * together by updateSubmit; all start false, so submit stays off until every field has been
	 * edited.
	 */
	private boolean ispass = false, ispass2 = false, iscode = false,
			isphone = false;
	private TextView gologin,textHeadTitle;
	/**
	 * Shared countdown for the code button, created once in initView and cancelled in onDestroy.
	 */
	private TimeCount time;
	/**
	 * Holds whichever loading dialog was shown last; forgetPassword and sendsms each replace it,
	 * and their callbacks dismiss this field.
	 */
	private LoadingDialog dialog;
	private ImageView btnBack;
	private CircularImageView iv_user_head;
	/**
	 * Request code that onActivityResult matches to handle the country picker's reply.
	 */
	public final static int REGIST_COUNTRY = 12;

	private String countryName = "中国";
	/**
	 * Dialing code without the plus sign; sent as country_code and compared with "86" to choose
	 * the phone length rule.
	 */
	private String countryNumber = "86";
	private RelativeLayout layoutCountry;
	private TextView tv_country;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_repass);
		initView();
	}

	private void initView() {
		// 60000 ms total with 1000 ms ticks, so the code button stays locked for about one minute
		// after a successful send.
		time = new TimeCount(60000, 1000);
		gologin = (TextView) this.findViewById(R.id.gologin);
		btnGetCode = (Button) this.findViewById(R.id.btnGetCode);
		btnSure = (Button) this.findViewById(R.id.btnSure);
		et_phone = (EditText) this.findViewById(R.id.et_phone);
		et_pass = (EditText) this.findViewById(R.id.et_pass);
		et_pass2 = (EditText) this.findViewById(R.id.et_pass2);
		et_code = (EditText) this.findViewById(R.id.et_code);
		
		textHeadTitle = (TextView) this.findViewById(R.id.textHeadTitle);
        iv_user_head = (CircularImageView) this.findViewById(R.id.iv_user_head);
		btnBack = (ImageView) this.findViewById(R.id.btnBack);
		textHeadTitle.setText(this.getResources().getText(
				R.string.title_forgetPassword));
        iv_user_head.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);

		tv_country = (TextView) this.findViewById(R.id.tv_country);
		layoutCountry = (RelativeLayout) this
				.findViewById(R.id.layoutCountry);
		
		et_phone.addTextChangedListener(new PhoneTextChange());
		et_code.addTextChangedListener(new CodeTextChange());
		et_pass.addTextChangedListener(new PassTextChange());
		et_pass2.addTextChangedListener(new Pass2TextChange());
		btnSure.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		gologin.setOnClickListener(this);
		// Only clickability is set here; setEnabled on submit is first called by updateSubmit on
		// the first text change.
		btnSure.setClickable(false);
		btnGetCode.setClickable(false);

		layoutCountry.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnSure:// 提交按钮
			// Both passwords are compared after trimming, the same form forgetPassword sends, so
			// "abc " and "abc" count as equal.
			if (et_pass.getText().toString().trim()
					.equals(et_pass2.getText().toString().trim()))

				forgetPassword();
			else
				Toast.makeText(RepassActivity.this, "两次密码不一致", Toast.LENGTH_SHORT)
						.show();
			break;
		case R.id.btnGetCode:// 获取验证码

			sendsms();

			break;
		case R.id.gologin:// 去往登录
			// Finishes this screen after starting login, so back does not return here.
			Intent intent_login = new Intent(this, LoginActivity.class);
			this.startActivity(intent_login);
			this.finish();
			break;
		case R.id.layoutCountry:
			startActivityForResult(new Intent(this, CountryActivity.class), REGIST_COUNTRY);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so no onTick or onFinish runs against this destroyed activity's
		// views.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * 忘记密码
	 */
	private void forgetPassword() {

		// The dialog ignores outside touches and submit is disabled until a callback re-enables
		// it, so the button cannot fire a second request while one is pending.
		dialog = new LoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(this.getString(R.string.doing));
		dialog.show();
		btnSure.setEnabled(false);
		Map<String, String> param = new HashMap<String, String>();
		param.put("telephone", et_phone.getText().toString().trim());
		param.put("password", et_pass.getText().toString().trim());
		param.put("password2", et_pass2.getText().toString().trim());
		param.put("verifyCode", et_code.getText().toString().trim());
		param.put("country_code", countryNumber);
		param = HttpUtils.device2param(param, mcontext);

		HttpClient.forgetPassword(param, new HttpResponseHandler() {

			@Override
			public void onSuccess(String body) {
				try {
					JSONObject object = JSON.parseObject(body);
					SPUtils.clearuserinfo(mcontext);
					// On true the screen closes; on false the server's errMsg is shown and the
					// form stays for another try.
					if (object.getBoolean("result")) {
						Toast.makeText(RepassActivity.this, Constants.SUCCESS,
								Toast.LENGTH_SHORT).show();
						finish();

					} else {
						String errMsg = object.getString("errMsg");
						Toast.makeText(RepassActivity.this, errMsg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Reached when the body is not JSON, or when result is missing, because the
					// null Boolean from getBoolean fails on unboxing in the if.
					Toast.makeText(RepassActivity.this, Constants.ERROR,
							Toast.LENGTH_SHORT).show();
				} finally {
					// Runs after every parse attempt, restoring the blue background and
					// re-enabling submit even after success, when the activity is already
					// finishing.
					dialog.dismiss();
					btnSure.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_blue_selector));
					btnSure.setEnabled(true);
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				// A network failure leaves the form as typed so the user can resubmit at once.
				dialog.dismiss();
				btnSure.setEnabled(true);
				Toast.makeText(RepassActivity.this, Constants.ERROR,
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * 发送验证码
	 */
	private void sendsms() {

		// Unlike submit, the code button is not disabled here; the dialog, which ignores outside
		// touches, stays until a callback dismisses it.
		dialog = new LoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("发送验证码...");
		dialog.show();

		Map<String, String> param = new HashMap<String, String>();
		param.put("telephone", et_phone.getText().toString().trim());
		param.put("type", "2");
		param.put("country_code", countryNumber);
		HttpClient.sendsms(param, new HttpResponseHandler() {

			@Override
			public void onSuccess(String body) {
				try {
					JSONObject object = JSON.parseObject(body);
					if (object.getBoolean("result")) {
						// The countdown starts only after the server accepts the send; a rejection
						// leaves the button clickable for another try.
						time.start();
					} else {
						Toast.makeText(RepassActivity.this,
								object.getString("errMsg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(RepassActivity.this, Constants.ERROR,
							Toast.LENGTH_SHORT).show();
				} finally {
					// Dismisses only while mactivity is non-null and not finishing, so a late
					// reply does not touch a closing screen.
					if (mactivity != null && !mactivity.isFinishing()
							&& dialog != null)
						dialog.dismiss();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				if (mactivity != null && !mactivity.isFinishing()
						&& dialog != null)
					dialog.dismiss();
				Toast.makeText(RepassActivity.this, Constants.ERROR,
						Toast.LENGTH_SHORT).show();
			}

		});

	}

	/**
	 * 更新提交按钮
	 */

	private void updateSubmit() {

		// Example: phone valid, code "1234", password typed but confirmation empty gives ispass2
		// false, so submit stays disabled and unclickable.
		if (iscode && ispass && isphone && ispass2) {
			btnSure.setEnabled(true);
			btnSure.setClickable(true);
		} else {
			btnSure.setEnabled(false);
			btnSure.setClickable(false);

		}
	}

	/**
	 * 手机号信息监听
	 * 
	 */
	class PhoneTextChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {

			// At +86 exactly 11 characters are required, elsewhere any non-empty number, with no
			// trimming or digit check. During a countdown this re-enables the code button, but the
			// next onTick locks it again within a second.
			String phone = et_phone.getText().toString();
			if ("86".equals(countryNumber) ? phone.length() == 11 : phone.length() > 0) {
				btnGetCode.setClickable(true);
				btnGetCode.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.login_yzm_oval_shape));
				isphone = true;
				updateSubmit();
			} else {
				btnGetCode.setClickable(false);
				btnGetCode.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.login_yzm_oval_shape_gray));
				// Keeps focus in the phone field while the number is not valid.
				et_phone.requestFocus();
				isphone = false;
				updateSubmit();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * 验证码信息监听
	 * 
	 */
	class CodeTextChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {

			String code = et_code.getText().toString();
			// Any non-empty code passes; no length or digit check is made here.
			if (code.length() > 0) {

				iscode = true;

				updateSubmit();

			} else {
				// An empty code keeps focus in the code field.
				et_code.requestFocus();
				iscode = false;
				updateSubmit();

			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * 密码信息监听
	 * 
	 */
	class PassTextChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {

			// Trimmed, so a password of only spaces counts as empty; the phone and code watchers
			// do not trim.
			String pass = et_pass.getText().toString().trim();
			if (pass.length() > 0) {
				ispass = true;

				updateSubmit();
			} else {
				ispass = false;
				et_pass.requestFocus();
				updateSubmit();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * 密码信息监听
	 * 
	 */
	class Pass2TextChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {

			// Same rule as PassTextChange for the confirmation field; whether the two match is
			// checked only on submit.
			String pass = et_pass2.getText().toString().trim();
			if (pass.length() > 0) {
				ispass2 = true;

				updateSubmit();
			} else {
				ispass2 = false;
				et_pass2.requestFocus();
				updateSubmit();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Drives the locked state of the code button after a successful send; onTick relocks it every
	 * second in case the phone watcher unlocked it meanwhile.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetCode.setBackgroundDrawable(getResources().getDrawable(
					isphone ? R.drawable.login_yzm_oval_shape : R.drawable.login_yzm_oval_shape_gray));
			btnGetCode.setText("获取验证码");
			// Unlocks only for a valid phone number, as the phone watcher does.
			btnGetCode.setClickable(isphone);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetCode.setClickable(false);
			btnGetCode.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.login_yzm_oval_shape_gray));
			// Whole seconds, floored by integer division: 59400 ms left shows "59s".
			btnGetCode.setText(millisUntilFinished / 1000 + "s");
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// A cancelled picker result is ignored, keeping the previous country.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REGIST_COUNTRY:
				// 得到新Activity 关闭后返回的数据
				Bundle bundle = data.getExtras();
				countryName = bundle.getString("countryName");
				// The phone watcher is not re-run here, so isphone keeps the value computed under
				// the previous country until the phone is edited; 8 digits typed at +86 stay
				// invalid after switching country until the next keystroke.
				countryNumber = bundle.getString("countryNumber");
				tv_country.setText(countryName + "(+" + countryNumber + ")");
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
