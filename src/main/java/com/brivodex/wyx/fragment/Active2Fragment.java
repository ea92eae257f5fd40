/*
 * Shows a second activation form that takes a QQ field and a password field. Each field has its
 * own watcher, which sets one flag and calls updateSubmit, so confirm works only while both fields
 * hold text. active turns the button off while the request runs. It posts both values, the token
 * and DeviceUtil values through HttpClient.qquseractive. On a true result it saves the returned
 * data and finishes the activity. Both callbacks dismiss the dialog and turn the button back on.
 */
package com.brivodex.wyx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.R;
import com.brivodex.wyx.activity.WebViewActivity;
import com.brivodex.wyx.http.HttpClient;
import com.brivodex.wyx.http.HttpResponseHandler;
import com.brivodex.wyx.ui.dialog.LoadingDialog;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.DeviceUtil;
import com.brivodex.wyx.utils.SPUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class Active2Fragment extends BaseFragment implements View.OnClickListener {
    private TextView gobuy;
    private Button btnSure;

    private EditText et_qq, et_pwd;
    private LoadingDialog dialog;
    /**
     * Each flag records whether its field holds text; isqq starts false by Java default and ispass
     * by its initializer.
     */
    private boolean isqq, ispass = false;

    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return root = inflater.inflate(R.layout.fragment_active2, container, false);
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        gobuy = (TextView) root.findViewById(R.id.gobuy);
        btnSure = (Button) root.findViewById(R.id.btnSure);
        et_pwd = (EditText) root.findViewById(R.id.et_pwd);
        // Each field gets its own watcher that updates one flag, so the order in which the fields
        // are filled does not matter.
        et_pwd.addTextChangedListener(new CodeTextChange());
        et_qq = (EditText) root.findViewById(R.id.et_qq);
        et_qq.addTextChangedListener(new QQTextChange());
        btnSure.setOnClickListener(this);
        gobuy.setOnClickListener(this);
        // Starts unclickable until both watchers have reported text through updateSubmit.
        btnSure.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.btnSure:
                active();
                break;
            case R.id.gobuy:
                Intent intent = new Intent();
                intent.setClass(mcontext, WebViewActivity.class);
                intent.putExtra("title", "激活须知");
                intent.putExtra("url", "http://app.helpcenter.example/help/wyxphone/jihuo.htm");
                startActivity(intent);
                break;

            default:
                break;
        }
    }


    /**
     * 激活
     */
    private void active() {
        // Blocks a second tap while the request runs; both callbacks make the button clickable
        // again.
        btnSure.setClickable(false);
        dialog = new LoadingDialog(mcontext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("正在激活...");
        dialog.show();

        Map<String, String> param = new HashMap<String, String>();
        // username is taken from the QQ field and password from the password field.
        param.put("username", et_qq.getText().toString());
        param.put("password", et_pwd.getText().toString());

        param.put("token", token);
        param.put("sys", "wyxphone");
        param.put("deviceCode", DeviceUtil.getDeviceId(mcontext));
        param.put("deviceCode2", DeviceUtil.getAndroidId(mcontext));
        param.put("deviceCode3", DeviceUtil.getDeviceCpu());
        param.put("deviceCode4", DeviceUtil.getIMEI(mcontext));
        param.put("deviceCode5", DeviceUtil.getIMSI(mcontext));
        param.put("deviceCode6", DeviceUtil.getLocalMacAddressFromWifiInfo(mcontext));
        param.put("deviceInfo", DeviceUtil.getDeviceInfo());
        HttpClient.qquseractive(param, new HttpResponseHandler() {

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject object = JSON.parseObject(body);
                    // A missing result field unboxes null and throws, which the catch turns into
                    // the generic error toast.
                    if (object.getBoolean("result")) {
                        JSONObject json_user = object.getJSONObject("data");
                        // Saves the returned data through SPUtils.putuserinfo before the host
                        // activity is finished.
                        SPUtils.putuserinfo(mcontext, json_user);

                        Toast.makeText(mcontext, Constants.SUCCESS, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    } else {

                        Toast.makeText(mcontext, object.getString("errMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
                } finally {
                    dialog.dismiss();
                    // Restores the button on every outcome, so after a false result or a parse
                    // error the user can edit the fields and submit again.
                    btnSure.setClickable(true);
                }

            }

            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                // Network failure ends the same way as a failed parse: generic toast, dialog
                // dismissed, button clickable again.
                btnSure.setClickable(true);
            }
        });
    }


    class QQTextChange implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            // Reads the full field text rather than the changed range, then lets updateSubmit
            // decide using both flags.
            String qq = et_qq.getText().toString();
            if (qq.length() > 0) {
                isqq = true;
                updateSubmit();
            } else {
                isqq = false;
                updateSubmit();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }

    }

    class CodeTextChange implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            // Mirrors QQTextChange for the password field, setting ispass instead of isqq.
            String pwd = et_pwd.getText().toString();
            if (pwd.length() > 0) {
                ispass = true;
                updateSubmit();
            } else {
                ispass = false;
                updateSubmit();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }

    }

    /**
     * 判断是否可以提交激活
     */
    private void updateSubmit() {
        // Example: QQ filled and password empty gives true && false, so the button stays disabled
        // and unclickable.
        if (isqq && ispass) {
            btnSure.setEnabled(true);
            btnSure.setClickable(true);
        } else {
            btnSure.setEnabled(false);
            btnSure.setClickable(false);
        }
    }
}
