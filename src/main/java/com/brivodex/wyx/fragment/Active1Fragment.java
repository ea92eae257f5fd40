/*
 * Shows an activation-code form. initView wires a watcher that lets the confirm button work only
 * while the code field holds text, and a link that opens WebViewActivity on a help page. Pressing
 * confirm calls active, which shows a loading dialog and posts the code, the inherited token and
 * DeviceUtil values through HttpClient.useractive. On a true result it saves the returned data
 * through SPUtils and finishes the host activity. Both callbacks dismiss the dialog, and every
 * error ends as a toast.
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

public class Active1Fragment extends BaseFragment implements View.OnClickListener {
    private TextView gobuy;
    private Button btnSure;

    private EditText et_code;
    private LoadingDialog dialog;

    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated view in root because initView looks up its children there later.
        return root = inflater.inflate(R.layout.fragment_active1, container, false);
    }

    /**
     * Nothing to load here; BaseFragment still refreshes the inherited user fields before calling
     * this hook.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has set root, so the findViewById calls in initView have a view
        // to search.
        initView();
    }

    private void initView() {
        gobuy = (TextView) root.findViewById(R.id.gobuy);
        btnSure = (Button) root.findViewById(R.id.btnSure);
        et_code = (EditText) root.findViewById(R.id.et_code);
        et_code.addTextChangedListener(new CodeTextChange());
        btnSure.setOnClickListener(this);
        gobuy.setOnClickListener(this);
        // Starts unclickable so an empty code cannot be submitted; CodeTextChange turns it on once
        // text is entered.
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
                // WebViewActivity receives the page title and address as the title and url extras.
                intent.putExtra("title", "预约须知");
                intent.putExtra("url", "http://app.helpcenter.example/help/wyxphone/buy.htm");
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
        // A new dialog is made for each attempt and kept in the field so both response callbacks
        // can dismiss it.
        dialog = new LoadingDialog(mcontext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("正在激活...");
        dialog.show();

        Map<String, String> param = new HashMap<String, String>();
        param.put("activeCode", et_code.getText().toString());
        // token was read by BaseFragment.inituserInfo, with an empty-string default passed to
        // SPUtils.
        param.put("token", token);
        param.put("sys", "wyxphone");
        // Each deviceCode key carries the result of one DeviceUtil call, sent together with
        // deviceInfo.
        param.put("deviceCode", DeviceUtil.getDeviceId(mcontext));
        param.put("deviceCode2", DeviceUtil.getAndroidId(mcontext));
        param.put("deviceCode3", DeviceUtil.getDeviceCpu());
        param.put("deviceCode4", DeviceUtil.getIMEI(mcontext));
        param.put("deviceCode5", DeviceUtil.getIMSI(mcontext));
        param.put("deviceCode6", DeviceUtil.getLocalMacAddressFromWifiInfo(mcontext));
        param.put("deviceInfo", DeviceUtil.getDeviceInfo());
        HttpClient.useractive(param, new HttpResponseHandler() {

            @Override
            public void onSuccess(String body) {
                try {
                    // A body that is not JSON, or has no result field, throws inside the try and
                    // shows the generic error toast.
                    JSONObject object = JSON.parseObject(body);
                    if (object.getBoolean("result")) {
                        JSONObject json_user = object.getJSONObject("data");
                        // Saves the data object through SPUtils.putuserinfo before the host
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
                    // finally dismisses the dialog on every outcome of onSuccess, including a
                    // parse failure.
                    dialog.dismiss();
                }

            }

            @Override
            public void onFailure(Request request, IOException e) {
                // The IOException is not shown to the user, only the generic error toast.
                Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }


    /**
     * Reads the whole field on each change rather than the changed range, so typing, pasting and
     * deleting all end in the same check.
     */
    class CodeTextChange implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            String code = et_code.getText().toString();
            // Example: deleting the last character leaves length 0, so the button is disabled and
            // made unclickable.
            if (code.length() > 0) {
                btnSure.setEnabled(true);
                btnSure.setClickable(true);
            } else {
                btnSure.setEnabled(false);
                btnSure.setClickable(false);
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
}
