/*
 * Loads the industry names from the server, shows them in a dropdown, and starts ImportActivity
 * with the chosen name and a country flag. onCreate builds the views, restores the checkbox from
 * per-user preferences, then schedules initData. initData's callback fills industrylist, attaches
 * it to the spinner and closes the loading dialog on every outcome. onClick then reads the spinner
 * and checkbox as they stand at click time, and only if the user holds the contacts role.
 */
package com.brivodex.wyx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.R;
import com.brivodex.wyx.http.HttpClient;
import com.brivodex.wyx.http.HttpResponseHandler;
import com.brivodex.wyx.http.HttpUtils;
import com.brivodex.wyx.ui.dialog.LoadingDialog;
import com.brivodex.wyx.ui.nicespinner.NiceSpinner;
import com.brivodex.wyx.utils.AppUtils;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class IndustryImportActivity extends BaseAuthActivity implements View.OnClickListener {
	private LinearLayout ll_setp1;
	private NiceSpinner spinner_industry;
	private Button bt_start;
	private CheckBox cb_country;

	/**
	 * Filled from the spinner text in onClick, so it holds the displayed industry name rather than
	 * a separate numeric id.
	 */
	private String industry_id = "";
	private boolean country = false;
	/**
	 * Grows only in initData's success branch and is never cleared. Each onCreate runs initData
	 * once, so each name is added once.
	 */
	private List<String> industrylist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_industry);
		initTitle();
		initView();

		// initData is posted through the inherited handler to run 500 ms later, so the loading
		// dialog and request start after the view setup above.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		}, 500);
	}

	private void initView() {
		spinner_industry = (NiceSpinner) findViewById(R.id.spinner_industry);
		ll_setp1 = (LinearLayout) findViewById(R.id.ll_setp1);
		ll_setp1.setVisibility(View.VISIBLE);
		bt_start = (Button) findViewById(R.id.bt_start);
		bt_start.setOnClickListener(this);
		cb_country = (CheckBox) findViewById(R.id.cb_country);
		// The preference key is the user's guid plus "_country", for example "abc_country", so
		// each user keeps a separate choice. It defaults to false when unset.
		country = (Boolean) SPUtils.get(mcontext, guid + "_country", false);
		cb_country.setChecked(country);
	}

	private void initData() {
		dialog = new LoadingDialog(mcontext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(getResources().getString(R.string.loading_hyxx));
		dialog.show();

		// device2param adds device fields to the token and returns the map used for the request,
		// which replaces param.
		Map param = new HashMap<String, String>();
		param.put("token", token);
		param = HttpUtils.device2param(param, mcontext);
		HttpClient.getIndustryList(param, new HttpResponseHandler() {
			@Override
			public void onSuccess(String body) {
				try {
					JSONObject jsonObject = JSON.parseObject(body);
					// A missing "result" gives a null Boolean that throws on unboxing. The catch
					// below turns that into the generic error toast.
					if (jsonObject.getBoolean("result")) {
						JSONArray json_data = jsonObject.getJSONArray("data");
						for (int i = 0; i < json_data.size(); i++) {
							JSONObject json_industry = json_data.getJSONObject(i);
							String industry_name = json_industry.getString("name");
							industrylist.add(industry_name);
						}
						spinner_industry.attachDataSource(industrylist);
					} else {
						Toast.makeText(mcontext, jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
				} finally {
					// Runs after success, a server error message or a parse exception alike. The
					// dismiss is skipped once the activity is finishing.
					if (mactivity != null && !mactivity.isFinishing()) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				if (mactivity != null && !mactivity.isFinishing()) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.bt_start:
				// Without the contacts role a tips dialog is shown and the import screen is not
				// opened.
				if (!AppUtils.isContactsRole(mcontext)) {
					roleDialogTips(mcontext);
					break;
				}

				// The checkbox state is read fresh here and is not written back to preferences.
				country = cb_country.isChecked();

				industry_id = spinner_industry.getText().toString();

				Intent intent = new Intent(mcontext, ImportActivity.class);
				intent.putExtra("country", country);
				intent.putExtra("type", 3);
				intent.putExtra("industry_id", industry_id);
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void updateTitle() {
		iv_user_head.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		textHeadTitle.setText(getResources().getText(R.string.title_hydr));
		btnBack.setOnClickListener(this);
	}
}
