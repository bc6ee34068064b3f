/*
 * Shows a list of guides, each row with a photo, name, rating, completed-order count, recommended
 * and online markers, an optional trip span and a follow icon. The country and continent values
 * given to the constructor are the same for every row. They are forwarded as intent extras when
 * the row opens GuideDetailActivity or its checkta area opens AppointmentHelpActivity. Rows are
 * recycled through a ViewHolder tag, so each bind resets visibility. Tapping the follow icon for a
 * guide not yet followed calls Gz, which on server status "0" marks the guide as followed and
 * refreshes the list.
 */
package com.talsanex.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.activity.AppointmentHelpActivity;
import com.talsanex.user.activity.GuideDetailActivity;
import com.talsanex.user.bean.Guide;
import com.talsanex.user.util.Util;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideListAdapter extends BaseAdapter {
	private List<Guide> list;
	private BitmapUtils bitmapUtils;
	private String countryInfoId, continentId, countryname, contry_flag;
	/**
	 * Only Gz uses this context, for the session lookup and the toast. Row binding uses the
	 * parent's context instead.
	 */
	private Context mContext;

	public GuideListAdapter(List<Guide> list, Context context, String countryInfoId, String continentId, String countryname, String contry_flag) {
		this.list = list;
		this.bitmapUtils = MyApplication.getInstance().bitmapUtils;
		this.mContext = context;
		this.countryInfoId = countryInfoId;
		this.continentId = continentId;
		this.countryname = countryname;
		this.contry_flag = contry_flag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guide_info, null);
			holder.iv_gz = (ImageView) convertView.findViewById(R.id.gz);
			holder.iv_tj = (ImageView) convertView.findViewById(R.id.tj);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.g_head);
			holder.name = (TextView) convertView.findViewById(R.id.g_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
			holder.rate = (TextView) convertView.findViewById(R.id.tv_rate);
			holder.tv_finish = (TextView) convertView.findViewById(R.id.finishh_order);
			holder.tv_start = (TextView) convertView.findViewById(R.id.start);
			holder.is_online = (TextView) convertView.findViewById(R.id.is_online);
			holder.tv_end = (TextView) convertView.findViewById(R.id.end);
			holder.checkta = (LinearLayout) convertView.findViewById(R.id.checkta);
			holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
			holder.ct = (LinearLayout) convertView.findViewById(R.id.ct);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Guide guide = list.get(position);
		// Any nonzero value shows the recommended badge.
		if (guide.getIs_recommended() == 0) {
			holder.iv_tj.setVisibility(View.GONE);
		} else {
			holder.iv_tj.setVisibility(View.VISIBLE);
		}
		// The icon is visible in both cases; only its image differs between not followed (0) and
		// followed.
		if (guide.getIs_friend() == 0) {
			holder.iv_gz.setImageResource(R.mipmap.ugz);
			holder.iv_gz.setVisibility(View.VISIBLE);
		} else {
			holder.iv_gz.setVisibility(View.VISIBLE);
			holder.iv_gz.setImageResource(R.mipmap.gz);
		}
		if (guide.getIs_online() == 0) {
			holder.is_online.setVisibility(View.GONE);
		} else if (1 == guide.getIs_online()) {
			holder.is_online.setVisibility(View.VISIBLE);
		}
		bitmapUtils.display(holder.iv_head, "http://www.tour-app.example" + guide.getHead_photo());
		holder.name.setText(guide.getXingDaoYou());
		// The bar always receives the score. The text label is hidden when the score is exactly 0,
		// and appending "" turns the score into its string form.
		holder.ratingBar.setRating(guide.getEvaluate_score());
		if (0 == guide.getEvaluate_score()) {
			holder.rate.setVisibility(View.GONE);
		} else {
			holder.rate.setVisibility(View.VISIBLE);
			holder.rate.setText(guide.getEvaluate_score() + "");
		}
		// The completed count is placed between fixed prefix and suffix text.
		holder.tv_finish.setText("已完成" + guide.getScoreCount() + "单>");

		// is_friend is checked at tap time, so tapping an already-followed guide sends no request
		// even though the icon stays clickable.
		holder.iv_gz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (guide.getIs_friend() == 0) {
					Gz(guide.getGuideId() + "", guide);
				}
			}
		});

		// A null start time hides both the route block and the time. Otherwise the time shows as
		// start and end joined by "-".
		if (guide.getStart_time() == null) {
			holder.ct.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
		} else {
			holder.ct.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(guide.getStart_time() + "-" + guide.getEnd_time());
			holder.tv_start.setText(guide.getStart_city());
			holder.tv_end.setText(guide.getEnd_country());
		}

		// The whole row opens the detail screen with the guide id as a string, plus the
		// constructor's country values.
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				parent.getContext().startActivity(new Intent(parent.getContext(), GuideDetailActivity.class)
						.putExtra("guideId", guide.getGuideId() + "")
						.putExtra("countryInfoId", countryInfoId)
						.putExtra("continentId", continentId)
						.putExtra("country", countryname)
						.putExtra("flag", contry_flag));
			}
		});
		// The extras match the row intent, except that the guide id key here is "guideid", in
		// lower case.
		holder.checkta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				parent.getContext().startActivity(new Intent(parent.getContext(), AppointmentHelpActivity.class)
						.putExtra("guideid", guide.getGuideId() + "")
						.putExtra("countryInfoId", countryInfoId)
						.putExtra("continentId", continentId)
						.putExtra("country", countryname)
						.putExtra("flag", contry_flag));
			}
		});
		return convertView;
	}

	/**
	 * Posts the session id and guide id. On status "0", is_friend becomes 1, so the next bind
	 * shows the followed icon. After any parsed reply the list is refreshed and the server's msg
	 * is toasted. A request failure or a JSON parse error does neither.
	 */
	private void Gz(String guideId, final Guide guide) {
		String sessionId = Util.getSharedPref(mContext, "sessionId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("guideId", guideId);
		Util.postRequest(params, "/userPayAttentionToGuide.do", new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if (json.optString("status").equals("0")) {
						guide.setIs_friend(1);
					}
					GuideListAdapter.this.notifyDataSetChanged();
					Util.getToast(mContext, json.optString("msg"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Caches a row's child views, which are filled in once when the row is first inflated.
	 */
	private class ViewHolder {
		ImageView iv_head, iv_gz, iv_tj;
		TextView name, time, rate, tv_finish, tv_start, tv_end, is_online;
		RatingBar ratingBar;
		LinearLayout checkta, ct;
		RelativeLayout root;
	}
}
