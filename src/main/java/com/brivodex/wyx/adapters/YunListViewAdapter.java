/*
 * Shows server records held as fastjson JSONObjects, one row per object, with a type icon, a type
 * name, a condition text, two counts and an upload time. getView reads each field by key on every
 * bind, uses type_name as the label and picks the icon from the type code alone. Rows are bound
 * straight from items, which is the caller's list, and nothing is written back.
 */
package com.brivodex.wyx.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.R;

import java.util.ArrayList;

public class YunListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<JSONObject> items;
    private Context mcontext;

    public YunListViewAdapter(Context context, ArrayList<JSONObject> lists) {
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
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Object getFirstItem() {
        return (items != null && items.size() > 0) ? getItem(0) : null;
    }

    public Object getLastItem() {
        return (items != null && items.size() > 0) ? getItem(items.size() - 1) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row layout only when no view is offered for reuse and keeps its child views
        // in a ViewHolder tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_yunlist, parent, false);
            holder = new ViewHolder();
            holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_cond = (TextView) convertView.findViewById(R.id.tv_cond);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_allcount = (TextView) convertView.findViewById(R.id.tv_allcount);
            holder.tv_yidaoru = (TextView) convertView.findViewById(R.id.tv_yidaoru);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject json_obj = items.get(position);
        // getString returns null for a missing key, and that null is passed on to the views as is.
        final String createtime = json_obj.getString("createtime");
        final String type = json_obj.getString("type");
        final String cond = json_obj.getString("cond");
        final String type_name = json_obj.getString("type_name");
        final String all_count = json_obj.getString("all_count");
        final String yidaoru_count = json_obj.getString("yidaoru_count");

        holder.tv_type.setText(type_name);
        // The all_count and yidaoru_count resources are format patterns each filled with one
        // count; a missing count prints as "null".
        holder.tv_allcount.setText(String.format(mcontext.getString(R.string.all_count), all_count));
        holder.tv_yidaoru.setText(String.format(mcontext.getString(R.string.yidaoru_count), yidaoru_count));

        // Comparing with "1".equals keeps a null type from throwing; codes "5" and "6" share the
        // wyzq icon, and null or any code outside 1 to 7 gets the ksdr icon.
        if ("1".equals(type)) {
            holder.iv_type.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.qydr));
        } else if ("2".equals(type)) {
            holder.iv_type.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.hddr));
        } else if ("3".equals(type)) {
            holder.iv_type.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.hyfx));
        } else if ("4".equals(type)) {
            holder.iv_type.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.lhdr));
        } else if ("5".equals(type)) {
            holder.iv_type.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.wyzq));
        } else if ("6".equals(type)) {
            holder.iv_type.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.wyzq));
        } else if ("7".equals(type)) {
            holder.iv_type.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.bddr));
        } else {
            holder.iv_type.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.ksdr));
        }

        // The uploadtime resource is a format pattern filled with createtime.
        holder.tv_date.setText(String.format(mcontext.getResources().getString(R.string.uploadtime), createtime));
        holder.tv_cond.setText(cond);

        return convertView;
    }

    /**
     * Holds one row's cached child views; the type icon and every text field are reset on each
     * bind.
     */
    public class ViewHolder {
        private TextView tv_type, tv_date, tv_cond, tv_allcount, tv_yidaoru;
        private ImageView iv_type;
    }
}
