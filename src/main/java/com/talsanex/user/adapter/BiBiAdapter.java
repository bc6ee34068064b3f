/*
 * Renders a feed of posts into list rows, each showing the author, HTML content, one or two
 * images, a topic and circle tags, an optional linked commodity, inline comments and a praise
 * control. Row views are inflated once and their children are cached in a ViewHolder stored as the
 * view's tag, so every bind must reset visibility and clear any children it added. Taps on the
 * comment area, the share area and individual comment rows are posted as Messages to
 * BiBiFragment's static handler. Commodity taps open AppointmentHelpActivity directly. The praise
 * tap goes through dz, which writes the server's answer into the post and calls
 * notifyDataSetChanged, so getView redraws the count and icon.
 */
package com.talsanex.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.activity.AppointmentHelpActivity;
import com.talsanex.user.bean.BiBiQuan;
import com.talsanex.user.bean.Commodity;
import com.talsanex.user.bean.Share_cricles_comment;
import com.talsanex.user.fragment.BiBiFragment;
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

public class BiBiAdapter extends BaseAdapter {
	/**
	 * The caller's list is held by reference, not copied: dz writes praise state into its
	 * elements, and changes made by the caller appear after notifyDataSetChanged.
	 */
	private List<BiBiQuan> list;

	/**
	 * This is the same BitmapUtils instance the application singleton holds, and it loads every
	 * image in these rows.
	 */
	private BitmapUtils bitmapUtils;

