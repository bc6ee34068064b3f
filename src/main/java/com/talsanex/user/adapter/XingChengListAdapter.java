/*
 * Shows a list of XingCheng trips in item_xingcheng rows, with the start country flag, start and
 * end times, start city, destination country and a status label. Views are looked up once per
 * inflated row and reused through the row tag, and getView overwrites the shown fields on every
 * bind.
 */
package com.talsanex.user.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.bean.XingCheng;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 行程列表
 */
public class XingChengListAdapter extends BaseAdapter {
    /**
     * Held by reference; getCount and getView read it directly, so later changes by the caller
     * show up on the next bind.
     */
    private List<XingCheng> list;
    private BitmapUtils bitmapUtils;

    public XingChengListAdapter(List<XingCheng> list) {
        this.list = list;
        bitmapUtils = MyApplication.getInstance().bitmapUtils;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, and getItemId returns 0 for every row, so these calls
        // expose no item data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row inflates item_xingcheng without a parent and caches its views in a
        // ViewHolder tag. A recycled row reuses them, so every text set below overwrites what the
        // previous item left.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xingcheng,null);
            holder.s_country_flag = (ImageView)convertView.findViewById(R.id.s_country_flag);
            holder.e_country_flag = (ImageView)convertView.findViewById(R.id.e_country_flag);
            holder.stime = (TextView)convertView.findViewById(R.id.stime);
            holder.etime = (TextView)convertView.findViewById(R.id.etime);
            holder.s_country = (TextView)convertView.findViewById(R.id.s_country);
            holder.e_country = (TextView)convertView.findViewById(R.id.e_country);
            holder.status = (TextView)convertView.findViewById(R.id.status);
            holder.ll_dd1 = (RelativeLayout)convertView.findViewById(R.id.ll_dd1);
            holder.xc_content = (RelativeLayout)convertView.findViewById(R.id.xc_content);
            holder.xc_content1 = (RelativeLayout)convertView.findViewById(R.id.xc_content1);
            holder.ll_dd = (LinearLayout)convertView.findViewById(R.id.ll_dd);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final XingCheng xingCheng = list.get(position);
        // countryFlag is a relative path appended to the fixed host.
        bitmapUtils.display(holder.s_country_flag,"http://www.shop-host.example"+xingCheng.countryFlag);
        holder.stime.setText(xingCheng.start_time);
        holder.etime.setText(xingCheng.end_time);
        holder.s_country.setText(xingCheng.startCity);
        holder.e_country.setText(xingCheng.destinationCountry);
        // Status "1" shows not started and "2" shows in progress. Any other value, including null,
        // shows ended.
        if ("1".equals(xingCheng.status)){
            holder.status.setText("未开始");
        }else if ("2".equals(xingCheng.status)){
            holder.status.setText("出团中");
        }else {
            holder.status.setText("已结束");
        }
        holder.ll_dd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (xingCheng.show) {
                }

            }
        });
        holder.ll_dd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only once per inflated row.
     */
    private class ViewHolder{
        ImageView s_country_flag,e_country_flag;
        TextView stime,etime,s_country,e_country,status;
        RelativeLayout xc_content,xc_content1;
        RelativeLayout ll_dd1;
        LinearLayout ll_dd;
    }

}
