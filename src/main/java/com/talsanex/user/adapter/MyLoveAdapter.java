/*
 * Fills an item_love row for each MyLove in the caller's list, with views cached in a ViewHolder.
 * Author avatar, name, collect date and text are set on every call. The tag line and the article
 * picture are shown only when their fields are not empty. Both images load through the
 * application's BitmapUtils, with the server host put in front of the path.
 */
package com.talsanex.user.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.bean.MyLove;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * The user's collections: author, date, text, tags and picture of each collected article.
 */
public class MyLoveAdapter extends BaseAdapter {
    private List<MyLove> list;
    private BitmapUtils bitmapUtils;

    public MyLoveAdapter(List<MyLove> list) {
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_love, parent, false);
            holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.tv_bq = (TextView) convertView.findViewById(R.id.tv_bq);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyLove love = list.get(position);
        bitmapUtils.display(holder.head_icon, "http://www.app-server.example" + love.author_headPhoto);
        holder.name.setText(love.author_userName);
        holder.time.setText(love.collect_date);
        holder.content.setText(love.content);
        if (TextUtils.isEmpty(love.article_tags)) {
            // Visibility is set in both branches, so a recycled row that showed another item's
            // tags or picture is hidden or shown again as this item needs.
            holder.tv_bq.setVisibility(View.GONE);
        } else {
            holder.tv_bq.setVisibility(View.VISIBLE);
            // Commas become two spaces: "a,b,c" shows as "a  b  c".
            holder.tv_bq.setText(love.article_tags.replace(",", "  "));
        }
        if (TextUtils.isEmpty(love.article_img)) {
            // An empty or null article_img hides the picture, so no load is started for it.
            holder.img.setVisibility(View.GONE);
        } else {
            holder.img.setVisibility(View.VISIBLE);
            bitmapUtils.display(holder.img, "http://www.app-server.example" + love.article_img);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView head_icon, img;
        TextView name, time, content, tv_bq;
    }
}
