/*
 * Adapts a list of Notice objects to rows of item_notice, showing each notice's content and
 * createtime. Each inflated row keeps a ViewHolder in its tag, so recycled rows skip the view
 * lookups and only get new text.
 */
package com.brivodex.wyx.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivodex.wyx.R;
import com.brivodex.wyx.model.Notice;

import java.util.ArrayList;

/**
 * Shows a notice's content and time per row.
 */
public class NoticeListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Holds the caller's list by reference; edits to it appear once notifyDataSetChanged is
     * called.
     */
    private ArrayList<Notice> items;

    public NoticeListViewAdapter(Context context, ArrayList<Notice> lists) {
        items = lists;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // Returns 0 when constructed with a null list, so the ListView draws nothing.
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Position doubles as the id, since Notice has no id field.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notice, parent, false);
            holder = new ViewHolder();
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_notice_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_notice_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Notice notice = items.get(position);
        holder.tv_content.setText(notice.getContent());
        holder.tv_time.setText(notice.getCreatetime());
        return convertView;
    }

    public class ViewHolder {
        private TextView tv_content, tv_time;
    }
}
