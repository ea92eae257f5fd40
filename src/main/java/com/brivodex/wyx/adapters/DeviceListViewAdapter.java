/*
 * Shows the user's registered devices in a list, one row per Device, and lets each row's toggle
 * enable or disable that device through the server. getView binds a row from items, labels the
 * entry whose id matches the stored device_id as this phone, and wires the toggle to a
 * confirmation dialog. Confirming calls optDevice, which posts the token, the target id, the
 * requested state and this phone's identifiers; a successful reply replaces the contents of items
 * with the server's device list. Both the reply and the failure path end in notifyDataSetChanged,
 * so rows are redrawn from items rather than from the toggle's own state.
 */
package com.brivodex.wyx.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.R;
import com.brivodex.wyx.http.HttpClient;
import com.brivodex.wyx.http.HttpResponseHandler;
import com.brivodex.wyx.model.Device;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.DeviceUtil;
import com.brivodex.wyx.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class DeviceListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * This is the list passed to the constructor, not a copy, so the clear and refill in optDevice
     * also change the caller's list.
     */
    private ArrayList<Device> items;
    private Context mcontext;

    public DeviceListViewAdapter(Context context, ArrayList<Device> lists) {
        items = lists;
        mcontext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, no range check is made: a position outside items throws from
        // ArrayList.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Object getFirstItem() {
        // Returns null for both a null and an empty list, so callers test a single value.
        return (items != null && items.size() > 0) ? getItem(0) : null;
    }

    public Object getLastItem() {
        return (items != null && items.size() > 0) ? getItem(items.size() - 1) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is free for reuse, so the layout is inflated once and
        // its child views are cached in a ViewHolder kept as the tag; recycled rows skip the
        // findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_device, parent, false);
            holder = new ViewHolder();
            holder.iv_devicetype = (ImageView) convertView.findViewById(R.id.iv_devicetype);
            holder.tv_deviceinfo = (TextView) convertView.findViewById(R.id.tv_deviceinfo);
            holder.tv_isvalid = (TextView) convertView.findViewById(R.id.tv_isvalid);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tg_status = (ToggleButton) convertView.findViewById(R.id.tg_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Device dev = items.get(position);
        final String device_id = dev.getId();
        final String activetime = dev.getDateactive();
        final String isvalid = dev.getIsvalid();
        String device_info = dev.getDevice_info();


        // Only the exact string "1" counts as enabled; "0", null or any other value gets the
        // disabled label and an unchecked toggle. Both branches set the toggle because a recycled
        // row still holds the previous device's state.
        if ("1".equals(isvalid)) {

            holder.tv_isvalid.setText(mcontext.getResources().getString(R.string.device_enable));
            holder.tg_status.setChecked(true);

        } else {
            // isvalid:0
            holder.tv_isvalid.setText(mcontext.getResources().getString(R.string.device_disabled));
            holder.tg_status.setChecked(false);
        }

        // A missing description is shown as "Other" and also keeps the lower-case checks below
        // from running on null.
        if (device_info == null) {
            device_info = "其他";
        }

        // Matching is a case-insensitive substring test, so "Apple iPad Air" lowercases to "apple
        // ipad air" and gets the iOS icon; every other description gets the default app icon.
        if (device_info.toLowerCase().contains("iphone") || device_info.toLowerCase().contains("ipad")) {
            holder.iv_devicetype.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ios));
            holder.iv_devicetype.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.ios));
        } else {
            // A recycled row may still show the iOS icon.
            holder.iv_devicetype.setImageResource(android.R.drawable.sym_def_app_icon);
            holder.iv_devicetype.setBackgroundDrawable(null);
        }


        // A new listener replaces the previous one on each bind, so a recycled row's toggle acts
        // on the device_id of the row now shown.
        holder.tg_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The ToggleButton has already flipped by the time onClick runs, so isChecked is
                // the state being requested: checked means enable, unchecked means disable.
                final boolean isChecked = holder.tg_status.isChecked();

                if (isChecked) {

                    AlertDialog.Builder mDialog = new AlertDialog.Builder(mcontext);
                    mDialog.setTitle("提示");
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    mDialog.setCancelable(false);
                    mDialog.setMessage("再次激活，将重新计时3个月。");
                    mDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing is sent to the server here; rebinding from items shows each
                            // device's stored isvalid again.
                            notifyDataSetChanged();
                            holder.tg_status.setChecked(isChecked);
                            dialog.dismiss();
                        }
                    });

                    mDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Sends "1" to enable or "0" to disable; the row's label only changes
                            // once optDevice applies the server's reply.
                            optDevice(isChecked ? "1" : "0", device_id);
                        }
                    });

                    AlertDialog mddialog = mDialog.create();
                    mddialog.show();

                } else {
                    // Same flow as the enable branch, asking the user to confirm switching the
                    // device off.
                    AlertDialog.Builder mDialog = new AlertDialog.Builder(mcontext);
                    mDialog.setTitle("提示");
                    mDialog.setCancelable(false);
                    mDialog.setMessage("确定关闭此设备。");
                    mDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notifyDataSetChanged();
                            holder.tg_status.setChecked(isChecked);
                            dialog.dismiss();
                        }
                    });

                    mDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            optDevice(isChecked ? "1" : "0", device_id);
                        }
                    });

                    AlertDialog mddialog = mDialog.create();
                    mddialog.show();
                }

            }
        });

        // The stored device_id defaults to 0, so with nothing saved the string "0" is compared and
        // only a device whose id is "0" would match; the matching row reads "this phone" instead
        // of its description.
        String DeviceID = SPUtils.get(mcontext, "device_id", 0).toString();
        if (DeviceID.equals(device_id)) {
            holder.tv_deviceinfo.setText("本机");
        } else {
            holder.tv_deviceinfo.setText(device_info);
        }
        // The device_activetime resource is a format pattern filled with dateactive; a null date
        // prints as "null".
        holder.tv_date.setText(String.format(mcontext.getResources().getString(R.string.device_activetime), activetime));

        return convertView;
    }

    /**
     * isvalid is the requested state ("1" or "0") and device_id the device to change; the request
     * also carries the session token and several identifiers of the calling phone, read through
     * DeviceUtil.
     */
    private void optDevice(String isvalid, String device_id) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.get(mcontext, "token", "").toString());//获取用户token
        params.put("sys", "wyxphone");
        params.put("isvalid", isvalid);
        params.put("device_id", device_id);

        params.put("deviceCode", DeviceUtil.getDeviceId(mcontext));
        params.put("deviceCode2", DeviceUtil.getAndroidId(mcontext));
        params.put("deviceCode3", DeviceUtil.getDeviceCpu());
        params.put("deviceCode4", DeviceUtil.getIMEI(mcontext));
        params.put("deviceCode5", DeviceUtil.getIMSI(mcontext));
        params.put("deviceCode6", DeviceUtil.getLocalMacAddressFromWifiInfo(mcontext));
        params.put("deviceInfo", DeviceUtil.getDeviceInfo());

        HttpClient.optDevice(params, new HttpResponseHandler() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject parseObject = JSON.parseObject(result);

                    // getBoolean returns a Boolean that is unboxed here, so a reply without
                    // "result" throws and ends in the catch with the generic error toast.
                    if (parseObject.getBoolean("result")) {

                        JSONArray json_data = parseObject.getJSONArray("data");
                        // items is cleared before the loop, so the reply's list fully replaces the
                        // old one; a missing or empty data array leaves the list empty with a
                        // no-records toast, and an exception partway through leaves only the
                        // devices parsed so far.
                        items.clear();

                        if (null != json_data && json_data.size() > 0) {
                            for (int i = 0; i < json_data.size(); i++) {
                                JSONObject json_device = json_data.getJSONObject(i);
                                String device_id = json_device.getString("id");
                                String device_info = json_device.getString("device_info");
                                String device_type = json_device.getString("device_type");
                                String isvalid = json_device.getString("isvalid");
                                String dateactive = json_device.getString("dateactive");
                                String createtime = json_device.getString("createtime");

                                Device mDevice = new Device(device_id, device_info, device_type, isvalid, dateactive, createtime);

                                items.add(mDevice);
                            }
                        } else {
                            Toast.makeText(mcontext, mcontext.getResources().getString(R.string.norecards), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // On a false result items is left as it was and the server's errMsg is
                        // shown.
                        Toast.makeText(mcontext, parseObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
                } finally {
                    // Runs on every path through onSuccess, so the rows are rebound to whatever
                    // items now holds, whether refreshed, emptied or unchanged.
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
                // The device keeps its old state, so the toggles are rebound from items.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Caches one row's child views; the adapter reads and writes its private fields directly
     * because it is an inner class.
     */
    public class ViewHolder {
        private ImageView iv_devicetype;
        private TextView tv_deviceinfo, tv_isvalid, tv_date;
        private ToggleButton tg_status;
    }
}
