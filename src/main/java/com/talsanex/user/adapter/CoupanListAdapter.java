/*
 * Fills one item_coupan row per Coupan in the caller's list, reusing recycled rows through a
 * ViewHolder. The amount gets a ￥ prefix. The minimum spend becomes either 无门槛 or a 满…元可用
 * sentence. The validity line joins the start and end times with 至.
 */
package com.talsanex.user.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.bean.Coupan;

import java.util.List;

/**
 * The user's coupons: amount, minimum spend, title, subtitle and validity dates.
 */
public class CoupanListAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so changes to it show after notifyDataSetChanged.
     */
    private List<Coupan> list;

    public CoupanListAdapter(List<Coupan> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when coupons are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupan, parent, false);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.tip = (TextView) convertView.findViewById(R.id.tip);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Coupan c = list.get(position);
        holder.money.setText("￥" + c.amount);
        // a minimum spend of nothing or 0 means the coupon has no condition
        if (TextUtils.isEmpty(c.fullamount) || "0".equals(c.fullamount)) {
            holder.desc.setText("无门槛");
        } else {
            // For example, a fullamount of "100" reads 满100元可用.
            holder.desc.setText("满" + c.fullamount + "元可用");
        }
        holder.title.setText(c.title);
        holder.tip.setText(c.subtitle);
        // Start and end times are shown exactly as the bean holds them, with no formatting, joined
        // by 至.
        holder.time.setText(c.start_time + " 至 " + c.end_time);
        return convertView;
    }

    private class ViewHolder {
        TextView money, desc, title, tip, time;
    }
}
