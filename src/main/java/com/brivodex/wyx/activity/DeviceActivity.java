/*
 * Fetches the account's registered devices from the server and shows them in a list. onCreate sets
 * up the views, and 500 ms later initData sends the token, passed through HttpUtils.device2param,
 * to HttpClient.all_devices. The success callback parses the JSON body into Device objects
 * appended to the adapter's list, and both callbacks hide the loading overlay. A server error
 * message, an empty result or a parse failure is reported with a toast.
 */
package com.brivodex.wyx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.R;
import com.brivodex.wyx.adapters.DeviceListViewAdapter;
import com.brivodex.wyx.http.HttpClient;
import com.brivodex.wyx.http.HttpResponseHandler;
import com.brivodex.wyx.http.HttpUtils;
import com.brivodex.wyx.model.Device;
import com.brivodex.wyx.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class DeviceActivity extends BaseAuthActivity implements View.OnClickListener {

    //界面相关
    private ListView lv_devices;
    /**
     * Filled only in onSuccess. The adapter holds this same list, so rows appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Device> devices = new ArrayList<>();
    private DeviceListViewAdapter mAdapter;
    private RelativeLayout rel_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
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
        iv_user_head.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
        textHeadTitle.setText(getResources().getText(R.string.title_device));

        btnBack.setOnClickListener(this);
    }

    private void initView() {
        rel_loading = (RelativeLayout)findViewById(R.id.rel_loading);
        rel_loading.setVisibility(View.VISIBLE);
        lv_devices = (ListView) findViewById(R.id.lv_devices);
        mAdapter = new DeviceListViewAdapter(mcontext, devices);
        lv_devices.setAdapter(mAdapter);
    }

    private void initData() {
        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        //过滤param
        param = HttpUtils.device2param(param, mcontext);
        //http
        HttpClient.all_devices(param, new HttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                try{
                    JSONObject jsonObject = JSON.parseObject(body);
                    // getBoolean returns a Boolean. A missing "result" key unboxes null and
                    // throws, which lands in the catch and shows Constants.ERROR.
                    if(jsonObject.getBoolean("result")){
                        JSONArray json_data = jsonObject.getJSONArray("data");
                        // A missing or empty data array shows the norecards toast and leaves the
                        // list empty.
                        if(json_data != null && json_data.size() > 0){
                            for(int i = 0;i < json_data.size(); i++){
                                JSONObject json_device = json_data.getJSONObject(i);
                                String device_id = json_device.getString("id");
                                String device_info = json_device.getString("device_info");
                                String device_type = json_device.getString("device_type");
                                String isvalid = json_device.getString("isvalid");
                                String dateactive = json_device.getString("dateactive");
                                String createtime = json_device.getString("createtime");
                                // Fields map by position to the Device constructor in the order
                                // id, device_info, device_type, isvalid, dateactive, createtime,
                                // all kept as strings.
                                Device device = new Device(device_id, device_info, device_type, isvalid, dateactive, createtime);
                                devices.add(device);
                            }
                        }else{
                            Toast.makeText(mcontext, mcontext.getResources().getString(R.string.norecards), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        //显示报错信息
                        Toast.makeText(mcontext, jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
                }finally{
                    // Runs on every path of onSuccess, so the list is refreshed and the overlay
                    // hidden even after an error toast; devices parsed before an exception stay
                    // listed.
                    mAdapter.notifyDataSetChanged();
                    rel_loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Request request, IOException exception) {
                // A network failure hides the overlay without touching the list.
                rel_loading.setVisibility(View.GONE);
                Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.btnBack:
                finish();
                break;
        }
    }
}