	public BiBiAdapter(List<BiBiQuan> list) {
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when no recycled row is supplied; otherwise the holder
		// kept in the view's tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bbq, null);
			holder.c_name = (TextView) convertView.findViewById(R.id.c_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.huati = (TextView) convertView.findViewById(R.id.huati);
			holder.location_country = (TextView) convertView.findViewById(R.id.location_country);
			holder.commodityName = (TextView) convertView.findViewById(R.id.commodityname);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.commentcount = (TextView) convertView.findViewById(R.id.pinglun);
			holder.praisecount = (TextView) convertView.findViewById(R.id.love);
			holder.tjbq = (TextView) convertView.findViewById(R.id.tjbq);
			holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.ll_tag = (LinearLayout) convertView.findViewById(R.id.ll_bq);
			holder.rl_commodi = (RelativeLayout) convertView.findViewById(R.id.rl_commodi);
			holder.commodi_img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.commodi_img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.commodityImg = (ImageView) convertView.findViewById(R.id.commodityImg);
			holder.ftv = (FlowTextView) convertView.findViewById(R.id.ftv);
			holder.listView = (LinearLayout) convertView.findViewById(R.id.lv_pinglun);
			holder.ll_dz = (LinearLayout) convertView.findViewById(R.id.ll_dz);
			holder.iv_love = (ImageView) convertView.findViewById(R.id.iv_love);
			holder.ll_pinglun = (LinearLayout) convertView.findViewById(R.id.ll_pinglun);
			holder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final BiBiQuan biBiQuan = list.get(position);

		// Every space is stripped before the HTML is parsed, so content such as "a b" displays as
		// "ab".
		String ss = biBiQuan.content.replaceAll(" ", "");
		Spanned html = Html.fromHtml(ss);
		holder.ftv.setText(html);
		holder.ftv.setTextColor(0xFF343434);

		// Image paths from the bean are appended to the fixed host, and every image in both
		// adapters uses that host.
		bitmapUtils.display(holder.head_icon, "http://www.tour-app.example" + biBiQuan.user_headPhoto);
		holder.c_name.setText(biBiQuan.user_name);
		holder.time.setText(biBiQuan.create_time);
		// square cover image filling the screen width minus margins
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(holder.commodi_img1.getLayoutParams());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
		// Width and height get the same value, so the image is square. For example, if the screen
		// is 1080 px wide and dip2px gives 108 for 36, the image is 972 by 972.
		layoutParams.width = Util.screenwidth(parent.getContext()) - Util.dip2px(parent.getContext(), 36);
		layoutParams.height = Util.screenwidth(parent.getContext()) - Util.dip2px(parent.getContext(), 36);
		holder.commodi_img1.setLayoutParams(layoutParams);
		bitmapUtils.display(holder.commodi_img1, "http://www.tour-app.example" + biBiQuan.coverImg);
		// A null or empty second image hides the second view. Visibility is set in both branches
		// because a recycled row may still carry the previous post's state.
		if (biBiQuan.secondImg == null || "".equals(biBiQuan.secondImg)) {
			holder.commodi_img2.setVisibility(View.GONE);
		} else {
			holder.commodi_img2.setVisibility(View.VISIBLE);
			bitmapUtils.display(holder.commodi_img2, "http://www.tour-app.example" + biBiQuan.secondImg);
		}
		if (biBiQuan.activity_tag == null || "".equals(biBiQuan.activity_tag)) {
			holder.huati.setVisibility(View.GONE);
		} else {
			holder.huati.setVisibility(View.VISIBLE);
			// The topic is wrapped in hashes, so "food" is shown as "#food#".
			holder.huati.setText("#" + biBiQuan.activity_tag + "#");
		}
		holder.commentcount.setText(biBiQuan.commentcount);
		holder.praisecount.setText(biBiQuan.praisecount);
		holder.location_country.setText(biBiQuan.location_country);
		// The message carries the post id in obj and the row position in arg1. Its what value of 7
		// sets this tap apart from the share tap (8) and the comment-row tap (9).
		// BiBiFragment.handler must be set before any tap.
		holder.ll_pinglun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = Message.obtain();
				message.obj = biBiQuan.id;
				message.arg1 = position;
				message.what = 7;
				BiBiFragment.handler.sendMessage(message);
			}
		});
		holder.ll_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = Message.obtain();
				message.obj = biBiQuan.id;
				message.arg1 = position;
				message.what = 8;
				BiBiFragment.handler.sendMessage(message);
			}
		});
		// Both branches clear ll_tag, so tags from a recycled row never pile up. With no tags, the
		// tjbq view is shown instead.
		if (biBiQuan.circle_tag == null || "".equals(biBiQuan.circle_tag)) {
			holder.ll_tag.removeAllViews();
			holder.tjbq.setVisibility(View.VISIBLE);
		} else {
			holder.tjbq.setVisibility(View.GONE);
			holder.ll_tag.removeAllViews();
			// For example, "hike,sea" yields two blue TextViews, each with 10 dp of right padding.
			// String.split drops trailing empty pieces, so "hike," yields just one.
			String[] s = biBiQuan.circle_tag.split(",");
			for (int i = 0; i < s.length; i++) {
				TextView textView = new TextView(parent.getContext());
				textView.setText(s[i]);
				textView.setTextColor(0xFF1AA0E5);
				textView.setPadding(0, 0, Util.dip2px(parent.getContext(), 10), 0);
				holder.ll_tag.addView(textView);
			}
		}
		// The commodity block and its click listener are bound only when a commodity image path is
		// present.
		if (biBiQuan.commodityImg == null || "".equals(biBiQuan.commodityImg)) {
			holder.rl_commodi.setVisibility(View.GONE);
		} else {
			holder.rl_commodi.setVisibility(View.VISIBLE);
			holder.rl_commodi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The extras carry the post's guide, country, flag and commodity, plus a fixed
					// "from" value of "bbq".
					parent.getContext().startActivity(new Intent(parent.getContext(), AppointmentHelpActivity.class)
							.putExtra("guideid", biBiQuan.guide_id).putExtra("countryInfoId", biBiQuan.countryinfoId)
							.putExtra("country", biBiQuan.country_name).putExtra("flag", biBiQuan.country_flag).putExtra("from", "bbq")
							.putExtra("commodityId", biBiQuan.commodityId));
				}
			});
			bitmapUtils.display(holder.commodityImg, "http://www.tour-app.example" + biBiQuan.commodityImg);
			holder.commodityName.setText(biBiQuan.commodityName);
			holder.price.setText("￥" + biBiQuan.price);
		}
		// A null comments list hides the section. A non-null empty list leaves it visible with no
		// children.
		if (biBiQuan.comments != null) {
			holder.listView.setVisibility(View.VISIBLE);
			// The container is cleared before comments are re-added, because a recycled row may
			// still hold the previous post's comment views.
			holder.listView.removeAllViews();
			for (int i = 0; i < biBiQuan.comments.size(); i++) {
				final Share_cricles_comment scomment = biBiQuan.comments.get(i);
				// A new comment view is inflated for each comment on every bind. These inner views
				// are not recycled.
				View comment = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, null);
				comment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Message message = Message.obtain();
						message.obj = scomment.username;
						message.arg1 = position;
						// userId is parsed into arg2, so it must be numeric text. The username
						// goes in obj and the row position in arg1.
						message.arg2 = Integer.parseInt(scomment.userId);
						message.what = 9;
						BiBiFragment.handler.sendMessage(message);
					}
				});
				TextView tv_content = (TextView) comment.findViewById(R.id.content);
				TextView tv_name = (TextView) comment.findViewById(R.id.name);
				TextView tv_time = (TextView) comment.findViewById(R.id.time);
				ImageView iv_user_headPohto = (ImageView) comment.findViewById(R.id.user_headPohto);
				tv_name.setText(scomment.username);
				tv_time.setText(scomment.create_time);
				bitmapUtils.display(iv_user_headPohto, "http://www.tour-app.example" + scomment.user_headPohto);
				// A replierId of "0" shows the plain comment. Any other value shows it as a reply,
				// with a prefix and the replier's name.
				if ("0".equals(scomment.replierId)) {
					tv_content.setText(scomment.comment);
				} else {
					// For example, with replier_name "Ann" the span covers indices 2 to 5, which
					// is exactly "Ann". The colon and the comment stay uncoloured.
					SpannableString string = new SpannableString("回复" + scomment.replier_name + ":" + scomment.comment);
					// colour the replier's name that follows the two-character prefix
					string.setSpan(new ForegroundColorSpan(0xFF009FE8), 2, scomment.replier_name.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_content.setText(string);
				}
				holder.listView.addView(comment);
			}
		} else {
			holder.listView.setVisibility(View.GONE);
		}
		// Only "1" counts as praised. Any other value, including null, shows the zan icon.
		if ("1".equals(biBiQuan.has_praised)) {
			holder.iv_love.setImageResource(R.mipmap.love);
		} else {
			holder.iv_love.setImageResource(R.mipmap.zan);
		}
		holder.ll_dz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The parent's context is used here because the adapter holds no context of its
				// own.
				dz(parent.getContext(), biBiQuan);
			}
		});
		return convertView;
	}

	/**
	 * Sends a praise request for the post with the stored session id. The server's reply, not a
	 * local toggle, decides the new state. On status "0", a negative praise_status marks the post
	 * unpraised and any other value marks it praised. praise_num replaces the count in both cases.
	 * Any other status, and a request failure, leave the post unchanged.
	 */
	public void dz(Context context, final BiBiQuan biBiQuan) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", Util.getSharedPref(context, "sessionId"));
		params.addBodyParameter("share_cricles_id", biBiQuan.id);
		Util.postRequest(params, "/praiseShareCircle.do", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					Integer.parseInt(biBiQuan.praisecount);
					if ("0".equals(jsonObject.optString("status"))) {
						JSONObject data = jsonObject.optJSONObject("data");
						if (Integer.parseInt(data.optString("praise_status")) < 0) {
							biBiQuan.has_praised = "0";
							biBiQuan.praisecount = data.optString("praise_num");
						} else {
							biBiQuan.praisecount = data.optString("praise_num");
							biBiQuan.has_praised = "1";
						}
						// Rebinding every row is what refreshes the heart icon and count, since dz
						// changes only the bean.
						BiBiAdapter.this.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Caches a row's child views so that binding a recycled row needs no findViewById calls.
	 */
	private class ViewHolder {
		TextView c_name;
		TextView commentcount;
		ImageView commodi_img1;
		ImageView commodi_img2;
		TextView commodityName;
		ImageView commodityImg;
		FlowTextView ftv;
		ImageView head_icon;
		TextView huati;
		ImageView iv_love;
		LinearLayout listView;
		LinearLayout ll;
		LinearLayout ll_dz;
		LinearLayout ll_pinglun;
		LinearLayout ll_share;
		LinearLayout ll_tag;
		TextView location_country;
		TextView praisecount;
		TextView price;
		RelativeLayout rl_commodi;
		TextView time;
		TextView tjbq;
	}

	CustomAlertDialog3 customAlertDialog3;

	Commodity commodity;
}
