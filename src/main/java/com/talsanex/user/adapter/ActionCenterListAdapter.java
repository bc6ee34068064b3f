/*
 * Adapts the caller's list of ActionCenter items to rows of a list view. getView inflates a row
 * only when none is recycled and keeps its three views in a ViewHolder set as the row's tag. It
 * then fills picture, title and content from the item at that position. The picture is loaded
 * through the application's shared BitmapUtils, with the server host put in front of imgurl.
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
import com.talsanex.user.bean.ActionCenter;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * The activity centre: picture, title and text of each activity.
 */
public class ActionCenterListAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, not copied, so later changes to it show after
     * notifyDataSetChanged.
     */
    private List<ActionCenter> list;
    private BitmapUtils bitmapUtils;

    public ActionCenterListAdapter(List<ActionCenter> list) {
        this.list = list;
        // One loader taken from the application instance, so every adapter that does this uses the
        // same BitmapUtils.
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
        // The position doubles as the id, so ids do not stay attached to an item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ActionCenter a = list.get(position);
        // Every field is set on each call, because a recycled row still shows the item it last
        // held.
        bitmapUtils.display(holder.img, "http://www.app-server.example" + a.imgurl);
        holder.title.setText(a.title);
        holder.content.setText(a.content);
        return convertView;
    }

    private class ViewHolder {
        ImageView img;
        TextView title, content;
    }
}
