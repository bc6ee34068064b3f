/*
 * Hosts two child fragments in one container and switches between them with a two-button radio
 * group; both stay attached and are only hidden or shown. On first creation one transaction adds
 * both, tagged "0" and "1", with the first shown and the second hidden. A recreated fragment looks
 * them up by those tags. The radio listener maps the checked button to an index into fragments,
 * recolours the buttons, and hides the current child before showing the chosen one.
 */
package com.talsanex.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talsanex.user.R;

public class ShareFragment extends Fragment implements View.OnClickListener{
	private Context mContext;
	private View view;
	private RadioButton rb_bbq,rb_log;
	/**
	 * Index in fragments of the visible child; it starts at 0, matching the child the first
	 * transaction shows.
	 */
	private int currentTabIndex;
	/**
	 * Index chosen by the latest check change. A checkedId that matches neither case keeps the
	 * previous value, so no switch happens.
	 */
	private int index;
	private Fragment[] fragments;
	private BiBiFragment biBiFragment;
	private LogFragment logFragment;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_share, container, false);
		// A recreated fragment (e.g. after a rotation) gets both children back from its child
		// manager, so it takes those by their tags instead of making new ones.
		biBiFragment = savedInstanceState == null ? new BiBiFragment() : (BiBiFragment) getChildFragmentManager().findFragmentByTag("0");
		logFragment = savedInstanceState == null ? new LogFragment() : (LogFragment) getChildFragmentManager().findFragmentByTag("1");
		// Array order must match the tags "0" and "1" and the indexes the radio listener sets.
		fragments = new Fragment[]{biBiFragment,logFragment};
		// Runs only on first creation. On recreation the child manager already holds both, so
		// adding them again would create duplicates.
		if (savedInstanceState == null)
		getChildFragmentManager().beginTransaction()
		.add(R.id.fragment_share, biBiFragment, "0").show(biBiFragment).add(R.id.fragment_share, logFragment, "1").hide(logFragment).commit();
		initView();
		initData();
		return view;
	}
	private void initData() {
	}

	private void initView() {
		RadioGroup rg_share = (RadioGroup) view.findViewById(R.id.rg_share);
		rb_bbq = (RadioButton) view.findViewById(R.id.bbq);
		rb_log = (RadioButton) view.findViewById(R.id.rz);
		rg_share.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.bbq:
					index = 0;
					rb_bbq.setTextColor(0xFF1AA0E5);
					rb_log.setTextColor(0xFF737373);
					break;
				case R.id.rz:
					index = 1;
					rb_log.setTextColor(0xFF1AA0E5);
					rb_bbq.setTextColor(0xFF737373);
					break;
				default:
					break;
				}
				// Re-checking the visible tab starts no transaction.
				if (currentTabIndex != index) {
					FragmentTransaction trx = getChildFragmentManager()
							.beginTransaction();
					trx.hide(fragments[currentTabIndex]);
					// A child not yet in the manager is added before it is shown.
					if (!fragments[index].isAdded()) {
						trx.add(R.id.fragment_share, fragments[index]);
					}
					trx.show(fragments[index]).commit();
				} 
				currentTabIndex = index;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
