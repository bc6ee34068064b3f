/*
 * Shows each string of the caller's list as the name text of an item_grid cell. A cell is inflated
 * only when no recycled one is passed in. Its text view is looked up again on every call, since no
 * holder is kept.
 */
package com.talsanex.user.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsanex.user.R;

import java.util.List;

/**
 * Grid of the country names chosen as preferences.
 */
public class GridAdapter extends BaseAdapter {
    private List<String> list;

    public GridAdapter(List<String> list) {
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
        // The position serves as the id, so ids do not follow a name when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(list.get(position));
        return convertView;
    }
}
