/*
 * Shows the user's notices in a list. onCreate shows a loading panel and binds
 * NoticeListViewAdapter to msglist, then getNotice fetches notices with the token and device data
 * and appends each one to that same list. The panel is hidden whichever way the request ends, and
 * tapping a row opens MsgContentActivity with the chosen Notice.
 */
package com.brivodex.wyx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.R;
import com.brivodex.wyx.adapters.NoticeListViewAdapter;
import com.brivodex.wyx.http.HttpClient;
import com.brivodex.wyx.http.HttpResponseHandler;
import com.brivodex.wyx.http.HttpUtils;
import com.brivodex.wyx.model.Notice;
import com.brivodex.wyx.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class MsgActivity extends BaseAuthActivity implements
		View.OnClickListener {

	private RelativeLayout rel_loading;
	// 消息
	private ListView lv_msg;
	private NoticeListViewAdapter mAdapter;
	/**
	 * Backing list shared by reference with mAdapter and the item-click handler, so a click
	 * position indexes the same rows the list shows.
	 */
	private ArrayList<Notice> msglist = new ArrayList<Notice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		initTitle();
		initView();
		initData();
	}

	@Override
	protected void updateTitle() {
		iv_user_head.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		textHeadTitle.setText(getResources().getText(R.string.title_notice));
		btnBack.setOnClickListener(this);
	}

	/**
	 * 初始化界面
	 * 
	 */
	private void initView() {
		rel_loading = (RelativeLayout) findViewById(R.id.rel_loading);
		// The loading panel stays visible until a getNotice callback hides it.
		rel_loading.setVisibility(View.VISIBLE);
		lv_msg = (ListView) findViewById(R.id.lv_msg);
		mAdapter = new NoticeListViewAdapter(mcontext, msglist);
		lv_msg.setAdapter(mAdapter);
		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent inte = new Intent(mcontext, MsgContentActivity.class);
				Bundle bundle = new Bundle();
				// The Notice is passed as a Serializable under the notice key, which
				// MsgContentActivity reads back.
				bundle.putSerializable("notice", msglist.get(position));
				inte.putExtras(bundle);
				startActivity(inte);
			}
		});
	}

	private void initData() {
		getNotice();
	}

	private void getNotice() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", token);
		param = HttpUtils.device2param(param, mcontext);
		HttpClient.getNotice(param, new HttpResponseHandler() {

			@Override
			public void onSuccess(String responseBody) {
				try {
					JSONObject object = JSON.parseObject(responseBody);
					if(object.getBoolean("result"))
					{
						JSONArray json_data = object.getJSONArray("data");
						// Each element of data becomes one Notice; an empty array leaves the list
						// empty but still hides the loading panel.
						for(int i=0;i<json_data.size();++i)
						{
							JSONObject json_notice = json_data.getJSONObject(i);
							String content = json_notice.getString("content");
							String createtime = json_notice.getString("createtime");
							// content is passed as both of the first two constructor arguments.
							Notice notice = new Notice(content, content, createtime);
							msglist.add(notice);
						}
						// Rows are appended to msglist first and the adapter is told once
						// afterwards, so the list redraws a single time.
						mAdapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(mcontext,object.getString("errMsg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(mcontext, Constants.ERROR,
							Toast.LENGTH_SHORT).show();
				}finally
				{
					// Hide the loading panel after success, a server error or a parse failure
					// alike.
					rel_loading.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(Request request, IOException e) {
				rel_loading.setVisibility(View.GONE);
				Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		// 点击的是返回按钮
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}
}
