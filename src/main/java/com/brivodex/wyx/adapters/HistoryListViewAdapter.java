/*
 * Shows History records in a list, one row per entry, each with a type icon and label, a count and
 * a time. getView maps the stored type to one of five icons and a localized title, accepting
 * either the title text itself or a code from "1" to "4"; any other value is shown as the fifth
 * kind. Rows are bound straight from items, which is the caller's list, and nothing is written
 * back.
 */
package com.brivodex.wyx.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivodex.wyx.R;
import com.brivodex.wyx.db.entity.History;

import java.util.ArrayList;

public class HistoryListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<History> items;
    private Context context;

    public HistoryListViewAdapter(Context context, ArrayList<History> lists) {
        items = lists;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // No range check: a position outside items throws from ArrayList.get.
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
            convertView = inflater.inflate(R.layout.item_historylv, parent, false);
            holder = new ViewHolder();
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);

            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        History his = items.get(position);

        String type = his.getType();
        // Concatenating with "" yields a String whatever type getNum returns, so setText shows the
        // value as text and never takes a number as a resource id.
        String telnums = "" + his.getNum();
        String datetime = his.getDatetime();

        // type must be non-null because equals is called on it. Each branch accepts the localized
        // title or its code, so "2" and the title_hddr text both give the hddr icon, and type is
        // replaced by the title for display.
        if (type.equals(context.getResources().getString(R.string.title_qydr)) || "1".equals(type)) {
            holder.iv_type.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.qydr));
            type = context.getResources().getString(R.string.title_qydr);
        } else if (type.equals(context.getResources().getString(R.string.title_hddr)) || "2".equals(type)) {
            holder.iv_type.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hddr));
            type = context.getResources().getString(R.string.title_hddr);
        } else if (type.equals(context.getResources().getString(R.string.title_hydr)) || "3".equals(type)) {
            holder.iv_type.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hyfx));
            type = context.getResources().getString(R.string.title_hydr);
        } else if (type.equals(context.getResources().getString(R.string.title_lhdr)) || "4".equals(type)) {
            holder.iv_type.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lhdr));
            type = context.getResources().getString(R.string.title_lhdr);
        } else {
            holder.iv_type.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sjdr));
            type = context.getResources().getString(R.string.title_sjdr);
        }

        holder.tv_type.setText(type);
        holder.tv_num.setText(telnums);

        holder.tv_date.setText(datetime);

        return convertView;
    }

    /**
     * Holds one row's cached child views for reuse across binds.
     */
    public class ViewHolder {
        private TextView tv_type, tv_date, tv_num;
        private ImageView iv_type;
    }
}
