/*
 * Collects the first seven characters of a phone number and a final part picked from a spinner,
 * then passes them to ImportActivity. The start button first checks contacts permission through
 * AppUtils and shows roleDialogTips if it is missing. Otherwise it reads the country checkbox,
 * requires exactly seven characters and starts ImportActivity with type 2, country, telhead and
 * telfoot. The checkbox starts from a value saved per user.
 */
package com.brivodex.wyx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivodex.wyx.R;
import com.brivodex.wyx.ui.nicespinner.NiceSpinner;
import com.brivodex.wyx.utils.AppUtils;
import com.brivodex.wyx.utils.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NumImportActivity  extends BaseAuthActivity implements View.OnClickListener {
	
	private LinearLayout ll_setp1;
	private EditText et_first;
	private NiceSpinner last_spinner;
	private Button bt_start;
	private CheckBox cb_country;
	private String telhead = "";
	private String telfoot = "";
	/**
	 * Checkbox state when start is pressed; initView loads the saved default and onClick
	 * overwrites it on each press.
	 */
	private boolean country = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_numimport);
		initTitle();
		initView();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_start:
			if(!AppUtils.isContactsRole(mcontext))
			{
				roleDialogTips(mcontext);
			}
			else
			{
				if(cb_country.isChecked())
				{
					country = true;
				}
				else
				{
					country = false;
				}
				telhead = et_first.getText().toString();
				telfoot = last_spinner.getText().toString();
				// Only the length is checked, e.g. seven characters pass while six are refused
				// with a toast; the characters themselves are not validated here.
				if(telhead.length() != 7)
				{
					Toast.makeText(mcontext, "请输入手机号码前7位", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent = new Intent(mcontext,ImportActivity.class);
					// ImportActivity receives type 2 together with the country flag and both
					// number parts as extras.
					intent.putExtra("type",2);
					intent.putExtra("country",country);
					intent.putExtra("telhead",telhead);
	    			intent.putExtra("telfoot",telfoot);
	    			startActivity(intent);
				}
			}
			break;
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void updateTitle() {
		iv_user_head.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		textHeadTitle.setText(getResources().getText(R.string.title_hddr));
		btnBack.setOnClickListener(this);
	}
	
	private void initView()
	{
		last_spinner = (NiceSpinner)findViewById(R.id.last_spinner);
		// Spinner choices come from the numbers string array, copied into a mutable list for
		// attachDataSource.
		String[] numbers = getResources().getStringArray(R.array.numbers);
		List<String> dataset = new ArrayList<>(Arrays.asList(numbers));
		last_spinner.attachDataSource(dataset);
		et_first = (EditText)findViewById(R.id.et_first);
		ll_setp1 = (LinearLayout)findViewById(R.id.ll_setp1);
		ll_setp1.setVisibility(View.VISIBLE);
		bt_start = (Button)findViewById(R.id.bt_start);
		bt_start.setOnClickListener(this);
		cb_country = (CheckBox)findViewById(R.id.cb_country);
		// The saved country preference is keyed per user as guid plus _country and defaults to
		// false when nothing is stored.
		country = (Boolean)SPUtils.get(mcontext, guid+"_country", false);
		cb_country.setChecked(country);
	}
	
}
