/*
 * Lets a signed-in user replace the account's phone number: the user picks a country, types the
 * new number, asks for an SMS code and submits the number together with the code. Two text
 * watchers set isphone and iscode, and updateSubmit enables submit only when both are true; the
 * phone watcher also controls whether the code button can be tapped. sendsms locks the code button
 * for the duration of the request, and a successful send starts a 60-second TimeCount that shows
 * the seconds left. bind posts the trimmed number with the stored token and, on success, records
 * the number in SPUtils and in the inherited mobile field before closing. The country chosen in
 * CountryActivity comes back through onActivityResult and feeds both requests and the phone length
 * rule.
 */
package com.brivodex.wyx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.DeviceUtil;
import com.brivodex.wyx.utils.SPUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Relies on token, mobile, mcontext and mactivity inherited from BaseAuthActivity, and registers
 * itself as the click listener for the back, submit, code and country views.
 */
public class ChangeMobileActivity extends BaseAuthActivity implements
        View.OnClickListener {

    private TimeCount time;
    private EditText et_phone, et_code;
    private Button btnSure, btnGetCode;
    /**
     * iscode means the code field is non-empty; isphone also applies the +86 length rule.
     */
    private boolean iscode = false, isphone;
    private LoadingDialog dialog;
    private RelativeLayout layoutCountry;
    private TextView tv_country;
    private String countryName = "中国";
    /**
     * Sent as country_code by both requests; the picker result replaces both values together.
     */
    private String countryNumber = "86";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changemobile);
        this.initTitle();
        this.initView();
    }

    @Override
    protected void updateTitle() {
        this.iv_user_head.setVisibility(View.GONE);
        this.btnBack.setVisibility(View.VISIBLE);
        this.textHeadTitle.setText(this.getResources().getText(
                R.string.title_changemobile));
        this.btnBack.setOnClickListener(this);
    }

    private void initView() {
        // 60000 ms in total with 1000 ms ticks; created once and cancelled in onDestroy.
        this.time = new TimeCount(60000, 1000);
        this.btnGetCode = (Button) this.findViewById(R.id.btnGetCode);
        this.btnSure = (Button) this.findViewById(R.id.btnSure);
        this.et_phone = (EditText) this.findViewById(R.id.et_phone);
        this.et_code = (EditText) this.findViewById(R.id.et_code);
        this.layoutCountry = (RelativeLayout) this.findViewById(R.id.layoutCountry);
        this.tv_country = (TextView) this.findViewById(R.id.tv_country);
        this.et_phone.addTextChangedListener(new PhoneTextChange());
        this.et_code.addTextChangedListener(new CodeTextChange());
        this.btnSure.setOnClickListener(this);
        this.btnGetCode.setOnClickListener(this);
        this.layoutCountry.setOnClickListener(this);
        // Both buttons start unclickable until the watchers find valid input.
        this.btnSure.setClickable(false);
        this.btnGetCode.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSure:
                // There is no password on this screen, so submit goes straight to the request with
                // no local check.
                bind();
                break;
            case R.id.btnGetCode:
                sendsms();
                break;
            case R.id.layoutCountry:
                Intent intent = new Intent();
                intent.setClass(this, CountryActivity.class);
                startActivityForResult(intent, RepassActivity.REGIST_COUNTRY);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps the timer callbacks from touching the button after the activity is
        // destroyed.
        time.cancel();
        super.onDestroy();
    }

    /**
     * Disables submit while the request is in flight; both callbacks turn it back on.
     */
    private void bind() {
        this.dialog = new LoadingDialog(mcontext);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setTitle("正在处理...");
        this.dialog.show();
        this.btnSure.setEnabled(false);
        // Trimmed and final so that the success callback stores exactly the value that was sent;
        // for example, " 123 " is sent and saved as "123".
        final String newphone = et_phone.getText().toString().trim();
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("telephone", newphone);
        param.put("verifyCode", et_code.getText().toString());
        param.put("country_code", countryNumber);
        // The map returned by HttpUtils.device2param replaces the local one and is what gets
        // posted.
        param = HttpUtils.device2param(param, mcontext);
        HttpClient.changePhone(param, new HttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject object = JSON.parseObject(body);
                    // Reads a boolean result and, if it is false, errMsg; any exception while
                    // parsing or reading the reply ends in the generic error toast.
                    if (object.getBoolean("result")) {
                        // Both the preference and the inherited field receive the new number
                        // before the screen finishes.
                        SPUtils.put(mcontext, "mobile", newphone);
                        mobile = newphone;
                        Toast.makeText(mcontext, Constants.SUCCESS,
                                Toast.LENGTH_SHORT).show();
                        ChangeMobileActivity.this.finish();
                    } else {
                        Toast.makeText(mcontext,
                                object.getString("errMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mcontext, Constants.ERROR,
                            Toast.LENGTH_SHORT).show();
                } finally {
                    // The dismiss only runs while a dialog exists and the activity is not
                    // destroyed; a successful change has just called finish().
                    if (mactivity != null && !mactivity.isDestroyed() && ChangeMobileActivity.this.dialog != null) {
                        dialog.dismiss();
                    }
                    // Runs on every outcome, so a rejected change leaves submit usable for another
                    // try.
                    ChangeMobileActivity.this.btnSure.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                if (mactivity != null && !mactivity.isFinishing() && ChangeMobileActivity.this.dialog != null) {
                    dialog.dismiss();
                }
                ChangeMobileActivity.this.btnSure.setEnabled(true);
                Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Locks the code button for the duration of the request so repeated taps cannot send several
     * requests; both callbacks unlock it.
     */
    private void sendsms() {
        this.dialog = new LoadingDialog(mcontext);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setTitle("发送验证码...");
        this.dialog.show();
        this.btnGetCode.setClickable(false);
        Map<String, String> param = new HashMap<String, String>();
        param.put("telephone", this.et_phone.getText().toString().trim());
        // Unlike BindMobileActivity, this request uses its own type and adds sys and the device
        // fields directly instead of passing the map through HttpUtils.device2param.
        param.put("type", "4");
        param.put("country_code", countryNumber);
        param.put("sys", "wyxphone");
        param.put("deviceCode", DeviceUtil.getDeviceId(mcontext));
        param.put("deviceCode2", DeviceUtil.getAndroidId(mcontext));
        param.put("deviceCode3", DeviceUtil.getDeviceCpu());
        param.put("deviceCode4", DeviceUtil.getIMEI(mcontext));
        param.put("deviceCode5", DeviceUtil.getIMSI(mcontext));
        param.put("deviceCode6", DeviceUtil.getLocalMacAddressFromWifiInfo(mcontext));
        param.put("deviceInfo", DeviceUtil.getDeviceInfo());
        HttpClient.sendsms(param, new HttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject object = JSON.parseObject(body);
                    if (object.getBoolean("result")) {
                        // The finally block below still makes the button clickable, but once the
                        // countdown is running each onTick turns that off again.
                        time.start();
                    } else {
                        Toast.makeText(mcontext,
                                object.getString("errMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mcontext, Constants.ERROR,
                            Toast.LENGTH_SHORT).show();
                } finally {
                    // Dismisses only while the activity is not finishing and a dialog exists.
                    if (mactivity != null && !mactivity.isFinishing() && ChangeMobileActivity.this.dialog != null) {
                        dialog.dismiss();
                    }
                    ChangeMobileActivity.this.btnGetCode.setClickable(true);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                if (mactivity != null && !mactivity.isFinishing() && ChangeMobileActivity.this.dialog != null) {
                    dialog.dismiss();
                }
                ChangeMobileActivity.this.btnGetCode.setClickable(true);
                Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }


    /**
     * Called after every watcher change; both the enabled state and clickability follow the two
     * flags, so a valid number with an empty code keeps submit off.
     */
    private void updateSubmit() {
        if (iscode && isphone) {
            btnSure.setEnabled(true);
            btnSure.setClickable(true);
        } else {
            btnSure.setEnabled(false);
            btnSure.setClickable(false);
        }
    }


    /**
     * Reads the field itself rather than cs; an emptied field also takes the focus back.
     */
    class CodeTextChange implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before,
                                  int count) {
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

    class PhoneTextChange implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before,
                                  int count) {
            // countryNumber is read at each edit, so a newly picked country only affects this
            // check once the number changes again.
            String phone = et_phone.getText().toString();
            // At +86 exactly 11 characters are required and any other length greys out the code
            // button. Other countries take any non-empty number.
            if ("86".equals(countryNumber) ? phone.length() == 11 : phone.length() > 0) {
                // While the countdown runs, the next onTick makes the button unclickable again
                // within a second.
                btnGetCode.setClickable(true);
                btnGetCode.setBackgroundResource(R.drawable.login_yzm_oval_shape);
                isphone = true;
                updateSubmit();
            } else {
                btnGetCode.setClickable(false);
                btnGetCode.setBackgroundResource(R.drawable.login_yzm_oval_shape_gray);
                et_phone.requestFocus();
                isphone = false;
                updateSubmit();
            }
        }
    }

    /**
     * Controls the code button from the timer callbacks, using isphone from the activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the look, label and clickability the phone watcher gives the number now
            // typed, after the 60 seconds.
            btnGetCode.setBackgroundDrawable(getResources().getDrawable(isphone ? R.drawable.login_yzm_oval_shape : R.drawable.login_yzm_oval_shape_gray));
            btnGetCode.setText("获取验证码");
            btnGetCode.setClickable(isphone);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Repeated on each tick because the phone watcher can re-enable the button during the
            // countdown.
            btnGetCode.setClickable(false);
            btnGetCode.setBackgroundDrawable(ContextCompat.getDrawable(mcontext, R.drawable.login_yzm_oval_shape_gray));
            // Integer division truncates the remaining milliseconds, so 30900 ms shows "30s".
            btnGetCode
                    .setText(millisUntilFinished / 1000 + "s");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the country request is handled; other request codes pass straight to the
        // superclass.
        switch (requestCode) {
            case RepassActivity.REGIST_COUNTRY:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    countryName = bundle.getString("countryName");
                    countryNumber = bundle.getString("countryNumber");
                    // Shows the name followed by the code, e.g. "(+86)" when countryNumber is
                    // "86".
                    tv_country.setText(countryName + "(+" + countryNumber + ")");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
