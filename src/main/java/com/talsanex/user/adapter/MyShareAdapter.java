/*
 * Shows MyShare groups in an expandable list. Each group header shows its time text, and each
 * child shows a BiBiQuan with content, a cover image and optional tag labels. Positions double as
 * group and child IDs. Both kinds of row root are tagged with group and child position, and a
 * header uses child -1.
 */
package com.talsanex.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.bean.BiBiQuan;
import com.talsanex.user.bean.MyShare;
import com.talsanex.user.util.Util;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class MyShareAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * Held by reference; each group's bibiquans list supplies its children.
	 */
	private List<MyShare> share; 
	private BitmapUtils bitmapUtils;
	public MyShareAdapter(Context context,List<MyShare> share){
		mContext = context;
		this.share = share;       
		bitmapUtils = MyApplication.getInstance().bitmapUtils;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return share.get(groupPosition).bibiquans.get(childPosition);
	}
 
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}



	/**

	 * 获取子项的样式



	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (null == convertView) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.expand_time_share, null);
			vHolder.ll_bq = (LinearLayout) convertView.findViewById(R.id.ll_bq);
			vHolder.content = (TextView) convertView.findViewById(R.id.content);
			vHolder.img = (ImageView) convertView.findViewById(R.id.img);
			vHolder.root = (LinearLayout) convertView.findViewById(R.id.root);
			convertView.setTag(vHolder);
		}
		BiBiQuan biBiQuan = (BiBiQuan) getChild(groupPosition, childPosition);
		
		// Both new and recycled rows read the holder back from the tag, which the inflate branch
		// has just set.
		vHolder = (ViewHolder)convertView.getTag();
		vHolder.content.setText(biBiQuan.content);
		// Keyed tags need resource IDs as keys. Here R.id.group and R.id.child carry the positions
		// for code that reads the root view.
		vHolder.root.setTag(R.id.group,groupPosition);
		vHolder.root.setTag(R.id.child, childPosition);
		// The relative cover path is appended to the fixed host prefix.
		bitmapUtils.display(vHolder.img, "http://www.shop.example"+biBiQuan.coverImg);
		// With "a,b", two blue labels are added, each with a 10dp gap on its right. removeAllViews
		// first drops labels left by a recycled row. A null or empty value hides the strip.
		if(biBiQuan.circle_tag!=null&&!"".equals(biBiQuan.circle_tag)){
			vHolder.ll_bq.setVisibility(View.VISIBLE);
			vHolder.ll_bq.removeAllViews();
			String[] tags=biBiQuan.circle_tag.split(",");
			for(int i=0;i<tags.length;i++){
				TextView textView=new TextView(parent.getContext());
				textView.setText(tags[i]);
				textView.setTextColor(0xff1aa0e5);
				textView.setPadding(0,0,Util.dip2px(parent.getContext(), 10),0);
				vHolder.ll_bq.addView(textView);
			}
		}else{
			vHolder.ll_bq.setVisibility(View.GONE);

		}
		return convertView;
	}



	/**

	 * 获取指定组中的子项的数量



	 */

	@Override
	public int getChildrenCount(int groupPosition) {

		return share.get(groupPosition).bibiquans.size();

	}



	/**

	 * 获取指定的组

	 */

	@Override
	public Object getGroup(int groupPosition) {

		return share.get(groupPosition);

	}



	/**

	 * 获取组的数量



	 */

	@Override
	public int getGroupCount() {

		return share.size();

	}



	/**

	 * 获取指定组的ID，这个组ID必须是唯一的



	 */

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;

	}



	/**

	 * 获取组界面显示



	 */
	@Override

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

	  
		MyShare myShare = share.get(groupPosition);
		 
		if (convertView == null) { 
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item_share, null);
		}
		LinearLayout ll_root = (LinearLayout) convertView.findViewById(R.id.root);
		TextView txt_group = (TextView) convertView.findViewById(R.id.name);
		ll_root.setTag(R.id.group,groupPosition);
		// -1 as the child position marks this root as a group header rather than a child.
		ll_root.setTag(R.id.child,-1);
		txt_group.setText(myShare.time);
		return convertView;

	}



	/**

	 * 组和子元素是否持有稳定的ID,也就是底层数据的改变会不会影响到他们



	 */

	@Override

	public boolean hasStableIds() {

		return true;

	}



	/**

	 * 子元素是否可选择



	 */

	@Override

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;

	}

	private class ViewHolder {
		LinearLayout ll_bq;
		TextView content;
		ImageView img;
		LinearLayout root;
	}

}
