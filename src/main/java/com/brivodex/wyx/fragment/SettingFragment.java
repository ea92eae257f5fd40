/*
 * Builds the personal-centre screen: a pull-to-zoom scroll view whose header holds the avatar, the
 * user name and the login or register buttons, and whose content holds a list of menu entries.
 * onCreateView inflates the root, onActivityCreated finds and wires the views and then sets
 * isprepared, and lazyLoad switches the header between logged-in and logged-out states once
 * isprepared is true. Every click goes through one onClick switch, which opens another activity,
 * starts the version check or runs LogoutTask. The dialog and start fields are shared by the
 * logout task and the update check. Picasso requests are tagged with the context so the lifecycle
 * callbacks can pause, resume and cancel them.
 */
package com.brivodex.wyx.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.R;
import com.brivodex.wyx.activity.DeviceActivity;
import com.brivodex.wyx.activity.EditpassActivity;
import com.brivodex.wyx.activity.RegisterActivity;
import com.brivodex.wyx.activity.SettingActivity;
import com.brivodex.wyx.activity.UploadTelActivity;
import com.brivodex.wyx.activity.WebViewActivity;
import com.brivodex.wyx.common.AppManager;
import com.brivodex.wyx.http.HttpClient;
import com.brivodex.wyx.http.HttpResponseHandler;
import com.brivodex.wyx.ui.UIHelper;
import com.brivodex.wyx.ui.dialog.LoadingDialog;
import com.brivodex.wyx.ui.pulltozoomview.PullToZoomScrollViewEx;
import com.brivodex.wyx.utils.AppUtils;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.SPUtils;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 个人中心类
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener{
	

	/**
	 * Used by both LogoutTask and update(); each creates a new instance before showing it.
	 */
	protected LoadingDialog dialog;
	/**
	 * Set when logout or an update check begins; LogoutTask measures elapsed time from it.
	 */
	private long start;//强制等待开始
	private long costTime;//花费时间
	/**
	 * Minimum time the logout dialog stays on screen, in milliseconds.
	 */
	private final static int sleepTime = 2 * 1000; // 延迟时间
	private View root;
	private PullToZoomScrollViewEx scrollView;
	private LinearLayout ll_action_button;
	private LinearLayout ll_action_button2;
	private CircularImageView iv_user_head;//圆形头像
	private TextView tv_user_name;//用户名称展示
	private TextView tv_setting;//设置
	private TextView tv_help;//帮助
	private TextView tv_update;//更新
	private TextView tv_about;//关于我们
	private TextView tv_register;//注册
	private TextView tv_login;//登录
	private TextView tv_logout;//登出
	private TextView tv_device;//设备列表
	private TextView tv_xgmm;//修改密码
	private TextView tv_upload;//上传电话
	private TextView tv_testalarm;//测试报警
	private TextView tv_test;//测试按钮
	/**
	 * Download address from the last response that reported an update; read when the user confirms
	 * the upgrade.
	 */
	private String updateurl;
	/**
	 * Stops lazyLoad from touching views before initView has found them.
	 */
	private boolean isprepared = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(
				R.layout.fragment_mine, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views are looked up inside root, which onCreateView has already set; isprepared is
		// raised only after every lookup so lazyLoad never sees a null field.
		initView();
		isprepared = true;
	}

	
	void initView() {
		scrollView = (PullToZoomScrollViewEx) root.findViewById(R.id.scrollView);
		
			//头部视图
			View headView = LayoutInflater.from(mcontext).inflate(R.layout.member_head_view, null, false);
			//放大视图
			View zoomView = LayoutInflater.from(mcontext).inflate(R.layout.member_zoom_view, null, false);
			//内容视图
			View contentView = LayoutInflater.from(mcontext).inflate(R.layout.member_content_view, null, false);

			// The scroll view takes three separately inflated parts: header, zoom background and
			// content. Content entries are then found through getPullRootView.
			scrollView.setHeaderView(headView);
			scrollView.setZoomView(zoomView);
			scrollView.setScrollContentView(contentView);

			// The header has two alternative rows: the first for logged-out users, the second for
			// logged-in ones. lazyLoad shows one and hides the other.
			ll_action_button = (LinearLayout) headView.findViewById(R.id.ll_action_button);
			ll_action_button2 = (LinearLayout) headView.findViewById(R.id.ll_action_button2);
			iv_user_head = (CircularImageView) headView.findViewById(R.id.iv_user_head);
			iv_user_head.setOnClickListener(this);
			tv_register = (TextView) headView.findViewById(R.id.tv_register);
			tv_register.setOnClickListener(this);
			tv_login = (TextView) headView.findViewById(R.id.tv_login);
			tv_login.setOnClickListener(this);
			tv_xgmm = (TextView) headView.findViewById(R.id.tv_xgmm );
			tv_xgmm.setOnClickListener(this);
			tv_user_name = (TextView) headView.findViewById(R.id.tv_user_name);

			tv_help = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_help );
			tv_help.setOnClickListener(this);
			tv_update = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_update);
			tv_update.setOnClickListener(this);
			tv_upload = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_upload);
			tv_upload.setOnClickListener(this);
			tv_about = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_about);
			tv_about.setOnClickListener(this);
			tv_setting = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_setting);
			tv_setting.setOnClickListener(this);
			tv_device = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_device);
			tv_device.setOnClickListener(this);
			tv_logout = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_logout);
			tv_logout.setOnClickListener(this);

			String versionname = AppUtils.getVersionName(mcontext);
			// The label shows the same version name that update() later sends to the server.
			tv_update.setText("检查更新  " + versionname);
			
			tv_test = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_test);
			tv_test.setOnClickListener(this);
			tv_testalarm = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_testalarm);
			tv_testalarm.setOnClickListener(this);
	}
	
	@Override
	protected void lazyLoad() {
		// islogin picks the header state. Placeholder and error both use default_img, so the
		// avatar is never blank. tag(mcontext) lets onPause, onResume and onDestroy act on this
		// request.
		if (islogin && isprepared) {
				tv_user_name.setText(username);
				ll_action_button.setVisibility(View.GONE);
				ll_action_button2.setVisibility(View.VISIBLE);
				Picasso.with(mcontext).load(img).placeholder(R.drawable.default_img)
						.error(R.drawable.default_img).tag(mcontext).into(iv_user_head);
		} else if (isprepared) {
				ll_action_button.setVisibility(View.VISIBLE);
				ll_action_button2.setVisibility(View.GONE);
		}
	}
			
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_test:
			//测试按钮

			break;
		case R.id.tv_testalarm:
			//点击测试声音

			break;
		case R.id.tv_xgmm:
			Intent editPassIntent = new Intent(mcontext, EditpassActivity.class);
			startActivity(editPassIntent);

			break;
		case R.id.tv_register:
				Intent intent = new Intent(mcontext, RegisterActivity.class);
				mcontext.startActivity(intent);

			break;
		case R.id.tv_login:
				UIHelper.showLogin(getActivity());

			break;
		// The avatar, setting, upload and device entries first call UIHelper.authlogin; the
		// activity opens only when it returns true.
		case R.id.iv_user_head:
				if (UIHelper.authlogin(mcontext)) {
					Intent intent_set = new Intent(mcontext,SettingActivity.class);
					startActivity(intent_set);
				}

			break;
		// update() makes tv_update unclickable until a response arrives, so repeated taps cannot
		// start parallel checks.
		case R.id.tv_update:
				update();

			break;
		// Help and about both open WebViewActivity with a "title" and a "url" extra.
		case R.id.tv_help:
				Intent helpIntent = new Intent();
				helpIntent.setClass(mcontext, WebViewActivity.class);
				helpIntent.putExtra("title", "使用帮助");
				helpIntent.putExtra("url", "http://app.company.example/help/wyxphone/index.html");
				startActivity(helpIntent);

			break;
		case R.id.tv_about:
				Intent aboutIntent = new Intent();
				aboutIntent.setClass(mcontext, WebViewActivity.class);
				aboutIntent.putExtra("title", "关于我们");
				aboutIntent.putExtra("url", "http://www.company.example");
				startActivity(aboutIntent);

			break;
		case R.id.tv_upload:
				if (UIHelper.authlogin(mcontext)) {
					Intent intent_upload = new Intent(mcontext,UploadTelActivity.class);
					startActivity(intent_upload);
				}

			break;
		case R.id.tv_setting:
				if (UIHelper.authlogin(mcontext)) {
					Intent intent_set = new Intent(mcontext,SettingActivity.class);
					startActivity(intent_set);
				}

			break;
		// Runs as an AsyncTask so that clearing stored user data and the wait happen off the UI
		// thread while the dialog is shown.
		case R.id.tv_logout:
				new LogoutTask().execute();

			break;
		case R.id.tv_device:
				if(UIHelper.authlogin(mcontext)){
					Intent intent_de = new Intent(mcontext,DeviceActivity.class);
					startActivity(intent_de);
				}

			break;

		default:
			break;
		}

	}
	
	/**
	 * onPreExecute runs on the UI thread: it shows the dialog and records start. doInBackground
	 * clears user info and pads the time up to sleepTime. onPostExecute dismisses the dialog and
	 * exits the app.
	 */
	class LogoutTask extends AsyncTask<Void, Integer, Void> {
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
		protected Void doInBackground(Void... arg0) {
			SPUtils.clearuserinfo(mcontext);
			// Example: if clearing took 300 ms, the thread sleeps 1700 ms, so the dialog is
			// visible for about 2 s. If clearing took 2000 ms or more, there is no sleep.
			costTime = System.currentTimeMillis() - start;
			if (sleepTime - costTime > 0) {
				try {
					Thread.sleep(sleepTime - costTime);
				} catch (InterruptedException e) {
				}
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void resp) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// After logout the whole app exits instead of returning to this screen.
			AppManager.getAppManager().AppExit(mcontext);
		}

	}


	@Override
	public void onPause() {
		super.onPause();
		// Pairs with resumeTag in onResume and cancelTag in onDestroy. All three act on the
		// requests tagged with mcontext in lazyLoad.
		Picasso.with(mcontext).pauseTag(mcontext);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Picasso.with(mcontext).cancelTag(mcontext);
	}

	@Override
	public void onResume() {
		Picasso.with(mcontext).resumeTag(mcontext);
		super.onResume();
	}


	private NormalDialog updatedialog;//更新提示
	/**
	 * Shows the loading dialog, locks the button and sends the system name and version name to
	 * HttpClient.isUpdate. The handler reads isUpdate, remark and updateUrl from the reply.
	 */
	private void update(){
		//设置开始计时
		start = System.currentTimeMillis();
		dialog = new LoadingDialog(mcontext);
		dialog.setTitle(getString(R.string.updateing));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		tv_update.setClickable(false);

		Map param = new HashMap();
		param.put("system", "android");
		param.put("v", AppUtils.getVersionName(mcontext));

		// Both callbacks dismiss the dialog and make tv_update clickable again. In onSuccess this
		// is done in finally, so a parse error also restores the button.
		HttpClient.isUpdate(param,new HttpResponseHandler() {
			@Override
			public void onSuccess(String body) {
				try {
					// A body that is not JSON throws and falls to the catch. So does a body
					// without isUpdate, because the Boolean null is unboxed into a boolean.
					JSONObject json_resp = JSONObject.parseObject(body);
					//是否更新
					boolean result = json_resp.getBoolean("isUpdate");
					//备注
					String remark = json_resp.getString("remark");

					// True stores the download address and shows the prompt with remark as its
					// text. False shows remark as a toast.
					if (result) {
						updateurl = json_resp.getString("updateUrl");
						String title = "升级提示";
						updateTips(title, remark);
					} else {
						Toast.makeText(mcontext, remark, Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
					Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
				} finally {
					dialog.dismiss();
					tv_update.setClickable(true);
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				dialog.dismiss();
				tv_update.setClickable(true);
				Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
			}


		});

	}

	/**
	 * Any prompt still showing is dismissed before a new one is built, so only one is on screen.
	 */
	private void updateTips(String title,String content){
		//需要更新
		if (updatedialog != null && updatedialog.isShowing()) {
			updatedialog.dismiss();
		}
		updatedialog = new NormalDialog(mcontext);
		updatedialog.content(content)
				.style(NormalDialog.STYLE_TWO)
				.title(title)
				.btnNum(2)
				.btnText("取消", "立即升级")
				.show();

		// The first listener belongs to "取消" and only closes the dialog. The second belongs to
		// "立即升级" and opens updateurl through ACTION_VIEW.
		updatedialog.setOnBtnClickL(
				new OnBtnClickL() {
					@Override
					public void onBtnClick() {
						updatedialog.dismiss();
					}
				},
				new OnBtnClickL() {
					@Override
					public void onBtnClick() {
						updatedialog.dismiss();
						// updateurl was set in onSuccess before updateTips was called, so it holds
						// this prompt's address.
						Uri uri = Uri.parse(updateurl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						Toast.makeText(mcontext,"正在下载...",Toast.LENGTH_SHORT).show();
						updatedialog.dismiss();
					}
				});
	}

}
