/*
 * Collects an optional province/city, a carrier and a nationwide flag, then starts ImportActivity
 * with type 1 and those values as extras. The province and city come back from a wheel dialog
 * through onWhellFinish. The carrier is picked in a three-option alert dialog. Any value never
 * chosen is sent as an empty string.
 */
package com.brivodex.wyx.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivodex.wyx.R;
import com.brivodex.wyx.ui.dialog.ProvinceCallBack;
import com.brivodex.wyx.ui.dialog.ProvincehPvDialog;
import com.brivodex.wyx.utils.AppUtils;
import com.brivodex.wyx.utils.SPUtils;

public class AreaImportActivity extends BaseAuthActivity implements View.OnClickListener, ProvinceCallBack {
	private LinearLayout ll_setp1;
	private TextView tv_prov;
	private TextView tv_yys;
	private Button bt_start;
	private CheckBox cb_country;
	private String mProvince = "";
	private String mCity = "";
	private String telcom = "";
	private boolean country = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_areaimport);
		// Both calls look up views, so they must follow setContentView.
		initTitle();
		initView();
	}

	private void initView() {
		ll_setp1 = (LinearLayout) findViewById(R.id.ll_setp1);
		ll_setp1.setVisibility(View.VISIBLE);
		tv_prov = (TextView) findViewById(R.id.tv_prov);
		tv_prov.setOnClickListener(this);
		tv_yys = (TextView) findViewById(R.id.tv_yys);
		tv_yys.setOnClickListener(this);
		bt_start = (Button) findViewById(R.id.bt_start);
		bt_start.setOnClickListener(this);
		cb_country = (CheckBox) findViewById(R.id.cb_country);
		// The stored flag is kept per user under guid + "_country", with a default of false. It
		// only sets the checkbox's starting state.
		country = (Boolean) SPUtils.get(mcontext, guid + "_country", false);
		cb_country.setChecked(country);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_start:
			// Without contacts permission, a notice dialog is shown and the import screen is not
			// opened.
			if (!AppUtils.isContactsRole(mcontext)) {
				roleDialogTips(mcontext);
				break;
			}
			// The live checkbox state is sent, not the value loaded in initView.
			country = cb_country.isChecked();
			Intent intent = new Intent(mcontext, ImportActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("country", country);
			intent.putExtra("province", mProvince);
			intent.putExtra("city", mCity);
			intent.putExtra("telcom", telcom);
			startActivity(intent);
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.tv_prov:
			ProvincehPvDialog branchDialog = ProvincehPvDialog.newInstance();
			// The current selection is passed so the dialog can open on it. Both values are empty
			// on first use.
			branchDialog.setAddress(mProvince, mCity);
			branchDialog.show(getSupportFragmentManager());
			break;
		case R.id.tv_yys:
			showComDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onWhellFinish(String province, String city) {
		mProvince = province;
		mCity = city;
		tv_prov.setText(province + "," + city);
	}

	@Override
	protected void updateTitle() {
		iv_user_head.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		textHeadTitle.setText(getResources().getText(R.string.title_qydr));
		btnBack.setOnClickListener(this);
	}

	/**
	 * show() runs first so the custom layout set on the dialog's window replaces the default alert
	 * content.
	 */
	private void showComDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.layout_alertdialog);
		LinearLayout ll_title = (LinearLayout) window.findViewById(R.id.ll_title);
		ll_title.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.select_telcom));
		TextView tv_content1 = (TextView) window.findViewById(R.id.tv_content1);
		tv_content1.setText(getResources().getString(R.string.telcom1));
		// Each option copies the same string resource into the label and into telcom, then closes
		// the dialog.
		tv_content1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_yys.setText(getResources().getString(R.string.telcom1));
				telcom = getResources().getString(R.string.telcom1);
				dlg.cancel();
			}
		});
		// The third row of the shared dialog layout is made visible here so a third carrier can be
		// offered.
		LinearLayout ll_content3 = (LinearLayout) window.findViewById(R.id.ll_content3);
		ll_content3.setVisibility(View.VISIBLE);
		TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
		tv_content2.setText(getResources().getString(R.string.telcom2));
		tv_content2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_yys.setText(getResources().getString(R.string.telcom2));
				telcom = getResources().getString(R.string.telcom2);
				dlg.cancel();
			}
		});
		final TextView tv_content3 = (TextView) window.findViewById(R.id.tv_content3);
		tv_content3.setText(getResources().getString(R.string.telcom3));
		tv_content3.setVisibility(View.VISIBLE);
		tv_content3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_yys.setText(getResources().getString(R.string.telcom3));
				telcom = getResources().getString(R.string.telcom3);
				dlg.cancel();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cleanup lives in the base classes: the handler is cleared and the activity leaves
		// AppManager.
		super.onDestroy();
	}
}
