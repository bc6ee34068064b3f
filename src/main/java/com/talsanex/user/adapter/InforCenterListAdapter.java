/*
 * Fills an item_infor row for each map in the caller's list, reading the values by their string
 * keys, and caches each inflated row's views in a ViewHolder. The avatar comes from the server
 * host plus the "url" value, through the shared BitmapUtils. The unread dot is switched on or off
 * for every row.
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
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Map;

/**
 * Order messages of the message centre. Each map holds url (avatar), title1 (sender),
 * title2 (text), time and readstatus; "0" marks an unread message with a dot.
 */
public class InforCenterListAdapter extends BaseAdapter {
    private List<Map<String, String>> list;
    private BitmapUtils bitmapUtils;

    public InforCenterListAdapter(List<Map<String, String>> list) {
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
        // The position serves as the id, so ids do not follow a message when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_infor, parent, false);
            holder.head = (ImageView) convertView.findViewById(R.id.user_headPohto);
            holder.title1 = (TextView) convertView.findViewById(R.id.title1);
            holder.title2 = (TextView) convertView.findViewById(R.id.title2);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.have_unread = (TextView) convertView.findViewById(R.id.have_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Values are read with get, so a map that lacks a key yields null for that field.
        Map<String, String> map = list.get(position);
        bitmapUtils.display(holder.head, "http://www.app-server.example" + map.get("url"));
        holder.title1.setText(map.get("title1"));
        holder.title2.setText(map.get("title2"));
        holder.time.setText(map.get("time"));
        // Only a readstatus of exactly "0" shows the dot. "1", any other value or a missing key
        // hides it, and setting GONE here stops a recycled row from keeping a dot from its last
        // item.
        holder.have_unread.setVisibility("0".equals(map.get("readstatus")) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private class ViewHolder {
        ImageView head;
        TextView title1, title2, time, have_unread;
    }
}
