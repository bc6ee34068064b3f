/*
 * Shows five country shortcuts and a link to the full guide list. A shortcut plays an animation on
 * an image and, when it ends, opens GuideListActivity with that country's preset ids.
 */
package com.talsanex.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.talsanex.user.R;
import com.talsanex.user.activity.GuideListActivity;

/**
 * 旅行预约的另外一种界面
 */
public class AppointmentFragment2 extends Fragment implements View.OnClickListener {
	private View view;
	private ImageView imageView;
	private ScrollView scrollView;
	/**
	 * Kept as fields because the animation-end callback reads them after onClick returns.
	 */
	private String stateid,countryid;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_appoint2, container, false);

		initView();
		initData();
		return view;
	}

	private void initData() {
	
	}

	private void initView() {
		view.findViewById(R.id.hg).setOnClickListener(this);
		view.findViewById(R.id.az).setOnClickListener(this);
		view.findViewById(R.id.fg).setOnClickListener(this);
		view.findViewById(R.id.rb).setOnClickListener(this);
		view.findViewById(R.id.tg).setOnClickListener(this);
		imageView = (ImageView) view.findViewById(R.id.img);
		//  更多国家
		view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The more link sends empty countryid and continentId extras and the tag quanqiu,
				// with no animation.
				startActivity(new Intent(getActivity(),GuideListActivity.class).putExtra("countryid", "").putExtra("continentId", "").putExtra("tag", "quanqiu"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the five views registered in initView use this listener, so each click hits one
		// case and sets a country id, a continentId value and the matching image.
		switch (v.getId()) {
		case R.id.rb:
			stateid="1";
			countryid="32";
			imageView.setImageResource(R.mipmap.rb);
			break;
		case R.id.hg:
			imageView.setImageResource(R.mipmap.hg);
			countryid="31";
			stateid="1";
			break;
		case R.id.fg:
			countryid="39";
			stateid="2";
			imageView.setImageResource(R.mipmap.fg);
			break;
		case R.id.tg:
			countryid="37";
			stateid="1";
			imageView.setImageResource(R.mipmap.tg);
			break;
		case R.id.az:
			countryid="44";
			stateid="6";
			imageView.setImageResource(R.mipmap.az);
			break;
		}
		// The image is made visible for the animation and hidden again when it ends; only then is
		// the guide list opened with the ids from this click.
		imageView.setVisibility(View.VISIBLE);
		// 动画播完后再跳转到对应国家的导游列表
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.my_anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.setVisibility(View.GONE);
				// The stateid value travels under the continentId key, beside countryid.
				startActivity(new Intent(getActivity(),GuideListActivity.class).putExtra("countryid", countryid).putExtra("continentId", stateid));
			}
		});
		imageView.startAnimation(anim);
	}

}
