package com.talsanex.user.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.bean.MyTag;

import java.util.List;

/**
 * Tag grid of the circle tab. A selected tag is drawn in its activated state (background
 * selector plus text colour; the grid resets the selected state of its rows), so the caller's
 * toggling shows after notifyDataSetChanged.
 */
public class GridAdapter2 extends BaseAdapter {
    private List<MyTag> list;

    public GridAdapter2(List<MyTag> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid2, parent, false);
        }
        MyTag tag = list.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(tag.tagname);
        name.setActivated(tag.selected);
        name.setTextColor(tag.selected ? 0xFFFFFFFF : 0xFF1AA0E5);
        return convertView;
    }
}
