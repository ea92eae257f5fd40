/*
 * Registration screen that collects a phone number, an SMS code and a password typed twice, then
 * posts them to the server. Four text watchers each set a non-empty flag and call updateSubmit,
 * which gates the submit button; the phone watcher also gates the get-code button. Getting a code
 * posts to the SMS endpoint and, on a true result, starts a 60-second TimeCount that holds that
 * button disabled and shows the remaining seconds. Submitting first compares the two passwords,
 * then posts the registration and on success stores the returned user data and opens
 * ActiveActivity. The country picker, reached through startActivityForResult, replaces
 * countryNumber, which both requests send as country_code.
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

public class RegisterActivity extends SwipeBackActivity implements View.OnClickListener{
	/**
	 * Shared by register and sendsms; each call creates a new dialog and overwrites this field,
	 * and a callback dismisses whichever dialog the field holds when that callback runs.
	 */
	private  LoadingDialog dialog;    //进度条类
	private TextView gologin;
	private Button btnGetCode;
	private Button btnSure;
	private EditText et_phone;
	private EditText et_pass;
	private EditText et_pass2;
	private EditText et_code;
	private RelativeLayout layoutCountry;
	private TextView tv_country;
	private TextView textHeadTitle;
	private ImageView btnBack;
	private CircularImageView iv_user_head;
	/**
	 * Created once in initView with 60000 ms total and 1000 ms ticks; started only after a
	 * successful SMS request and cancelled in onDestroy.
	 */
	private TimeCount time;
	/**
	 * Each flag is true while its field holds at least one character; the watchers set them and
	 * updateSubmit reads all four.
	 */
	private boolean iscode=false;
	private boolean ispass=false;
	private boolean isphone=false;
	private boolean ispass2=false;//密码2判断
	/**
	 * Defaults shown until CountryActivity returns a choice; countryNumber is sent without a plus
	 * sign as country_code, and tv_country adds the "+" only for display.
	 */
	private String countryName = "中国";
	private String countryNumber = "86";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}
	/**
	 * 初始化
	 */
	private void initView() {
		time=new TimeCount(60000, 1000);//构造CountDownTimer对象
		gologin=(TextView) findViewById(R.id.gologin);//前往登录
		btnGetCode=(Button) findViewById(R.id.btnGetCode);//获取验证码
		btnSure=(Button) findViewById(R.id.btnSure);//注册
		et_phone=(EditText) findViewById(R.id.et_phone);//手机号码
		et_pass=(EditText) findViewById(R.id.et_pass);//密码
		et_pass2=(EditText) findViewById(R.id.et_pass2);//重复输入密码
		et_code=(EditText) findViewById(R.id.et_code);//验证码
		layoutCountry=(RelativeLayout) findViewById(R.id.layoutCountry);//选择国家布局
		tv_country=(TextView) findViewById(R.id.tv_country);
		textHeadTitle=(TextView) findViewById(R.id.textHeadTitle);//标题
		textHeadTitle.setText(getResources().getText(R.string.register));//修改标题内容
		iv_user_head=(CircularImageView) findViewById(R.id.iv_user_head);//头像
		btnBack=(ImageView) findViewById(R.id.btnBack);//返回
		iv_user_head.setVisibility(View.GONE);//隐藏头像
		btnBack.setVisibility(View.VISIBLE);
		//给编辑框添加文本改变监听
		et_phone.addTextChangedListener(new PhoneTextChange());
		et_code.addTextChangedListener(new CodeTextChange());
		et_pass.addTextChangedListener(new PassTextChange());
		et_pass2.addTextChangedListener(new Pass2TextChange());
		//给按钮添加监听器
		btnSure.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		gologin.setOnClickListener(this);
		layoutCountry.setOnClickListener(this);
		
		//禁用按钮
		btnSure.setClickable(false);
		btnGetCode.setClickable(false);
	}
	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		int vid=v.getId();
		switch(vid){
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnGetCode:
				//发送验证码
				sendsms();
				break;
			case R.id.btnSure://提交注册
				// The only comparison between the two password fields; an unequal pair shows a
				// toast and sends nothing.
				if (et_pass.getText().toString().equals(et_pass2.getText().toString())) {
					register();
				} else {
					Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
				}
			   break;
			case R.id.gologin:
				Intent intent_login=new Intent(this, LoginActivity.class);
				startActivity(intent_login);
				finish();
			   break;
		    case R.id.layoutCountry://选择国家
		    	Intent intent=new Intent();
		    	//设置Intent对象要启动的Activity
		    	intent.setClass(this, CountryActivity.class);
		    	//通过Intent对象启动另外一个Activity
		    	startActivityForResult(intent, RepassActivity.REGIST_COUNTRY);
		    	break;
			default:
			   break;
		}
		
	}
	@Override
	protected void onDestroy() {
		// Stops pending ticks so they do not update the button after the activity is gone.
		time.cancel();
		super.onDestroy();
	}
	/**
	 * 注册请求
	 */
	private void register(){
		dialog = new LoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("正在注册...");
		dialog.show();
		// Disabled while the request is in flight to block a second submit; both the finally block
		// in onSuccess and onFailure enable it again.
		btnSure.setEnabled(false);
		Map<String,String> param = new HashMap<String,String>();
		param.put("telephone", et_phone.getText().toString());
		param.put("password", et_pass.getText().toString());
		param.put("verifyCode", et_code.getText().toString());
		param.put("country_code", countryNumber);
		// The map returned by device2param replaces param, so whatever that map holds is what
		// register sends.
		param = HttpUtils.device2param(param, mcontext);
		HttpClient.register(param, new HttpResponseHandler() {
			@Override
			public void onSuccess(String body) {
				try{
					JSONObject object = JSON.parseObject(body);
					// Runs before result is checked, so any parseable response, including a
					// rejected one, clears the stored user info.
					SPUtils.clearuserinfo(mcontext);
					// If the body has no result key, getBoolean gives null and unboxing it throws;
					// the catch then shows the generic error toast, as it does for a body that is
					// not JSON.
					if(object.getBoolean("result")){
						JSONObject json_user = object.getJSONObject("data");
						SPUtils.putuserinfo(mcontext, json_user);
						Toast.makeText(RegisterActivity.this, Constants.SUCCESS, Toast.LENGTH_SHORT).show();
						Intent intent_login=new Intent(RegisterActivity.this, ActiveActivity.class);
						startActivity(intent_login);
						// finish runs before the finally block, so the dialog is still dismissed
						// and the button re-enabled on the way out.
						finish();
					}else{
						Toast.makeText(RegisterActivity.this, object.getString("errMsg"), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(RegisterActivity.this, Constants.ERROR, Toast.LENGTH_SHORT).show();
				}finally{
					dialog.dismiss();
					btnSure.setEnabled(true);
				}
			}
			@Override
			public void onFailure(Request request, IOException e) {
				dialog.dismiss();
				btnSure.setEnabled(true);
				Toast.makeText(RegisterActivity.this, Constants.ERROR, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 发送短信
	 */
	private void sendsms(){
		dialog = new LoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("发送验证码...");
		dialog.show();
		Map<String,String> param = new HashMap<String,String>();
		param.put("telephone", et_phone.getText().toString());
		// Apart from this fixed type value, the SMS request carries the same phone number and
		// country code that register later sends.
		param.put("type", "1");
		param.put("country_code", countryNumber);
		HttpClient.sendsms(param, new HttpResponseHandler() {
			@Override
			public void onSuccess(String body) {
				try{
					JSONObject object = JSON.parseObject(body);
					if(object.getBoolean("result")){
						// The countdown starts only on a true result; on a false result or an
						// error the get-code button keeps its current state.
						time.start();
					}else{
						Toast.makeText(RegisterActivity.this, object.getString("errMsg"), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(RegisterActivity.this, Constants.ERROR, Toast.LENGTH_SHORT).show();
				}finally{
					dialog.dismiss();
				}
			}
			@Override
			public void onFailure(Request request, IOException e) {
				dialog.dismiss();
				Toast.makeText(RegisterActivity.this, Constants.ERROR, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 监测是否可点击提交
	 */
	private void updateSubmit() {
		// Each flag only records that its field is non-empty, so all four fields must have text
		// before submit is allowed; onClick then compares the two passwords.
		if (iscode && ispass&&isphone&&ispass2) {
			btnSure.setEnabled(true);
			btnSure.setClickable(true);
		} else {
			btnSure.setEnabled(false);
			btnSure.setClickable(false);
		}
	}
	/**
	 *  点击选择国家后
	 *  将返回的值显示到控件上
	 */
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        switch (requestCode) {
	            case RepassActivity.REGIST_COUNTRY:
	                if (resultCode == RESULT_OK) {
	                    Bundle bundle = data.getExtras();
	                    countryName = bundle.getString("countryName");
	                    countryNumber = bundle.getString("countryNumber");
	                    // For example, countryName 中国 and countryNumber 86 give the label 中国(+86).
	                    tv_country.setText(countryName+"(+"+countryNumber+")");
	                }
	                break;
	            default:
	                break;
	        }
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	/**
	 * 重复密码输入框监听
	 *
	 */
	class Pass2TextChange implements TextWatcher {
		@Override
		public void afterTextChanged(Editable arg0) {
		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
		}
		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			// Reads the whole field instead of using cs, then sets ispass2 from whether it is
			// empty.
			String pass = et_pass2.getText().toString();
			if (pass.length() > 0) {
				ispass2 = true;
				updateSubmit();
			} else {
				ispass2 = false;
				// An emptied field pulls focus back to itself; updateSubmit runs in both branches,
				// so the submit button is recomputed on every change.
				et_pass2.requestFocus();
				updateSubmit();
			}
		}
	}
	/**
	 * 密码输入框监听
	 *
	 */
	class PassTextChange implements TextWatcher {
		@Override
		public void afterTextChanged(Editable arg0) {
		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
		}
		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			// Same pattern as the repeat-password watcher, driving ispass and refocusing this
			// field when it is emptied.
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
	/**
	 * 验证码输入框监听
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
			// Same pattern, driving iscode; here focus is requested before the flag is cleared,
			// which makes no difference to updateSubmit.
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
	/**
	 * 手机输入框监听
	 */
	class PhoneTextChange implements TextWatcher {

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
			String phone = et_phone.getText().toString();
			if (phone.length() > 0) {
				
				// Besides setting isphone, a non-empty number makes the get-code button clickable
				// with the active background; clearing the number greys it out again.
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
	 * 60秒提示方法
	 */
	class TimeCount extends CountDownTimer {         
	     public TimeCount(long millisInFuture, long countDownInterval) {         
	         super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔        
	     }        
	     @Override        
	     public void onFinish() {//计时完毕时触发  
	         // Puts back the background, label and clickability the phone watcher gives the number
	         // now typed.
	         btnGetCode.setBackgroundDrawable(getResources().getDrawable(isphone ? R.drawable.login_yzm_oval_shape : R.drawable.login_yzm_oval_shape_gray));
	         btnGetCode.setText("获取验证码");
	         btnGetCode.setClickable(isphone);
	     }        
	     @Override        
	     public void onTick(long millisUntilFinished){//计时过程显示  
	    	
	         // Re-applied on every tick, once a second, so the button is set disabled and grey
	         // throughout the countdown.
	         btnGetCode.setClickable(false);
	         btnGetCode.setBackgroundDrawable(ContextCompat.getDrawable(mcontext, R.drawable.login_yzm_oval_shape_gray));
	         // Integer division truncates, so 59999 ms remaining shows as 59s.
	         btnGetCode.setText(millisUntilFinished /1000 + "s");     
	     }     
	    }   
}
