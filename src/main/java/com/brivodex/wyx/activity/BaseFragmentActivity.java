/*
 * Root of the activity hierarchy. On create it hides the title, tints a translucent status bar,
 * registers with AppManager and starts stat tracking. It caches the stored profile and usage
 * counters from SPUtils in protected fields. updateCount persists new counter values and reloads
 * those fields, and the class also offers a single-instance permission notice and a foreground
 * check.
 */
package com.brivodex.wyx.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.brivodex.wyx.R;
import com.brivodex.wyx.common.AppManager;
import com.brivodex.wyx.utils.SPUtils;
import com.brivodex.wyx.utils.StringUtils;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Both point to this activity once onCreate has run; they are null before that.
	 */
	protected Context mcontext;
	protected Activity mactivity;
	protected boolean islogin = false;
	protected String username;
	protected String guid;
	protected String mobile;
	protected String qq;
	protected String create_time;
	protected String token;
	protected int isvalid = 0;
	protected int status = 0;
	protected int power_count = 0;
	protected int maxDevice = 0;
	protected int activeDevice = 0;
	protected int last_count = 0;
	protected String last_time = "";
	protected int day_count = 0;
	protected int count = 0;
	protected boolean is_foreign = false;
	protected String img;
	protected int device_id = 0;
	private NormalDialog roleDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mcontext = this;
		this.mactivity = this;
		AppManager.getAppManager().addActivity(this);
		// 设置透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus();
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 激活状态栏设置
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_header_bg);
		StatService.start(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity registration made in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}

	@TargetApi(19)
	protected void setTranslucentStatus() {
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	/**
	 * Missing keys fall back to "", 0 or false. Counter keys are prefixed with guid, so guid must
	 * be read first. day_count is only trusted when last_time is today: a stored last_time from an
	 * earlier day yields 0. With no stored last_time the default is today, so the saved daily
	 * count is used.
	 */
	protected void inituserInfo() {
		username = SPUtils.get(mcontext, "username", "").toString();
		guid = SPUtils.get(mcontext, "guid", "").toString();
		mobile = SPUtils.get(mcontext, "mobile", "").toString();
		token = SPUtils.get(mcontext, "token", "").toString();
		img = SPUtils.get(mcontext, "img", "").toString();
		// The casts assume each key was stored with the same type as its default; another stored
		// type throws ClassCastException.
		isvalid = (int) SPUtils.get(mcontext, "isvalid", 0);
		status = (int) SPUtils.get(mcontext, "status", 0);
		power_count = (int) SPUtils.get(mcontext, "power_count", 0);
		islogin = (boolean) SPUtils.get(mcontext, "islogin", false);
		maxDevice = (int) SPUtils.get(mcontext, "maxDevice", 0);
		activeDevice = (int) SPUtils.get(mcontext, "activeDevice", 0);
		device_id = (int) SPUtils.get(mcontext, "device_id", 0);
		last_count = (int) SPUtils.get(mcontext, guid + "_last_count", 0);
		count = (int) SPUtils.get(mcontext, guid + "_count", 0);
		String today = StringUtils.getCurrentNYR();
		last_time = (String) SPUtils.get(mcontext, guid + "_last_time", today);
		if (last_time.equals(today)) {
			day_count = (int) SPUtils.get(mcontext, guid + "_day_count", 0);
		} else {
			day_count = 0;
		}
		is_foreign = (boolean) SPUtils.get(mcontext, guid + "_is_foreign", false);
	}

	/**
	 * Example: count 10, day_count 4, num 3 stores _last_count 3, _count 13 and _day_count 7. On a
	 * new day, inituserInfo has already zeroed day_count, so the daily total restarts at 3.
	 * Reloading afterwards keeps the fields equal to what was stored.
	 */
	protected void updateCount(int num) {
		String today = StringUtils.getCurrentNYR();
		SPUtils.put(mcontext, guid + "_last_count", num);
		SPUtils.put(mcontext, guid + "_count", count + num);
		SPUtils.put(mcontext, guid + "_day_count", day_count + num);
		SPUtils.put(mcontext, guid + "_last_time", today);
		inituserInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	protected void roleDialogTips(Context mcontext) {
		// The earlier dialog is dismissed before the reference is replaced, so at most one stays
		// visible.
		if (roleDialog != null && roleDialog.isShowing()) {
			roleDialog.dismiss();
		}
		roleDialog = new NormalDialog(mcontext);
		roleDialog.content(getString(R.string.roletips)).style(NormalDialog.STYLE_ONE).btnNum(1).btnText("确定").show();
		roleDialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				roleDialog.dismiss();
			}
		});
	}

	/**
	 * Returns true only when a running process named exactly as the package has foreground
	 * importance. A null process list counts as not foreground.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
