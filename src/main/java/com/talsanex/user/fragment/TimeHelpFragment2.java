/*
 * Shows a screen made of a list whose header holds a banner carousel, up to three featured
 * live-zone cards and a grid of the remaining zones, reloaded by pulling down. onCreateView reads
 * the session id, builds the views in initView and starts loading in initData. There, getBanner
 * and getList post to the server, and their callbacks fill banners, ll_fh and gridList. Banner
 * results go through the static handler: message 6 picks carousel or single image, createImg
 * builds pages and dots and posts message 2 to install the looping adapter, and message 0 advances
 * one page every 2000 ms while isRunning is set. A location client started in initData stores the
 * current country and city in shared preferences.
 */
package com.talsanex.user.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.activity.LoginActivity;
import com.talsanex.user.activity.PlayDetailtActivity;
import com.talsanex.user.adapter.GridAdapter3;
import com.talsanex.user.bean.Banner;
import com.talsanex.user.bean.Flower;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.xiala.PtrClassicFrameLayout;
import com.talsanex.user.view.xiala.PtrDefaultHandler;
import com.talsanex.user.view.xiala.PtrFrameLayout;
import com.talsanex.user.view.xiala.PtrHandler;
import com.talsanex.user.webview.MyWebActivity2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Taps on the single-banner image arrive through onClick, because initView registers the fragment
 * itself as that image's listener.
 */
public class TimeHelpFragment2 extends Fragment implements View.OnClickListener {

	/**
	 * Read from shared preferences in each onCreateView and sent as a body parameter with both
	 * server requests.
	 */
	private String sessionId;
	private Context mContext;
	private ScrollView scrollView;
	private View view;
	private GridView gridView;
	private ViewPager viewPager;
	private LinearLayout pointGroup;
	private ArrayList<ImageView> imageList;
	/**
	 * Index of the dot in pointGroup that is currently enabled; createImg resets it to 0 and
	 * onPageSelected moves it.
	 */
	protected int lastPosition;
	/**
	 * Static, so each run of initView replaces it; messages 0, 2 and 6 drive the carousel as
	 * handled there.
	 */
	public static Handler handler;
	private WebView webView;
	private EdgeEffectCompat leftEdge;
	private EdgeEffectCompat rightEdge;
	private String cachePath;
	private static final String APP_CACAHE_DIRNAME = "/webcache";// webview缓存目录
	/**
	 * Banners from the last successful response; getBanner empties it before each request and the
	 * callback replaces the whole list, so it can be empty while a reload is in flight.
	 */
	private List<Banner> banners;
	private ImageView viewpager_img;
	private ListView listView;
	private LinearLayout ll_fh;
	private List<Flower> flowerList;
	/**
	 * Every live zone after the first three; it backs the grid adapter and the grid's click
	 * lookup.
	 */
	private List<Flower> gridList;
	/**
	 * Pull-to-refresh container; getList's callbacks end each refresh.
	 */
	private PtrClassicFrameLayout mPtrFrame;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	// 定位客户端
    public AMapLocationClient mLocationClient = null;
    // 定位监听
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        // An error code of 0 is the success case, and only then are country and city written to
        // shared preferences; failures are only logged.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (null != amapLocation) {
                if (amapLocation.getErrorCode() == 0) {
                    // 定位方式(GPS定位,通过缓存获取的定位,WiFi定位结果,基站定位结果)
                    amapLocation.getLocationType();
                    // 国家
                    locationCountry = amapLocation.getCountry();
                    // 城市
                    String loc_city =amapLocation.getCity();
                    // 保存用户当前城市
                    Util.putSharedPref(getActivity(), "location_country", locationCountry);
                    Util.putSharedPref(getActivity(), "location_city", loc_city);
                } else {
                    // 定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };
    // 定位参数设置
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Holds a default until the first successful fix overwrites it.
     */
    private String locationCountry = "中国";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_timehelp2, container, false);

		// The lists exist before initView and initData run, so the handler and request callbacks
		// they set up find them non-null.
		banners = new ArrayList<Banner>();
		imageList = new ArrayList<ImageView>();
		flowerList = new ArrayList<Flower>();
		gridList = new ArrayList<Flower>();

