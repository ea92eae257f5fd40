/*
 * Shows account settings: the guid, nickname and mobile, a toggle saved per guid, and rows that
 * open device, phone and password screens. Most rows branch on whether mobile is the empty string,
 * sending users without a bound number to the bind screen first. onResume refreshes the mobile
 * row, and logout runs LogOutTask, which clears stored user info, holds a loading dialog for at
 * least two seconds and then exits the app.
 */
package com.brivodex.wyx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivodex.wyx.R;
import com.brivodex.wyx.common.AppManager;
import com.brivodex.wyx.ui.UIHelper;
import com.brivodex.wyx.ui.dialog.LoadingDialog;
import com.brivodex.wyx.utils.SPUtils;
import com.zcw.togglebutton.ToggleButton;

public class SettingActivity extends BaseAuthActivity implements View.OnClickListener{
	
	private ToggleButton bt_gwyh;
	private Button logoutBtn;
	private TextView tv_device,tv_nickname,tv_mobile,tv_editpass,tv_guid,tv_phonestatus,tv_guidcopy;
	private RelativeLayout rel_editpass,rel_device,rel_mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting);
		initTitle();
		initView();
		
	}
	
	private void initView(){
		rel_mobile = (RelativeLayout) this.findViewById(R.id.rel_mobile);
		rel_mobile.setOnClickListener(this);
		rel_editpass = (RelativeLayout) this.findViewById(R.id.rel_editpass);
		rel_editpass.setOnClickListener(this);

		tv_guid=(TextView) this.findViewById(R.id.tv_guid);
		// guid and username are shown as read at creation; only mobile is refreshed again in
		// onResume.
		tv_guid.setText(guid);
		tv_guidcopy=(TextView) this.findViewById(R.id.tv_guidcopy);
		tv_guidcopy.setOnClickListener(this);
		tv_nickname=(TextView) this.findViewById(R.id.tv_nickname);
		tv_nickname.setText(username);
		tv_mobile=(TextView) this.findViewById(R.id.tv_mobile);
		tv_mobile.setText(mobile);
		
		tv_device=(TextView) this.findViewById(R.id.tv_device);
		tv_device.setOnClickListener(this);
		rel_device = (RelativeLayout) this.findViewById(R.id.rel_device);
		rel_device.setOnClickListener(this);
		
		tv_phonestatus=(TextView) this.findViewById(R.id.tv_phonestatus);
		// An empty mobile means no bound number and picks the bind label; any other value picks
		// the change label.
		if("".equals(mobile))
			tv_phonestatus.setText("绑定");
		else
			tv_phonestatus.setText("更换");
		tv_phonestatus.setOnClickListener(this);
		tv_editpass=(TextView) this.findViewById(R.id.tv_editpass);
		tv_editpass.setOnClickListener(this);
		bt_gwyh=(ToggleButton) this.findViewById(R.id.bt_gwyh);
		if(is_foreign){
			bt_gwyh.setToggleOn();
		}else{
			bt_gwyh.setToggleOff();
		}
		// Each flip is saved at once under guid + "_is_foreign", so the setting is kept per
		// account; the is_foreign field itself is not updated here.
		bt_gwyh.setOnToggleChanged(new ToggleButton.OnToggleChanged(){

			@Override
			public void onToggle(boolean on) {
				SPUtils.put(mcontext, guid+"_is_foreign", on);			
			}});
		
		logoutBtn=(Button) this.findViewById(R.id.btn_logout);
		logoutBtn.setOnClickListener(this);
		
	}
	
	@Override
	protected void updateTitle() {
		iv_user_head.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		textHeadTitle.setText(this.getResources().getText(R.string.title_userinfo));
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			finish();
			break;
		case R.id.btn_logout:
			logout();
			break;
		case R.id.rel_device:
			// Opens the device screen only when UIHelper.authlogin returns true; the same check
			// guards tv_device and the guid copy.
			if (UIHelper.authlogin(mcontext)) {
				Intent intent_de2 = new Intent(mcontext,DeviceActivity.class);
				this.startActivity(intent_de2);
			}
			break;
		case R.id.rel_mobile:
			if(!"".equals(mobile)){
				Intent intent6 = new Intent(mcontext,MobileStep1Activity.class);
				this.startActivity(intent6);
			}else{
				Intent intent6 = new Intent(mcontext,BindMobileActivity.class);
				this.startActivity(intent6);
			}
			break;
		case R.id.tv_device:
			if (UIHelper.authlogin(mcontext)) {
				Intent intent_de = new Intent(mcontext,DeviceActivity.class);
				this.startActivity(intent_de);
			}
			break;
		case R.id.rel_editpass:
		case R.id.tv_editpass:	
			// Editing the password needs a bound mobile, so without one the user is sent to
			// binding instead.
			if("".equals(mobile)){
				Intent intent6 = new Intent(mcontext,BindMobileActivity.class);
				this.startActivity(intent6);
			}else{
				Intent intent6 = new Intent(mcontext,EditpassActivity.class);
				this.startActivity(intent6);
			}
			break;
		case R.id.tv_guidcopy:
			if (UIHelper.authlogin(mcontext)) {
				// 得到剪贴板管理器
				ClipboardManager clip = (ClipboardManager) mcontext.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(guid);
				Toast.makeText(mcontext, "复制成功，请粘贴使用", Toast.LENGTH_SHORT).show();
			}	
			break;
		case R.id.tv_phonestatus:
			if(!"".equals(mobile)){
				Intent intent6 = new Intent(mcontext,MobileStep1Activity.class);
				this.startActivity(intent6);
			}else{
				Intent intent6 = new Intent(mcontext,BindMobileActivity.class);
				this.startActivity(intent6);
			}
			break;
		}

	}

	void logout() {
		new LogOutTask().execute();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * Minimum time in ms the logout dialog stays up; start and costTime are shared between
	 * LogOutTask's UI-thread and background steps.
	 */
	private static final int sleepTime = 2000;
	private long start;
	private long costTime;


	@Override
	protected void onResume() {
		super.onResume();
		// Calls inituserInfo() and then re-applies mobile to the row and label, so a number bound
		// or changed on the screens opened above shows on return.
		inituserInfo();
		tv_mobile.setText(mobile);
		if("".equals(mobile))
			tv_phonestatus.setText("绑定");
		else
			tv_phonestatus.setText("更换");
	}


	class LogOutTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new LoadingDialog(mcontext);
			dialog.setTitle("正在退出登录...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			start = System.currentTimeMillis();
		}

		@Override
		protected Void doInBackground(Void... params) {
			SPUtils.clearuserinfo(mcontext);
			// Example: if clearing took 300 ms, the thread sleeps 1700 ms; at 2000 ms or more it
			// does not sleep, and an interrupt only ends the wait early.
			costTime = System.currentTimeMillis() - start;
			// keep the loading dialog visible for at least sleepTime ms
			if (sleepTime - costTime > 0) {
				try {
					Thread.sleep(sleepTime - costTime);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mactivity != null && !mactivity.isFinishing() && dialog != null)
				dialog.dismiss();
			// Runs after the dialog is dismissed: the task goes to the background, then AppManager
			// exits the app.
			SettingActivity.this.moveTaskToBack(true);
			AppManager.getAppManager().AppExit(mcontext);
		}

	}


}
