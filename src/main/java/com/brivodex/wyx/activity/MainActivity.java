/*
 * Wires each of the eight views in ENTRIES to one click handler, which maps the tapped id to a
 * target screen and passes it to open together with the check that must pass first. The area, num,
 * industry, super and yun entries go through UIHelper.authSys, while contacts, history and msg go
 * through UIHelper.authlogin.
 */
package com.brivodex.wyx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivodex.wyx.R;
import com.brivodex.wyx.ui.UIHelper;

/**
 * Launcher: one entry per function, and the personal centre (SettingFragment) below them.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final int[] ENTRIES = {R.id.tv_main_area, R.id.tv_main_num, R.id.tv_main_industry,
			R.id.tv_main_super, R.id.tv_main_yun, R.id.tv_main_contacts, R.id.tv_main_history, R.id.tv_main_msg};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Every id here needs a matching case in onClick, or its view becomes clickable but does
		// nothing.
		for (int id : ENTRIES) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_area:
			open(AreaImportActivity.class, true);
			break;
		case R.id.tv_main_num:
			open(NumImportActivity.class, true);
			break;
		case R.id.tv_main_industry:
			open(IndustryImportActivity.class, true);
			break;
		case R.id.tv_main_super:
			open(SuperImportActivity.class, true);
			break;
		case R.id.tv_main_yun:
			open(YunListActivity.class, true);
			break;
		case R.id.tv_main_contacts:
			open(ContactsActivity.class, false);
			break;
		case R.id.tv_main_history:
			open(HistoryActivity.class, false);
			break;
		case R.id.tv_main_msg:
			open(MsgActivity.class, false);
			break;
		}
	}

	/**
	 * Imports need UIHelper.authSys; the other entries only UIHelper.authlogin.
	 */
	private void open(Class<?> target, boolean sys) {
		// When the check returns false nothing is started here; any message to the user comes from
		// the UIHelper method.
		if (sys ? UIHelper.authSys(mcontext) : UIHelper.authlogin(mcontext)) {
			startActivity(new Intent(mcontext, target));
		}
	}
}
