/*
 * Shows one notice in full: onCreate reads the Notice that MsgActivity put in the intent under
 * notice, then initView writes its content and its createtime, formatted through the str_time
 * string resource. The back button only finishes the activity.
 */
package com.brivodex.wyx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivodex.wyx.R;
import com.brivodex.wyx.model.Notice;

public class MsgContentActivity extends BaseAuthActivity implements View.OnClickListener {
	private TextView msg_content;
	private TextView msg_createtime;
	private Notice notice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgcontent);
		// Must be read before initView, which uses it at once; the intent is expected to carry the
		// notice extra.
		notice = (Notice)this.getIntent().getSerializableExtra("notice");
		initTitle();
		initView();
	}
	private void initView()
	{
		msg_content = (TextView)this.findViewById(R.id.msg_content);
		msg_createtime = (TextView)this.findViewById(R.id.msg_createtime);
		msg_content.setText(notice.getContent());
		// str_time is a format string whose placeholder receives the notice's creation time.
		msg_createtime.setText(String.format(getResources().getString(R.string.str_time),notice.getCreatetime()));
	}

	@Override
	protected void updateTitle() {
		iv_user_head.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		textHeadTitle.setText(getResources().getText(R.string.title_notice));
		btnBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击的是返回按钮
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
