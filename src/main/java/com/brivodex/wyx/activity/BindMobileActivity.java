/*
 * Lets a signed-in user attach a phone number and a password to the account. The user types the
 * number, a verification code and the password twice, asks the server for an SMS code, then
 * submits. Four text watchers each set one flag, and updateSubmit enables the submit button only
 * when all four are set; the phone watcher also decides whether the code button can be tapped.
 * sendsms starts a 60-second TimeCount when the server accepts the send, and that timer keeps the
 * code button locked until onFinish restores it. bind posts everything with the stored token and,
 * on success, saves the returned user data and closes the screen.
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
import com.brivodex.wyx.utils.SPUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Uses token, mcontext, mactivity and the title views inherited from BaseAuthActivity, and
 * registers itself as the click listener for the back, submit, code and country views.
 */
public class BindMobileActivity extends BaseAuthActivity implements View.OnClickListener {

    /**
     * Countdown created once in initView, started by sendsms on a successful send and cancelled in
     * onDestroy.
     */
    private TimeCount time;
    private EditText et_phone, et_code, et_pass, et_pass2;
    private Button btnSure, btnGetCode;
    /**
     * Each flag means its field is non-empty, except isphone, which also applies the +86 length
     * rule; updateSubmit needs all four to be true.
     */
    private boolean iscode, isphone, ispass;
    private boolean ispass2 = false;
    private LoadingDialog dialog;
    private RelativeLayout layoutCountry;
    private TextView tv_country;
    /**
     * Defaults until the country picker returns; countryNumber is sent as country_code by both
     * requests and is read by the phone watcher.
     */
    private String countryName = "中国";
    private String countryNumber = "86";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindmobile);
        this.initTitle();
        this.initView();
    }

    @Override
    protected void updateTitle() {
        this.iv_user_head.setVisibility(View.GONE);
        this.btnBack.setVisibility(View.VISIBLE);
        this.textHeadTitle.setText(this.getResources().getText(
                R.string.title_bind));
        this.btnBack.setOnClickListener(this);
    }

    private void initView() {
        // 60000 ms in total with a tick every 1000 ms, so the button label counts down from about
        // 60s.
        this.time = new TimeCount(60000, 1000);
        this.btnGetCode = (Button) this.findViewById(R.id.btnGetCode);
        this.btnSure = (Button) this.findViewById(R.id.btnSure);
        this.et_phone = (EditText) this.findViewById(R.id.et_phone);
        this.et_pass = (EditText) this.findViewById(R.id.et_pass);
        this.et_pass2 = (EditText) this.findViewById(R.id.et_pass2);
        this.et_code = (EditText) this.findViewById(R.id.et_code);
        this.layoutCountry = (RelativeLayout) this.findViewById(R.id.layoutCountry);
        this.tv_country = (TextView) this.findViewById(R.id.tv_country);
        this.et_phone.addTextChangedListener(new PhoneTextChange());
        this.et_code.addTextChangedListener(new CodeTextChange());
        this.et_pass.addTextChangedListener(new PassTextChange());
        this.et_pass2.addTextChangedListener(new Pass2TextChange());
        this.btnSure.setOnClickListener(this);
        this.btnGetCode.setOnClickListener(this);
        this.layoutCountry.setOnClickListener(this);
        // Both buttons start unclickable; the watchers turn them on once their fields qualify.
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
                // Exact string comparison, so "abc" and "abc " differ: a trailing space shows the
                // mismatch toast and sends no request.
                if (et_pass.getText().toString().equals(et_pass2.getText().toString())) {
                    bind();
                } else {
                    Toast.makeText(mcontext, "两次密码不一致", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnGetCode:
                sendsms();
                break;
            case R.id.layoutCountry:
                Intent intent = new Intent();
                intent.setClass(this, CountryActivity.class);
                // The same request code is matched in onActivityResult to read the chosen country.
                startActivityForResult(intent, RepassActivity.REGIST_COUNTRY);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that onTick and onFinish no longer touch the buttons once the
        // activity is gone.
        time.cancel();
        super.onDestroy();
    }

    /**
     * Shows a dialog that cannot be dismissed by touching outside it, and disables submit so a
     * second tap cannot start another request until a callback re-enables it.
     */
    private void bind() {
        this.dialog = new LoadingDialog(mcontext);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setTitle("正在处理...");
        this.dialog.show();
        this.btnSure.setEnabled(false);
        // The number is sent exactly as typed, without trimming.
        String newmobile = et_phone.getText().toString();
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("telephone", newmobile);
        // Only et_pass is sent; onClick has checked that et_pass2 repeats it.
        param.put("password", this.et_pass.getText().toString());
        param.put("verifyCode", et_code.getText().toString());
        param.put("country_code", countryNumber);
        // The map returned by HttpUtils.device2param replaces the local one, and that returned map
        // is what gets posted.
        param = HttpUtils.device2param(param, mcontext);
        HttpClient.bindPhone(param, new HttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject object = JSON.parseObject(body);
                    // The reply is a JSON object whose boolean result chooses between data (the
                    // user object) and errMsg; any exception thrown while reading it lands in the
                    // catch and the generic error toast.
                    if (object.getBoolean("result")) {
                        JSONObject json_user = object.getJSONObject("data");
                        // Saves the returned user object through SPUtils.putuserinfo before the
                        // screen closes.
                        SPUtils.putuserinfo(mcontext, json_user);
                        Toast.makeText(mcontext, Constants.SUCCESS,
                                Toast.LENGTH_SHORT).show();
                        BindMobileActivity.this.finish();
                    } else {
                        Toast.makeText(mcontext,
                                object.getString("errMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mcontext, Constants.ERROR,
                            Toast.LENGTH_SHORT).show();
                } finally {
                    // The dismiss only runs while a dialog exists and the activity is not
                    // destroyed; a successful bind has just called finish().
                    if (mactivity != null && !mactivity.isDestroyed() && BindMobileActivity.this.dialog != null) {
                        dialog.dismiss();
                    }
                    // Runs on every outcome, so a rejected or unreadable reply leaves submit
                    // usable for a retry.
                    BindMobileActivity.this.btnSure.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // This path checks isFinishing, not isDestroyed, before dismissing the dialog.
                if (mactivity != null && !mactivity.isFinishing() && BindMobileActivity.this.dialog != null) {
                    dialog.dismiss();
                }
                BindMobileActivity.this.btnSure.setEnabled(true);
                Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Asks the server to send a code to the typed number; the countdown starts only when result is
     * true, so a rejected send leaves the code button ready to tap again.
     */
    private void sendsms() {
        this.dialog = new LoadingDialog(mcontext);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setTitle("发送验证码...");
        this.dialog.show();
        Map<String, String> param = new HashMap<String, String>();
        param.put("telephone", this.et_phone.getText().toString());
        // The type value differs from the one ChangeMobileActivity sends for its code request.
        param.put("type", "1");
        param.put("country_code", countryNumber);
        param = HttpUtils.device2param(param, mcontext);
        HttpClient.sendsms(param, new HttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject object = JSON.parseObject(body);
                    if (object.getBoolean("result")) {
                        time.start();
                    } else {
                        Toast.makeText(mcontext,
                                object.getString("errMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mcontext, Constants.ERROR,
                            Toast.LENGTH_SHORT).show();
                } finally {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                dialog.dismiss();
                Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }


    /**
     * Called by every watcher after it sets its flag. Enabled and clickable are set together so
     * the look and the click behaviour stay in step; for example, a filled number and code with
     * the confirm password empty keep submit off.
     */
    private void updateSubmit() {
        if (iscode && ispass && isphone && ispass2) {
            btnSure.setEnabled(true);
            btnSure.setClickable(true);
        } else {
            btnSure.setEnabled(false);
            btnSure.setClickable(false);
        }
    }

    /**
     * All four watchers share this shape: each reads its own field rather than the cs argument,
     * sets one flag and refreshes submit, and an emptied field also takes the focus.
     */
    class PassTextChange implements TextWatcher {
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
            String pass = et_pass.getText().toString();
            if (pass.length() > 0) {
                ispass = true;
                updateSubmit();
            } else {
                ispass = false;
                et_pass.requestFocus();
                updateSubmit();
            }
        }
    }

    class Pass2TextChange implements TextWatcher {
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
            String pass = et_pass2.getText().toString();
            if (pass.length() > 0) {
                ispass2 = true;
                updateSubmit();
            } else {
                ispass2 = false;
                et_pass2.requestFocus();
                updateSubmit();
            }
        }
    }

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
            // countryNumber is read at each edit, so a country picked later only changes this
            // check on the next edit of the number.
            String phone = et_phone.getText().toString();
            // At +86 exactly 11 characters are required: 10 or 12 keep the code button grey and
            // unclickable. Other countries take any non-empty number.
            if ("86".equals(countryNumber) ? phone.length() == 11 : phone.length() > 0) {
                // While the countdown runs, the next onTick makes the button unclickable again
                // within a second.
                btnGetCode.setClickable(true);
                btnGetCode.setBackgroundResource(R.drawable.login_yzm_oval_shape);
                isphone = true;
                updateSubmit();
            } else {
                btnGetCode.setClickable(false);
                btnGetCode
                        .setBackgroundResource(R.drawable.login_yzm_oval_shape_gray);
                et_phone.requestFocus();
                isphone = false;
                updateSubmit();
            }
        }
    }

    /**
     * Drives the code button from the timer callbacks, reading isphone from the enclosing
     * activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the look, label and clickability the phone watcher gives the number now
            // typed, once the 60 seconds have run out.
            BindMobileActivity.this.btnGetCode.setBackgroundDrawable(BindMobileActivity.this.getResources().getDrawable(isphone ? R.drawable.login_yzm_oval_shape : R.drawable.login_yzm_oval_shape_gray));
            btnGetCode.setText("获取验证码");
            btnGetCode.setClickable(isphone);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Reapplied on every tick because the phone watcher can make the button clickable
            // again while the countdown is still running.
            btnGetCode.setClickable(false);
            BindMobileActivity.this.btnGetCode.setBackgroundDrawable(ContextCompat.getDrawable(BindMobileActivity.this.mcontext, R.drawable.login_yzm_oval_shape_gray));
            // Integer division truncates, so 45500 ms left shows "45s".
            btnGetCode
                    .setText(millisUntilFinished / 1000 + "s");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the country request is handled; any other request code just reaches the superclass
        // call.
        switch (requestCode) {
            case RepassActivity.REGIST_COUNTRY:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    countryName = bundle.getString("countryName");
                    countryNumber = bundle.getString("countryNumber");
                    // The label joins name and code, so a returned countryNumber of "1" shows the
                    // name followed by "(+1)".
                    tv_country.setText(countryName + "(+" + countryNumber + ")");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
