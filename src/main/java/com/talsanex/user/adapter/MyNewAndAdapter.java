/*
 * Fills ranking tiles for the caller's list of Share_circlesVo. The constructor chooses the
 * layout, so MyNewAndAdapter2 can reuse this binding with a layout that lacks the country text.
 * Each tile loads its cover and author avatar from the server host plus their paths. It renders
 * the content as HTML and shows the praise and comment counts as text.
 */
package com.talsanex.user.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.bean.Share_circlesVo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Ranking tiles for the StaggeredGridView: cover, text, author, country, likes and comments.
 * The tile height follows the text, which staggers the columns.
 */
public class MyNewAndAdapter extends BaseAdapter {
    private List<Share_circlesVo> list;
    private BitmapUtils bitmapUtils;
    private int layout;

    public MyNewAndAdapter(List<Share_circlesVo> list) {
        this(list, R.layout.masonry_item);
    }

    /**
     * Package-private; a subclass in this package passes its own layout, which must have the same
     * view ids except the optional country.
     */
    MyNewAndAdapter(List<Share_circlesVo> list, int layout) {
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
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.country = (TextView) convertView.findViewById(R.id.country);
            holder.love = (TextView) convertView.findViewById(R.id.love);
            holder.pinglun = (TextView) convertView.findViewById(R.id.pinglun);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Share_circlesVo vo = list.get(position);
        bitmapUtils.display(holder.img, "http://www.app-server.example" + vo.coverImg);
        bitmapUtils.display(holder.head_icon, "http://www.app-server.example" + vo.user_headPhoto);
        // content may carry simple HTML, as in the circle list
        holder.content.setText(vo.content == null ? "" : Html.fromHtml(vo.content));
        // In a layout without a country view, findViewById gave null, so the country line is
        // skipped.
        if (holder.country != null) {
            holder.country.setText(vo.demandSupplyCountry);
        }
        holder.love.setText(vo.praisecount);
        // The comment count is set after the praise count; both are shown as the bean holds them.
        holder.pinglun.setText(vo.commentcount);
        return convertView;
    }

    private class ViewHolder {
        ImageView img, head_icon;
        TextView content, country, love, pinglun;
    }
}
