/*
 * Lists Mobile records, one row per entry, showing name, number, sex, location, carrier, remark
 * and time. getView caches each row's child views in a ViewHolder and rewrites every displayed
 * field on each bind, so a recycled row takes on the current entry's values; the adapter only
 * reads items.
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
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;

public class PhoneListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Mobile> items;
    private Context context;

    /**
     * Leaves items null, so getCount returns 0 and getItem returns null: the list shows no rows.
     */
    public PhoneListViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Takes a raw ArrayList that is assigned to the Mobile-typed field; its elements must be
     * Mobile, or getView fails with a ClassCastException when it reads them.
     */
    public PhoneListViewAdapter(Context context, ArrayList lists) {
        items = lists;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.phonelistview_item, parent, false);
            holder = new ViewHolder();
            holder.tv_auth = (TextView) convertView.findViewById(R.id.tv_auth);
            holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
            holder.iv_avatar = (CircularImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tv_local = (TextView) convertView.findViewById(R.id.tv_local);
            holder.tv_telcom = (TextView) convertView.findViewById(R.id.tv_telcom);
            holder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
            holder.tv_other = (TextView) convertView.findViewById(R.id.tv_other);
            holder.tv_datetime = (TextView) convertView.findViewById(R.id.tv_datetime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // position must lie within items; ArrayList.get throws otherwise.
        Mobile mb = items.get(position);

        holder.tv_auth.setText(mb.getName());
        holder.tv_mobile.setText(mb.getMobile());


        // A null or empty sex clears the field, which a recycled row may still fill.
        if (null != mb.getSex() && !"".equals(mb.getSex())) {
            holder.tv_sex.setText(mb.getSex());
        } else {
            holder.tv_sex.setText("");
        }
        // Province and city are joined with no separator, and Java string concatenation turns a
        // null part into the text "null".
        holder.tv_local.setText(mb.getProvince() + mb.getCity());
        holder.tv_datetime.setText(mb.getDatetime());
        holder.tv_telcom.setText(mb.getTelcom());
        holder.tv_other.setText(mb.getRemark());

        return convertView;
    }


    /**
     * Cached child views of one row; tv_sex and the other text fields are all set on every bind.
     */
    public class ViewHolder {
        private CircularImageView iv_avatar;
        private TextView tv_auth, tv_sex, tv_mobile, tv_other, tv_local, tv_telcom, tv_datetime;
    }

}
