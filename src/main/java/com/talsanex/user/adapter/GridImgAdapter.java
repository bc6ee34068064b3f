/*
 * Shows each server path in the caller's list as an image in an item_grid_im cell. The image is
 * loaded through the application's BitmapUtils, with the host put in front of the path. Unlike the
 * other adapters, it inflates with the context passed to the constructor rather than the parent's.
 */
package com.talsanex.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;

import java.util.List;

/**
 * One page of commodity thumbnails (server paths of the small pictures).
 */
public class GridImgAdapter extends BaseAdapter {
    private List<String> list;
    private Context mContext;

    public GridImgAdapter(List<String> list, Context context) {
        this.list = list;
        this.mContext = context;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_im, parent, false);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        // The loader is fetched from the application on each call rather than kept in a field, and
        // the image view is looked up on each call, since no holder is kept.
        MyApplication.getInstance().bitmapUtils.display(img, "http://www.shopserver.example" + list.get(position));
        return convertView;
    }
}
