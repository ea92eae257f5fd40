/*
 * Collects the first seven characters of a phone number and a checkbox flag, then opens
 * ImportActivity with them and import type 4. The checkbox starts from the value saved under guid
 * + "_country", and the start button only shows a permission prompt while AppUtils.isContactsRole
 * returns false.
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
import com.brivodex.wyx.utils.AppUtils;
import com.brivodex.wyx.utils.SPUtils;

public class SuperImportActivity extends BaseAuthActivity implements View.OnClickListener {
	private EditText  et_first;
	private CheckBox cb_country;
	private String telhead="";
	private boolean country=false;
	private LinearLayout ll_setp1;
	private Button bt_start;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_super);
		initTitle();
		initView();
	}

	private void initView() {

		et_first = (EditText) this.findViewById(R.id.et_first);
		ll_setp1 = (LinearLayout) this.findViewById(R.id.ll_setp1);
		ll_setp1.setVisibility(View.VISIBLE);
		bt_start = (Button) this.findViewById(R.id.bt_start);
		bt_start.setOnClickListener(this);
		
		cb_country = (CheckBox) this.findViewById(R.id.cb_country);
		// The saved value is only read here; a changed checkbox is passed to ImportActivity but
		// not written back.
		country=(Boolean) SPUtils.get(mcontext, guid+"_country", false);
		cb_country.setChecked(country);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_start:
				// Without contacts access the prompt dialog is shown and nothing else runs.
				if (!AppUtils.isContactsRole(mcontext)) {
					roleDialogTips(mcontext);
				}else{
				if (cb_country.isChecked()) {
					country = true;
				} else {
					country = false;
				}
				telhead = et_first.getText().toString();
				// Checks length only, with no digit check: "1380013" passes, while "138001" shows
				// the prompt toast.
				if (telhead.length()==7) {
					Intent intent = new Intent(mcontext, ImportActivity.class);
					intent.putExtra("country", country);
					intent.putExtra("type", 4);
					intent.putExtra("telhead", telhead);
					this.startActivity(intent);
				}else{
					Toast.makeText(mcontext, "请输入手机号码前7位", Toast.LENGTH_SHORT).show();
				}}
			break;
		case R.id.btnBack:
			this.finish();
			break;
		}

	}

	@Override
	protected void updateTitle() {
        iv_user_head.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		textHeadTitle.setText(this.getResources().getText(R.string.title_lhdr));
		btnBack.setOnClickListener(this);
	}
	
	

}
