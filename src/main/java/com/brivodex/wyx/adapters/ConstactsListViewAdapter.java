/*
 * Adapts a list of Mobile entries to rows of item_contacts, binding each entry's getName and
 * getMobile into two text views. A ViewHolder stored in each row's tag saves the view lookups when
 * ListView hands back a recycled row.
 */
package com.brivodex.wyx.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivodex.wyx.R;
import com.brivodex.wyx.model.Mobile;

import java.util.ArrayList;

/**
 * Shows a contact's name and number per row.
 */
public class ConstactsListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The caller's list itself, not a copy; after changing it the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    private ArrayList<Mobile> items;

    public ConstactsListViewAdapter(Context context, ArrayList<Mobile> lists) {
        items = lists;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // A null list shows as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contacts, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_contact_name);
            holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_contact_mobile);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the ViewHolder set when it was inflated, so findViewById is
            // not repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        Mobile mb = items.get(position);
        holder.tv_name.setText(mb.getName());
        holder.tv_mobile.setText(mb.getMobile());
        return convertView;
    }

    public class ViewHolder {
        private TextView tv_name, tv_mobile;
    }
}
