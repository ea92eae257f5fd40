/*
 * Splits the text box into phone numbers, encodes them as a JSON array and posts them from an
 * AsyncTask with the session token and type "7". The task shows a loading dialog, runs the
 * blocking HttpClient.updateTelInfo on its worker thread, and back on the main thread clears the
 * box on success or toasts the server's errMsg or a generic error.
 */
package com.brivodex.wyx.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.R;
import com.brivodex.wyx.http.HttpClient;
import com.brivodex.wyx.ui.dialog.LoadingDialog;
import com.brivodex.wyx.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the typed numbers (one a line, or comma-separated) as a new cloud list, type "7".
 */
public class UploadTelActivity extends BaseAuthActivity implements View.OnClickListener {
	private EditText et_tels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_tel);
		initTitle();
		et_tels = (EditText) findViewById(R.id.et_tels);
		findViewById(R.id.bt_upload).setOnClickListener(this);
	}

	@Override
	protected void updateTitle() {
		iv_user_head.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		textHeadTitle.setText(getString(R.string.title_upload_tel));
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.bt_upload:
			List<String> tels = new ArrayList<String>();
			// Separators are whitespace, ASCII commas and full-width commas in any run; "138
			// 139,,，140" gives 138, 139 and 140. A leading separator yields an empty first piece,
			// which the length check drops.
			for (String tel : et_tels.getText().toString().split("[\\s,，]+")) {
				if (tel.length() > 0) {
					tels.add(tel);
				}
			}
			// Nothing is sent when no number remains; the toast explains and the break ends the
			// handler.
			if (tels.isEmpty()) {
				Toast.makeText(mcontext, getString(R.string.upload_tel_empty), Toast.LENGTH_SHORT).show();
				break;
			}
			// fastjson turns the list into text such as ["138","139"], which is sent as the
			// telinfo field.
			new UploadTask(JSONArray.toJSONString(tels)).execute();
			break;
		}
	}

	class UploadTask extends AsyncTask<Void, Integer, String> {
		private String telinfo;

		UploadTask(String telinfo) {
			this.telinfo = telinfo;
		}

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(mcontext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle(getString(R.string.doing));
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				Map<String, String> param = new HashMap<String, String>();
				param.put("token", token);
				param.put("telinfo", telinfo);
				param.put("type", "7");
				return HttpClient.updateTelInfo(param);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String body) {
			if (!isFinishing()) {
				dialog.dismiss();
			}
			try {
				// A null or unparsable body, or a missing result flag, throws inside this try and
				// ends in the generic error toast.
				JSONObject object = JSON.parseObject(body);
				if (object.getBoolean("result")) {
					et_tels.setText("");
					Toast.makeText(mcontext, Constants.SUCCESS, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mcontext, object.getString("errMsg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
