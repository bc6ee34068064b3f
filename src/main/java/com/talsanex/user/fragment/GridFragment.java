/*
 * Shows one page of up to eight commodity thumbnails in a grid and opens a detail dialog for the
 * tapped commodity. The page index and the full commodity list are read from the fragment's
 * arguments when the view is built. The picture URLs of that page's slice fill the adapter's list,
 * and a tap adds the page offset back to find the commodity in the full list.
 */
package com.talsanex.user.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talsanex.user.R;
import com.talsanex.user.adapter.GridImgAdapter;
import com.talsanex.user.bean.Commodity;
import com.talsanex.user.view.CustomAlertDialog3;

import java.util.ArrayList;
import java.util.List;

public class GridFragment extends Fragment{
	private List<String>list=new ArrayList<>();
	private int tag;
	private int leng;
	private List<Commodity>commodityList;
	 CustomAlertDialog3 customAlertDialog3;
	 @SuppressLint("ValidFragment")
	public GridFragment(List<Commodity>commodityList) {
		super();
		 this.commodityList=commodityList;
		 // number of pages, 8 items per page
		 if (commodityList.size()%8==0) {
			 // For example, 16 items give 2 pages, while 17 items leave a remainder of 1 and give
			 // 17/8+1 = 3 pages.
			 leng=commodityList.size()/8;
		}else {
			 leng=commodityList.size()/8+1;
		}
		 list=new ArrayList<>();
	}
	 public GridFragment() {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	// Arguments must be set before the view is created. A missing "tag" means page 0. The list
	// comes from the arguments too, so a page the system re-creates (after a rotation) has it.
	tag=getArguments().getInt("tag", 0);
	commodityList=(List<Commodity>) getArguments().getSerializable("list");
		list.clear();
		// Page tag covers indices tag*8 to tag*8+7, so page 2 reads items 16 to 23. The bound
		// check below lets the last page be shorter.
		for (int i = tag*8; i < tag*8+8; i++) {
			if (i<commodityList.size()) {
				Commodity c=commodityList.get(i);
				if (c!=null) {
				list.add(c.small_picture);
				}
			}
		}
		View view = inflater.inflate(R.layout.fragment_grid, container, false);
		 GridView gridView=(GridView) view.findViewById(R.id.grid_img);
		 gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				 // Turns the position within this page into an index in the full list: position 3
				 // on page 2 is item 19.
				 position=tag*8+position;
				 Commodity commodity=commodityList.get(position);
				 customAlertDialog3=new CustomAlertDialog3(getActivity(), commodity);
				 customAlertDialog3.show();
			}
		});
		 GridImgAdapter gridImgAdapter=new GridImgAdapter(list,getActivity());
		 gridView.setAdapter(gridImgAdapter);
		return view;
	}
}
