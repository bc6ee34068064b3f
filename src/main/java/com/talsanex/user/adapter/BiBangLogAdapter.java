/*
 * Adapts a list of BiBangDailyVo posts into feed rows. Each row shows the poster, HTML content, up
 * to three images from a comma-separated string, guide details and action buttons. getView reuses
 * rows through a ViewHolder stored in the view tag, so every visibility and listener is set again
 * on each bind. Tapping an image, the guide or the appointment button opens another activity.
 * Share posts message what 8 to LogFragment.handler. Like calls dz, which posts to the server,
 * changes the item in place and calls notifyDataSetChanged. The list is kept by reference, so
 * outside changes show after a notify.
 */
package com.talsanex.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.activity.AppointmentHelpActivity;
import com.talsanex.user.activity.GuideDetailActivity;
import com.talsanex.user.activity.ShowBigPicActivity;
import com.talsanex.user.bean.BiBangDailyVo;
import com.talsanex.user.bean.Commodity;
import com.talsanex.user.fragment.LogFragment;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.CustomAlertDialog3;
import com.talsanex.user.view.flowtextview.FlowTextView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BiBangLog列表的Adapter
 *
 */
public class BiBangLogAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied; getCount and getView read it directly.
	 */
	private List<BiBangDailyVo> list;

	/**
	 * Shared loader from the application singleton, used for the avatar and every image in a row.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Set only inside getCommondity's success callback, together with the dialog below, and
	 * replaced on each successful call.
	 */
	Commodity commodity;
	CustomAlertDialog3 customAlertDialog3 ;


	public BiBangLogAdapter(List<BiBangDailyVo> list) {
		this.list = list;
		bitmapUtils = MyApplication.getInstance().bitmapUtils;
	}

	/**
	 * Caches the views of one inflated row so a reused row skips findViewById.
	 */
	private class ViewHolder {
		TextView c_name,g_name,time,location_country,g_time,praisecount,tv_finish,tv_start,tv_end,rate,yuyueta ;

		LinearLayout ct,toguide,ll_share,ll_dz;
		ImageView head_icon,commodi_img1,commodi_img2,commodi_img3,iv_love,iv_gz,g_head;
		FlowTextView ftv;
		RatingBar ratingBar;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is exposed; callers index the list themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		ViewHolder holder = null;

		if(convertView == null){
			holder = new ViewHolder();
			// Inflated with a null root; the holder is stored as the tag so the else branch can
			// get it back when the row is reused.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bblog, null);
			holder.c_name = (TextView)convertView.findViewById(R.id.c_name);
			holder.g_name = (TextView)convertView.findViewById(R.id.g_name);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.g_time = (TextView)convertView.findViewById(R.id.g_time);
			holder.location_country = (TextView)convertView.findViewById(R.id.location_country);
			holder.praisecount = (TextView)convertView.findViewById(R.id.love);

			holder.head_icon = (ImageView)convertView.findViewById(R.id.head_icon);
			holder.g_head = (ImageView)convertView.findViewById(R.id.g_head);
			holder.iv_love = (ImageView)convertView.findViewById(R.id.iv_love);
			holder.commodi_img1 = (ImageView)convertView.findViewById(R.id.img1);
			holder.commodi_img2 = (ImageView)convertView.findViewById(R.id.img2);
			holder.commodi_img3 = (ImageView)convertView.findViewById(R.id.img3);

			holder.ftv = (FlowTextView)convertView.findViewById(R.id.ftv);
			holder.ratingBar = (RatingBar)convertView.findViewById(R.id.ratingbar);
			holder.rate = (TextView)convertView.findViewById(R.id.tv_rate);

			//guide订单和开始结束城市时间
			holder.tv_finish = (TextView)convertView.findViewById(R.id.finishh_order);
			holder.tv_start = (TextView)convertView.findViewById(R.id.start);
			holder.tv_end = (TextView)convertView.findViewById(R.id.end);
			//约赛帮

			holder.yuyueta = (TextView)convertView.findViewById(R.id.yuyueta);

			holder.ct = (LinearLayout)convertView.findViewById(R.id.ct);
			holder.toguide = (LinearLayout)convertView.findViewById(R.id.toguide);

			holder.ll_share = (LinearLayout)convertView.findViewById(R.id.ll_share);
			holder.ll_dz = (LinearLayout)convertView.findViewById(R.id.ll_dz);



			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		final BiBangDailyVo biBiQuan = list.get(position);

		//html解析特殊字符
		String s = biBiQuan.content.replaceAll(" ", "");//替换空格
		Spanned html = Html.fromHtml(s);
		holder.ftv.setText(html);

		//头像
		bitmapUtils.display(holder.head_icon, "http://www.app-host.example" + biBiQuan.user_headPhoto);

		//个人信息
		holder.c_name.setText(biBiQuan.user_name);
		holder.time.setText(biBiQuan.create_time);
		holder.praisecount.setText(biBiQuan.praisecount+"");
		holder.location_country.setText(biBiQuan.purchase_country);


		//图片显示
		final String imgs = biBiQuan.commodityImgs;
		// Split on commas: "a.jpg,b.jpg" gives two entries, so the third image is hidden; a string
		// with no comma gives one entry.
		final String[] img = imgs.split(",");
		bitmapUtils.display(holder.commodi_img1, "http://www.app-host.example" + img[0]);
		// Every image tap sends the whole comma string plus the tapped index, so the viewer can
		// show all images starting from that one.
		holder.commodi_img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(parent.getContext(),
						ShowBigPicActivity.class);
				intent.putExtra("imgUrls", imgs);
				intent.putExtra("position", 0);
				parent.getContext().startActivity(intent);
			}
		});
		// Both branches set visibility because a reused row may still show an image from an
		// earlier post.
		if(img.length>1){
			if(img[1]==null){
				holder.commodi_img2.setVisibility(View.GONE);
			}else{
				holder.commodi_img2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(parent.getContext(),
								ShowBigPicActivity.class);
						intent.putExtra("imgUrls", imgs);
						intent.putExtra("position", 1);
						parent.getContext().startActivity(intent);
					}
				});
				holder.commodi_img2.setVisibility(View.VISIBLE);
				bitmapUtils.display(holder.commodi_img2, "http://www.app-host.example" + img[1]);
			}
		}else{
			holder.commodi_img2.setVisibility(View.GONE);
		}
		if(img.length>2){
			if(img[2]==null){
				holder.commodi_img3.setVisibility(View.GONE);
			}else{
				holder.commodi_img3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(parent.getContext(),
								ShowBigPicActivity.class);
						intent.putExtra("imgUrls", imgs);
						intent.putExtra("position", 2);
						parent.getContext().startActivity(intent);
					}
				});
				holder.commodi_img3.setVisibility(View.VISIBLE);
				bitmapUtils.display(holder.commodi_img3, "http://www.app-host.example" + img[2]);
			}
		}else{
			holder.commodi_img3.setVisibility(View.GONE);
		}

		/**
		 * 领队信息
		 */
		holder.g_name.setText(biBiQuan.guideName);
		// The same score drives the stars and the number text next to them.
		holder.ratingBar.setRating(biBiQuan.guideScore);
		holder.rate.setText(biBiQuan.guideScore+"");
		holder.tv_finish.setText("已完成"+biBiQuan.orderCount+"单>");
		// A null start city hides the route row and the date, and a non-null one shows them again,
		// so reused rows stay right.
		if(biBiQuan.journey_start_city == null){
			holder.ct.setVisibility(View.GONE);
			holder.g_time.setVisibility(View.GONE);
		}else{
			holder.ct.setVisibility(View.VISIBLE);
			holder.g_time.setVisibility(View.VISIBLE);
			// Shows the two dates joined by a hyphen, e.g. start "05.01" and end "05.08" give
			// "05.01-05.08".
			holder.g_time.setText(biBiQuan.journey_start_date + "-" + biBiQuan.journey_end_date);
			holder.tv_start.setText(biBiQuan.journey_start_city);
			holder.tv_end.setText(biBiQuan.journey_end_country);
		}

		//领队详情页面
		holder.toguide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guide id is sent as a string extra under "guideId".
				parent.getContext().startActivity(
						new Intent(parent.getContext(), GuideDetailActivity.class).putExtra(
								"guideId", biBiQuan.guideId + ""));
			}
		});


		//约赛帮页面
		holder.yuyueta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This extra key is lower-case "guideid", unlike the detail screen's "guideId",
				// with the country id, name and flag added.
				parent.getContext().startActivity(
						new Intent(parent.getContext(), AppointmentHelpActivity.class).putExtra(
								"guideid", biBiQuan.guideId + "").putExtra(
								"countryInfoId",  biBiQuan.countryInfoId + "").putExtra(
										"country", biBiQuan.country_name).putExtra(
												"flag", biBiQuan.country_flag));
			}
		});

		
		//分享
		holder.ll_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The message comes from the system pool and carries the post id in arg2, the row
				// position in arg1 and code 8 in what, for LogFragment's static handler.
				Message message=Message.obtain();
				message.arg2= biBiQuan.id;
				message.arg1=position;
				message.what=8;
				LogFragment.handler.sendMessage(message);
			}
		});
		
		// Only the exact string "1" shows the love icon; anything else, null included, shows the
		// other one.
		if("1".equals(biBiQuan.has_praised)){
			holder.iv_love.setImageResource(R.mipmap.love);
		}else{
			holder.iv_love.setImageResource(R.mipmap.zan);
		}
		holder.ll_dz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dz(parent.getContext(), biBiQuan);
			}
		});

		return convertView;
	}

	/**
	 * Toggles a like on the server, sending the session id and post id. On status "0" a negative
	 * praise_status marks the post not liked and any other value marks it liked. praise_num
	 * becomes the count and the list is redrawn. For example, praise_status "-1" with praise_num
	 * "4" sets has_praised "0" and the count to 4. The server's msg is shown as a toast whatever
	 * the status.
	 */
	public void dz(final Context context, final BiBangDailyVo biBiQuan) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId",
				Util.getSharedPref(context, "sessionId"));
		params.addBodyParameter("share_cricles_id", biBiQuan.id + "");
		Util.postRequest(params, "/praiseShareCircle.do", new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if("0".equals(jsonObject.optString("status"))){
						JSONObject data =  jsonObject.optJSONObject("data");
						if(Integer.parseInt(data.optString("praise_status")) < 0){
							biBiQuan.has_praised = "0";
						}else{
							biBiQuan.has_praised =  "1";
						}	
						biBiQuan.praisecount = Integer.parseInt(data.optString("praise_num"));
						notifyDataSetChanged();
					}
					Util.getToast(context, jsonObject.optString("msg"));


				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				
			}
		});
	}

	/**
	 * Loads one commodity by id with the saved session. On status "0" fastjson parses "data" into
	 * a Commodity, and a new CustomAlertDialog3 built from it is shown. Any exception during
	 * parsing is caught, and then no dialog appears.
	 */
	public void getCommondity(final Context context,final  String commodityId){

		String sessionId = Util.getSharedPref(context, "sessionId");

		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("commodityId", commodityId);

		Util.postRequest(params, "/getCommodityByCommodityId.do", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if("0".equals(json.optString("status"))){
						String data = json.optString("data");
						commodity = JSON.parseObject(data, Commodity.class);

						//分享交互
						customAlertDialog3 = new CustomAlertDialog3(context,commodity);
						customAlertDialog3.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});

	}

}
