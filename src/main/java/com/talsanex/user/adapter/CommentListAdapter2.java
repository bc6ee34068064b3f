/*
 * Turns a list of circle comments into rows. The constructor chooses the row layout, so a subclass
 * can use another layout with the same view ids. getView reuses recycled rows through a ViewHolder
 * and loads the avatar only when the layout has one. It sets the text either to the plain comment
 * or to a reply prefix whose replier name is coloured by a span.
 */
package com.talsanex.user.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.bean.Share_cricles_comment;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Comments under a circle post: avatar, name, time and text. A reply reads
 * "回复" + replier name + "：" + text, with the name coloured. Rows take no clicks themselves,
 * so the list's item click picks the reply target.
 */
public class CommentListAdapter2 extends BaseAdapter {
    private List<Share_cricles_comment> list;
    private BitmapUtils bitmapUtils;
    private int layout;

    public CommentListAdapter2(List<Share_cricles_comment> list) {
        this(list, R.layout.item_comment2);
    }

    /**
     * Package-private, so only classes in this package, such as CommentListAdapter3, can choose
     * the layout.
     */
    CommentListAdapter2(List<Share_cricles_comment> list, int layout) {
        this.list = list;
        this.layout = layout;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            holder.head = (ImageView) convertView.findViewById(R.id.user_headPohto);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Share_cricles_comment c = list.get(position);
        if (holder.head != null) {   // item_comment3 has no avatar
            bitmapUtils.display(holder.head, "http://www.photo-host.example" + c.user_headPohto);
        }
        holder.name.setText(c.username);
        holder.time.setText(c.create_time);
        // A comment counts as a reply only when replierId is set and is not "0" and replier_name
        // is not empty; otherwise the row shows the comment alone.
        if (c.replierId == null || "0".equals(c.replierId) || TextUtils.isEmpty(c.replier_name)) {
            holder.content.setText(c.comment);
        } else {
            SpannableString s = new SpannableString("回复" + c.replier_name + "：" + c.comment);
            // The span starts after the two characters of 回复 and covers exactly the name. For a
            // 3-character name it spans indices 2 to 5, so the full-width colon and the comment
            // keep the default colour.
            s.setSpan(new ForegroundColorSpan(0xFF009FE8), 2, 2 + c.replier_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Both branches set the content, so a recycled row never keeps an earlier item's span.
            holder.content.setText(s);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView head;
        TextView name, time, content;
    }
}
