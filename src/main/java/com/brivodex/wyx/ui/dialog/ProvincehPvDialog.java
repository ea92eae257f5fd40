/*
 * Builds a two-list picker. On creation it parses the bundled JSON, preselects the province passed
 * to setAddress, and fills the city list through selectProvince, which runs again on every
 * province tap, while city taps only move cityIndex. The positive button reads the names at
 * provIndex and cityIndex and passes them on when the hosting activity implements
 * ProvinceCallBack. setAddress must run before show for the preselection to apply.
 */
package com.brivodex.wyx.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.brivodex.wyx.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Province and city picker; confirming calls onWhellFinish on the activity that shows it.
 * The data comes from res/raw/province.json: [{"name": province, "city": [cities]}].
 */
public class ProvincehPvDialog extends DialogFragment {
	private String mProvince = "";
	private String mCity = "";
	private JSONArray provinces;
	private List<String> provinceNames = new ArrayList<String>();
	/**
	 * Backs cityAdapter; selectProvince refills this same list in place, so the adapter must keep
	 * this instance.
	 */
	private List<String> cityNames = new ArrayList<String>();
	private ArrayAdapter<String> cityAdapter;
	private ListView lv_province, lv_city;
	private int provIndex = 0;
	private int cityIndex = 0;

	public static ProvincehPvDialog newInstance() {
		return new ProvincehPvDialog();
	}

	public void setAddress(String province, String city) {
		// Null becomes "" so the equals checks below never see null; a name with no match leaves
		// index 0.
		mProvince = province == null ? "" : province;
		mCity = city == null ? "" : city;
	}

	public void show(FragmentManager manager) {
		show(manager, "ProvincehPvDialog");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		provinces = JSON.parseArray(readData());
		for (int i = 0; i < provinces.size(); i++) {
			String name = provinces.getJSONObject(i).getString("name");
			provinceNames.add(name);
			// With duplicate names the last match wins, since the loop does not stop early.
			if (name.equals(mProvince)) {
				provIndex = i;
			}
		}
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_province, null);
		lv_province = (ListView) view.findViewById(R.id.lv_province);
		lv_city = (ListView) view.findViewById(R.id.lv_city);
		lv_province.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice, provinceNames));
		cityAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice, cityNames);
		lv_city.setAdapter(cityAdapter);
		// Must follow creation of cityAdapter and both list views, since selectProvince uses them
		// all.
		selectProvince(provIndex, mCity);
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A tapped province gets no target city, so its first city is selected.
				selectProvince(position, "");
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				cityIndex = position;
				lv_city.setItemChecked(position, true);
			}
		});
		return new AlertDialog.Builder(getActivity()).setTitle("选择省份城市").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A host that does not implement ProvinceCallBack gets no result; the
						// dialog still closes.
						if (getActivity() instanceof ProvinceCallBack) {
							((ProvinceCallBack) getActivity()).onWhellFinish(provinceNames.get(provIndex),
									cityNames.get(cityIndex));
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	private void selectProvince(int position, String city) {
		provIndex = position;
		// Reset first so an index from the previous province cannot point past a shorter city
		// list. Example: cities [A, B, C] with city "B" gives cityIndex 1; no match keeps 0.
		cityIndex = 0;
		cityNames.clear();
		JSONArray cities = provinces.getJSONObject(position).getJSONArray("city");
		for (int i = 0; i < cities.size(); i++) {
			cityNames.add(cities.getString(i));
			if (cities.getString(i).equals(city)) {
				cityIndex = i;
			}
		}
		cityAdapter.notifyDataSetChanged();
		// setItemChecked marks the chosen rows and setSelection scrolls each list to them.
		lv_province.setItemChecked(provIndex, true);
		lv_city.setItemChecked(cityIndex, true);
		lv_province.setSelection(provIndex);
		lv_city.setSelection(cityIndex);
	}

	private String readData() {
		try {
			InputStream in = getResources().openRawResource(R.raw.province);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads the raw resource in 4096-byte chunks until read reports end of stream, then
			// decodes all bytes as UTF-8; any error returns "[]".
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "[]";
		}
	}
}
