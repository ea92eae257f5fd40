/*
 * Builds each row and each result by splitting the same array entry on its comma, so both the
 * adapter and the click listener depend on every entry holding exactly one comma. The header back
 * button closes the screen without setting any result.
 */
package com.brivodex.wyx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivodex.wyx.R;

/**
 * Country list from R.array.countries ("name,code" items); a tap returns countryName and
 * countryNumber with RESULT_OK.
 */
public class CountryActivity extends BaseAuthActivity implements View.OnClickListener {
	/**
	 * Kept as a field so the row adapter and the click listener read the same array by position.
	 */
	private String[] countries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country);
		initTitle();
		countries = getResources().getStringArray(R.array.countries);
		ListView lv_country = (ListView) findViewById(R.id.lv_country);
		lv_country.setAdapter(new ArrayAdapter<String>(this, R.layout.item_country, countries) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so both texts are rewritten on every call; only a null
				// convertView needs inflating.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_country, parent, false);
				}
				// Example: "France,33" shows France and "+33"; the "+" is added only for display.
				String[] item = countries[position].split(",");
				((TextView) convertView.findViewById(R.id.tv_country_name)).setText(item[0]);
				((TextView) convertView.findViewById(R.id.tv_country_code)).setText("+" + item[1]);
				return convertView;
			}
		});
		lv_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] item = countries[position].split(",");
				Intent data = new Intent();
				data.putExtra("countryName", item[0]);
				// The code goes back without the "+", e.g. "33" for "France,33".
				data.putExtra("countryNumber", item[1]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected void updateTitle() {
		iv_user_head.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		textHeadTitle.setText(getString(R.string.title_country));
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
