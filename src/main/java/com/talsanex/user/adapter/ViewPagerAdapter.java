/*
 * Splits a commodity list into pages of eight for a FragmentPagerAdapter, with one GridFragment
 * per page. getCount rounds the page count up and never returns less than one. getItem gives each
 * page the whole list plus its own index.
 */
package com.talsanex.user.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talsanex.user.bean.Commodity;
import com.talsanex.user.fragment.GridFragment;

import java.io.Serializable;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

	private List<Commodity> commodityList;
	public ViewPagerAdapter(FragmentManager fm){
		super(fm);
	}
	public ViewPagerAdapter(FragmentManager fm,List<Commodity> commodityList){		
		super(fm);
		this.commodityList = commodityList;
		
	}
	@Override
	public Fragment getItem(int i) {
        // Every page receives the full list, also under "list", with its page index under "tag".
        GridFragment fragment = new GridFragment(commodityList);  
        Bundle args = new Bundle();     
        args.putInt("tag",i);      
        // The cast needs the list to be Serializable, as ArrayList is. Any other list type makes
        // it throw ClassCastException.
        args.putSerializable("list", (Serializable) commodityList);
        fragment.setArguments(args);       
        return fragment; 
	}

	@Override
	public int getCount() {
       // Pages of eight, rounded up, with at least one page: 0 or 7 items give 1 page, 16 give 2,
       // and 20 give 3.
       if(commodityList.size() < 8){
    	   return 1;
       }else if(commodityList.size() % 8 == 0){
    	   return commodityList.size() / 8;
       }else{
    	   return commodityList.size() / 8 + 1;
       }
	}
}