		sessionId = Util.getSharedPref(getActivity(), "sessionId");

		initView();
		initData();
		return view;
	}

	private void initView() {
		
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					// Message 0 moves one page forward and schedules itself again after 2000 ms
					// while isRunning is true.
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					if (isRunning) {
						handler.sendEmptyMessageDelayed(0, 2000);
					}
					break;
				case 2:
					// Message 2 starts the pager mid-range at a multiple of the banner count, so
					// the start page maps to banner 0 and the user can swipe both ways. With 4
					// banners, Integer.MAX_VALUE / 2 is 1073741823, its remainder by 4 is 3, and
					// the start page is 1073741820, and 1073741820 % 4 is 0. With zero or one
					// banner the start stays at page 0.
					int value = 0;
					if (banners != null && banners.size() > 1) {
						value = Integer.MAX_VALUE / 2;
						int y = value % banners.size();// 余数
						value -= y;// 减掉得到可以对取模的最大值值
					}
					// A new adapter makes the pager request its pages again from the rebuilt
					// imageList.
					viewPager.setAdapter(new MyPagerAdapter());
					viewPager.setCurrentItem(value);
					break;
				case 6:
					// Message 6 follows a parsed banner response: more than one banner runs the
					// carousel, exactly one shows a still image, none only stops auto-scrolling.
					if (banners.size() > 1) {
						viewPager.setVisibility(View.VISIBLE);
						viewpager_img.setVisibility(View.GONE);
						createImg();
						isRunning = true;
						handler.sendEmptyMessageDelayed(0, 2000);
					} else if (banners.size() == 1) {
						viewPager.setVisibility(View.GONE);
						viewpager_img.setVisibility(View.VISIBLE);
						// Picture paths from the server are relative and are joined to the
						// server's base address.
						MyApplication.bitmapUtils.display(viewpager_img, "http://www.appserver.example" + banners.get(0).ad_picture_url);
						handler.removeMessages(0);
					} else {
						handler.removeMessages(0);
					}
					break;
				default:
					break;
				}
			};
		};
		
		listView = (ListView) view.findViewById(R.id.list);
		
		View view_viewpager = LayoutInflater.from(getActivity()).inflate(R.layout.activity_head_time, listView, false);
		// The header is added before setAdapter, the order older ListView versions require; with a
		// null adapter the header is the list's only content.
		listView.addHeaderView(view_viewpager, null, true);
		listView.setAdapter(null);
		
		viewPager = (ViewPager) view_viewpager.findViewById(R.id.viewpager);
		pointGroup = (LinearLayout) view_viewpager.findViewById(R.id.point_group);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// viewpager发生滚动的时候调用
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// viewpager页面被选中的时候调用
			@Override
			public void onPageSelected(int position) {
				// Maps the virtual page back to a banner index. lastPosition starts at 0 to match
				// the dot that createImg enables first. While a reload has no banners yet there is
				// nothing to map to, and the dots stay as they are.
				if (banners.isEmpty()) {
					return;
				}
				position = position % banners.size();
				pointGroup.getChildAt(position).setEnabled(true);
				pointGroup.getChildAt(lastPosition).setEnabled(false);
				lastPosition = position;
			}

			// viewpager滚动状态发生改变的时候调用
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		ll_fh = (LinearLayout) view_viewpager.findViewById(R.id.ll_fh);
		
		gridView = (GridView) view_viewpager.findViewById(R.id.mygrid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes gridList directly, matching the GridAdapter3 built from the
				// same list in getList.
				Flower flower = gridList.get(position);
				startActivity(new Intent(getActivity(), PlayDetailtActivity.class)
						.putExtra("lid", flower.liveZoneId));
			}

		});
		gridView.setFocusable(false);

		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_grid_view_frame);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Stops auto-scroll and drops the old dots before reloading, since message 6 and
				// createImg add a fresh set; getList's callbacks close the refresh.
				handler.removeMessages(0);
				pointGroup.removeAllViews();
				getBanner();
				getList();
			}
		});

		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {

			}
		}, 1500);
		
		// Shown in place of the pager when exactly one banner arrives.
		viewpager_img = (ImageView) view_viewpager.findViewById(R.id.viewpager_img);
		viewpager_img.setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the pending auto-scroll step so the static handler stops posting to a destroyed
		// view, and ends the location client made with the view, so no fix reaches it either.
		handler.removeMessages(0);
		mLocationClient.onDestroy();
	}

	/**
	 * Set when a multi-banner result starts the carousel; message 0 reschedules itself only while
	 * it is true.
	 */
	private boolean isRunning = false;

	/**
	 * Builds one full-size page image and one dot per banner in the same order, so page i modulo
	 * the count and dot i stand for the same banner.
	 */
	private void createImg() {
		// A reload starts the pages and dots afresh, with the first dot enabled.
		imageList.clear();
		lastPosition = 0;
		int length = 0;
		if (banners.size() > 0) {
			length = banners.size();
		}
		for (int i = 0; i < length; i++) {
			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			if (banners.size() > 0) {
				MyApplication.bitmapUtils.display(image, "http://www.appserver.example" + banners.get(i).ad_picture_url);
				
					// The link is captured per page; a banner without a link gives a page that
					// ignores taps.
					final String url = banners.get(i).ad_http_url;
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (url != null) {
								Intent intent = new Intent(getActivity(), MyWebActivity2.class);
								intent.putExtra("address", url);
								intent.putExtra("tag", "banner");
								getActivity().startActivity(intent);
							}
						}
					});
			}
			imageList.add(image);
			ImageView point = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 8;
			point.setLayoutParams(params);
			point.setBackgroundResource(R.drawable.point_bg1);
			// Only the first dot starts enabled, matching lastPosition 0 and the start page that
			// message 2 chooses.
			if (i == 0) {
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}
			pointGroup.addView(point);
			// Posted inside the loop, so message 2 is queued once per banner, and each one sets a
			// new adapter and start page.
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewpager_img:
			// This image is visible only in the single-banner case, so index 0 is the one banner;
			// while a reload has no banners yet, the tap does nothing.
			String img_url = banners.isEmpty() ? null : banners.get(0).ad_http_url;
			if (img_url != null) {
				Intent intent = new Intent(getActivity(), MyWebActivity2.class);
				intent.putExtra("address", img_url);
				intent.putExtra("tag", "banner");
				getActivity().startActivity(intent);
			}
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * 填充PagerAdapter,无限循环播放
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// An effectively endless page count; instantiateItem folds each position onto
			// imageList with modulo.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adding an image that is already attached throws; the catch absorbs that so the same
			// view is still returned for isViewFromObject to match.
			try {
				if (imageList != null) {
					container.addView(imageList.get(position % imageList
							.size()));
				}
			} catch (Exception e) {
			}

			return imageList.get(position % imageList.size());
		}
	}
	
	//加载轮播
		public void getBanner() {
			// Cleared before the request, so the page listener and onClick see no stale banners
			// and rely on their empty checks until the response refills it.
			banners.clear();
			RequestParams params = new RequestParams();
			params.addBodyParameter("sessionId", sessionId);
			params.addBodyParameter("adType", "6");
			Util.postRequest(params, "/getAdByAdType.do", new RequestCallBack<String>() {

				public void onSuccess(ResponseInfo<String> responseInfo) {
					// An answer that comes after the screen has closed changes nothing.
					if (getActivity() == null) {
						return;
					}
					try {
						JSONObject data = new JSONObject(responseInfo.result);
						// Status "0" is parsed as a JSON array of Banner and handed to message 6;
						// status "14" exits the app and opens the login screen; any other status
						// leaves banners empty.
						if ("0".equals(data.optString("status"))) {
							String bannerData = data.optString("data");
							banners = JSON.parseArray(bannerData, Banner.class);							
							handler.sendEmptyMessage(6);
						}else if ("14".equals(data.optString("status"))) {
							MyApplication.getInstance().exit();
							startActivity(new Intent(getActivity(), LoginActivity.class));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
				} 
			});
		}
		
		/**
		 * Starts both loads, then a battery-saving location client with address lookup and a 10000
		 * ms interval whose fixes reach mLocationListener; onDestroyView calls onDestroy on this
		 * client, so it must be created here first.
		 */
		private void initData(){
			getBanner();
			getList();
			
			/**
			 * 定位
			 */
			//初始化定位
	        mLocationClient = new AMapLocationClient(getActivity());
	        //设置定位回调监听
	        mLocationClient.setLocationListener(mLocationListener);
	        //初始化定位参数
	        mLocationOption = new AMapLocationClientOption();
	        //设置定位模式为低功耗模式
	        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
	        //设置是否返回地址信息
	        mLocationOption.setNeedAddress(true);
	        //设置是否开启wifi扫描
	        mLocationOption.setWifiActiveScan(true);
	        //设置是否允许模拟位置
	        mLocationOption.setMockEnable(false);
	        //设置定位间隔,单位毫秒
	        mLocationOption.setInterval(10000);
	        //设置定位参数
	        mLocationClient.setLocationOption(mLocationOption);
	        mLocationClient.startLocation();
		}
		
		//加载直播专区列表
		private void getList() {
			// Splits the live-zone list: entries 0 to 2 become cards in ll_fh and the rest fill
			// gridList. For example 5 entries give three cards and a grid of 2, while 3 or fewer
			// hide the grid.
			RequestParams params = new RequestParams();
			params.addBodyParameter("sessionId", sessionId);
			Util.postRequest(params, "/getLiveZoneForFlowerList.do", new RequestCallBack<String>() {
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// An answer that comes after the screen has closed changes nothing.
					if (getActivity() == null) {
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if ("0".equals(jsonObject.optString("status"))) {
							String string = jsonObject.optString("data");
							flowerList = JSON.parseArray(string, Flower.class);
							
							// Old cards and grid entries are cleared before refilling, so a
							// refresh does not duplicate them.
							ll_fh.removeAllViews();
							gridList.clear();
							
							for (int i = 0; i < flowerList.size(); i++) {
								final Flower flower = flowerList.get(i);
								if (i < 3) {
									LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_yhj, ll_fh, false);
									LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT); 
									// The first two cards get a 15 dp right gap, converted to
									// pixels; the third keeps the params it was inflated with.
									if (i != 2) {
										layoutParams.setMargins(0, 0, Util.dip2px(getActivity(), 15), 0);
										layout.setLayoutParams(layoutParams);
									}
									ImageView iv_icon = (ImageView) layout.findViewById(R.id.icon);
									TextView tv_title = (TextView) layout.findViewById(R.id.title);
									TextView tv_intro = (TextView) layout.findViewById(R.id.intro);
									ImageView imageView = (ImageView) layout.findViewById(R.id.img);
									MyApplication.bitmapUtils.display(iv_icon, "http://www.appserver.example" + flower.iconUrl);
									MyApplication.bitmapUtils.display(imageView, "http://www.appserver.example" + flower.liveZoneImg);
									tv_title.setText(flower.title);
									tv_intro.setText(flower.intro);
									layout.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Card taps open the same detail screen as grid taps,
											// passing the zone's liveZoneId as "lid".
											startActivity(new Intent(getActivity(), PlayDetailtActivity.class)
											.putExtra("lid", flower.liveZoneId));
										}
									});
									ll_fh.addView(layout);
								} else {
									gridList.add(flower);
								}
							}
							if (flowerList.size() > 3) {
								gridView.setVisibility(View.VISIBLE);
								gridView.setAdapter(new GridAdapter3(gridList));
							}else {
								gridView.setVisibility(View.GONE);
							}
						}else if ("14".equals(jsonObject.optString("status"))) {
							MyApplication.getInstance().exit();
							startActivity(new Intent(getActivity(), LoginActivity.class));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Ends the refresh animation whatever the status or parse outcome; onFailure
					// does the same for a failed request.
					mPtrFrame.refreshComplete();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mPtrFrame.refreshComplete();
				}
			});
		}
	
}
