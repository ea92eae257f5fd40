/*
 * Changes the account password. Three text watchers keep one flag each for the old password, the
 * new password and the repeat, and updateSubmit enables the confirm button only when all three
 * fields are non-empty after trimming. On confirm, the two new entries must match. rePassword then
 * shows a loading dialog, disables the button and posts the token with the old and new passwords
 * to HttpClient.changePassword. A true result closes the activity; every other outcome re-enables
 * the button.
 */
package com.brivodex.wyx.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.R;
import com.brivodex.wyx.http.HttpClient;
import com.brivodex.wyx.http.HttpResponseHandler;
import com.brivodex.wyx.http.HttpUtils;
import com.brivodex.wyx.ui.dialog.LoadingDialog;
import com.brivodex.wyx.utils.Constants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class EditpassActivity extends BaseAuthActivity implements View.OnClickListener {
    private EditText et_pass, et_newpass, et_newpass2;

    private Button btnSure;

    private LoadingDialog dialog;

    /**
     * Only isnewpass2 has an initializer, but boolean fields default to false, so all three start
     * false.
     */
    private boolean ispass, isnewpass, isnewpass2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editpass);
        initTitle();
        initView();
    }

    @Override
    protected void updateTitle() {
        iv_user_head.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
        textHeadTitle.setText(getResources().getText(R.string.title_editpass));

        btnBack.setOnClickListener(this);
    }

    private void initView() {
        btnSure = (Button)findViewById(R.id.btnSure);

        et_newpass = (EditText)findViewById(R.id.et_newpass);
        et_pass = (EditText)findViewById(R.id.et_pass);
        et_newpass2 = (EditText)findViewById(R.id.et_newpass2);

        //sure 默认不可点击
        et_newpass.addTextChangedListener(new NewPassTextChange());
        et_newpass2.addTextChangedListener(new NewPass2TextChange());
        et_pass.addTextChangedListener(new PassTextChange());

        btnSure.setOnClickListener(this);
        // The button starts unclickable; updateSubmit sets both enabled and clickable once every
        // field has text.
        btnSure.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSure:
                // Both entries are trimmed before comparing, so "abc " and "abc" count as equal,
                // and the trimmed value is what gets sent.
                String p1 = et_newpass.getText().toString().trim();
                String p2 = et_newpass2.getText().toString().trim();
                // On a mismatch the fields are left as they are and no request is made.
                if(!p1.equals(p2)){
                    Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                }else{
                    //执行post 修改密码
                    rePassword();
                }
                break;
        }
    }

    private void rePassword() {
        //先显示progress dialog
        dialog = new LoadingDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(getString(R.string.doing));
        dialog.show();
        // Keeps the button disabled until one of the callbacks below turns it back on, blocking a
        // second submit.
        btnSure.setEnabled(false);

        //初始化参数
        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("oldPassword", et_pass.getText().toString().trim());
        param.put("newPassword", et_newpass.getText().toString().trim());

        //过滤param
        param = HttpUtils.device2param(param, mcontext);

        //http
        HttpClient.changePassword(param, new HttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                try{
                    JSONObject object = JSON.parseObject(body);
                    // A true result closes the screen; false shows the server's errMsg.
                    if(object.getBoolean("result")){
                        Toast.makeText(EditpassActivity.this, Constants.SUCCESS, Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        Toast.makeText(EditpassActivity.this, object.getString("errMsg"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(EditpassActivity.this, Constants.ERROR, Toast.LENGTH_SHORT).show();
                }finally{
                    // The finally block runs after finish() as well, so the dialog is dismissed
                    // and the button re-enabled on every parse outcome.
                    dialog.dismiss();
                    btnSure.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Request request, IOException exception) {
                dialog.dismiss();
                btnSure.setEnabled(true);
                Toast.makeText(EditpassActivity.this, Constants.ERROR, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Each watcher calls this after updating its flag. For example, with the old and new fields
     * filled but the repeat empty, isnewpass2 is false and the button stays disabled.
     */
    private void updateSubmit() {
        if(ispass == true && isnewpass == true && isnewpass2 == true){
            btnSure.setEnabled(true);
            btnSure.setClickable(true);
        }else{
            btnSure.setEnabled(false);
            btnSure.setClickable(false);
        }
    }

    class NewPassTextChange implements TextWatcher{

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            // Reads the field rather than cs and trims it, so a field holding only spaces counts
            // as empty.
            String newpass = et_newpass.getText().toString().trim();
            if(newpass.length() > 0){
                isnewpass = true;
                updateSubmit();
            }else{
                // When the field becomes empty, focus is sent back to it.
                et_newpass.requestFocus();
                isnewpass = false;
                updateSubmit();
            }

        }

    }

    class NewPass2TextChange implements TextWatcher{
        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            // Same rule as NewPassTextChange, applied to the repeat field and its flag isnewpass2.
            String newpass = et_newpass2.getText().toString().trim();
            if(newpass.length() > 0){
                isnewpass2 = true;
                updateSubmit();
            }else{
                et_newpass2.requestFocus();
                isnewpass2 = false;
                updateSubmit();
            }

        }

    }

    class PassTextChange implements TextWatcher{
        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            // Same rule, applied to the old-password field and ispass.
            String pass = et_pass.getText().toString().trim();
            if(pass.length() > 0){
                ispass = true;
                updateSubmit();
            }else{
                ispass = false;
                et_pass.requestFocus();
                updateSubmit();
            }

        }


    }
}
