/*
 * Shows the chinese_name of each State in the caller's list as the name text of an item_pop row.
 * Rows are inflated only when no recycled one is passed in. The name view is looked up on each
 * call, since no holder is kept.
 */
package com.talsanex.user.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.bean.State;

import java.util.List;

/**
 * Continent rows of the popup list: the Chinese name of each State.
 */
public class PopListAdapter extends BaseAdapter {
    private List<State> list;

    public PopListAdapter(List<State> list) {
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
        // The position serves as the id, so ids do not follow a continent when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pop, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(list.get(position).chinese_name);
        return convertView;
    }
}
