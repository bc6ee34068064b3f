/*
 * Fills an item_yhj2 cell for each Flower in the caller's list. The icon is loaded by the
 * application's shared BitmapUtils from the server host followed by iconUrl, and title and intro
 * are set as text. Each inflated cell keeps its views in a ViewHolder tag, so findViewById runs
 * once per cell rather than once per bind.
 */
package com.talsanex.user.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.bean.Flower;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Grid of the live zones after the first three cards: icon, title and intro of each.
 */
public class GridAdapter3 extends BaseAdapter {
    private List<Flower> list;
    private BitmapUtils bitmapUtils;

    public GridAdapter3(List<Flower> list) {
        this.list = list;
        bitmapUtils = MyApplication.getInstance().bitmapUtils;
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
        // The position serves as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_yhj2, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.intro = (TextView) convertView.findViewById(R.id.intro);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Flower flower = list.get(position);
        // The icon is loaded on every call, so a recycled cell gets the icon of its new position.
        bitmapUtils.display(holder.icon, "http://www.appserver.example" + flower.iconUrl);
        holder.title.setText(flower.title);
        holder.intro.setText(flower.intro);
        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView title, intro;
    }
}
