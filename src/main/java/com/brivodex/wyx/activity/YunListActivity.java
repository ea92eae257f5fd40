/*
 * Lists the user's server-side records and opens YunImportActivity for the tapped one. After a 500
 * ms delay, initData asks HttpClient.yunlists for the rows, appends each JSON object to lists,
 * which the adapter displays, and hides the loading panel. A tap passes that row's "id" as the
 * "yun_id" extra.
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
import com.brivodex.wyx.adapters.YunListViewAdapter;
import com.brivodex.wyx.http.HttpClient;
import com.brivodex.wyx.http.HttpResponseHandler;
import com.brivodex.wyx.http.HttpUtils;
import com.brivodex.wyx.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class YunListActivity extends BaseAuthActivity implements View.OnClickListener {

    private RelativeLayout rel_loading;
    private ListView lv_yunlist;

    /**
     * Shared with mAdapter. The item click reads it by position, so it must stay in the order the
     * adapter shows.
     */
    private ArrayList<JSONObject> lists = new ArrayList<>();
    private YunListViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yunlist);
        initTitle();
        initView();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 500);
    }

    @Override
    protected void updateTitle() {
        //标题
        iv_user_head.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
        textHeadTitle.setText(getResources().getText(R.string.title_myyun));
        btnBack.setOnClickListener(this);
    }

    private void initView() {
        rel_loading = (RelativeLayout) findViewById(R.id.rel_loading);
        rel_loading.setVisibility(View.VISIBLE);
        lv_yunlist = (ListView) findViewById(R.id.lv_yunlist);

        lv_yunlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes lists directly, which matches only because the adapter is
                // built over this same list.
                JSONObject json_data = lists.get(position);
                Intent inte = new Intent(YunListActivity.this, YunImportActivity.class);
                inte.putExtra("yun_id", json_data.getString("id"));
                startActivity(inte);

            }
        });

        mAdapter = new YunListViewAdapter(mcontext, lists);
        lv_yunlist.setAdapter(mAdapter);
    }

    private void initData() {
        Map param = new HashMap<>();
        param.put("token", token);
        // Forwards this activity's own "yun_id" extra, which is null when none was sent.
        param.put("yun_id", getIntent().getStringExtra("yun_id"));
        param = HttpUtils.device2param(param, mcontext);

        HttpClient.yunlists(param, new HttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = JSON.parseObject(body);
                    if (jsonObject.getBoolean("result")) {
                        JSONArray json_data = jsonObject.getJSONArray("data");
                        // Rows are appended rather than replacing the list, and an empty or
                        // missing data array only shows the no-records toast.
                        if (json_data != null && json_data.size() > 0) {

                            for (int i = 0; i < json_data.size(); i++) {
                                lists.add(json_data.getJSONObject(i));
                            }

                        } else {
                            Toast.makeText(mcontext, mcontext.getResources().getString(R.string.norecards), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mcontext, jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
                } finally {
                    // In finally, so the list refreshes and the spinner hides after every reply,
                    // whether or not it parsed.
                    mAdapter.notifyDataSetChanged();
                    rel_loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // On a network failure only the spinner is hidden, and the list keeps whatever it
                // held.
                rel_loading.setVisibility(View.GONE);
                Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            // The back button here closes the screen straight away, with no confirmation.
            case R.id.btnBack:
                finish();
                break;
        }
    }

}
