/*
 * Builds the form for a help order: the user picks a country, quantity, reservation time, delivery
 * address and shipping type, adds up to three product photos or takes a commodity's images, and
 * posts it all to the order endpoint. onCreate reads the session and intent extras, wires the
 * views in initView, and then initData loads the commodity pager and the saved address. Photos go
 * from camera or gallery to crop to upload, and the upload callback posts the slot number to the
 * static handler, which shows the image. A receiver registered in onCreate and removed in
 * onDestroy fetches an order with payStatus 3 and shows it in a non-cancelable dialog.
 */
package com.talsanex.user.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MainActivity;
import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.activity.my.FullImgActivity;
import com.talsanex.user.activity.my.InforCenterActivity;
import com.talsanex.user.adapter.ViewPagerAdapter;
import com.talsanex.user.bean.Commodity;
import com.talsanex.user.bean.Order;
import com.talsanex.user.pickerview.OptionsPickerView;
import com.talsanex.user.pickerview.TimePickerView;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.CustomAlertDialog3;
import com.talsanex.user.view.CustomAlertDialog4;
import com.talsanex.user.view.GifView;
import com.talsanex.user.view.alertview.AlertView;
import com.talsanex.user.view.alertview.OnItemClickListener;
import com.talsanex.user.webview.MyWebActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for most of its views through onClick, switched on view id; the quantity label
 * and the pager use their own listeners.
 */
public class AppointmentHelpActivity extends FragmentActivity implements View.OnClickListener{
	
	 /**
	  * Request codes for the photo chain; onActivityResult also uses the literals 5 and 6 for the
	  * country and address pickers, so these must stay distinct from them.
	  */
	 private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	 private static final int PHOTO_REQUEST_GALLERY = 2;
	 private static final int PHOTO_REQUEST_CUT = 3;
	 private TextView tv_address,tv_phone,tv_consignee,tv_notice;
	 private String address,phone,consignee;
	 /**
	  * province, city, area and address are joined into the address line; addressid goes into the
	  * order, and a null addressid blocks the order tap; flag is an image path that initView
	  * appends to the image host.
	  */
	 private String province,city,area,addressid,flag;
	private RadioButton rb_line,rb_topay;
	/**
	 * Index of the indicator point that is currently enabled; onPageSelected disables it and then
	 * moves it to the new page.
	 */
	protected int lastPosition;
	/**
	 * Uploaded image paths joined with commas, rebuilt from slotUrls after each upload, e.g.
	 * "a.png,b.png,".
	 */
	private StringBuffer sb;
	/**
	 * Uploaded path for image slot 1 to 3, stored at index position-1; an entry stays null until
	 * that slot's upload succeeds.
	 */
	private String[] slotUrls = new String[3];
	private String imageName,sessionId,commodityImgList,reserveTime,countryName;
	private EditText edt_unit,edt_commodityName,edt_tip,edt_orderMessage;
	private RadioGroup rg_yf;
	/**
	 * Quantity, starting at 1; the minus button stops at 1, while plus and the picker keep to
	 * maxPurchaseNumber when it is positive. The order sends tv_num's text rather than this field.
	 */
	int num=1;
	private GifView gif1;
	/**
	 * continentId falls back to "0" when the intent gives null or empty; a countryInfoId of "0" or
	 * empty means no country is chosen yet.
	 */
	private String guideid,countryInfoId,continentId="0";
	private ImageView tv_img1,tv_img2,tv_img3,iv_price,iv_country;
	private LinearLayout sl;
	private TextView tv_line,tv_topay,tv_price,tv_country_name;
	private TextView tv_jia,tv_jian,tv_num,tv_msg,tv_reserveTime;
	private OptionsPickerView<String> pvOptions;
	private ArrayList<String> options2Items_01;
	/**
	 * Last uploaded path; the handler reads it to show the image, so it has to be set before the
	 * slot message is sent.
	 */
	private String url;
	private BitmapUtils bitmapUtils;
	/**
	 * Public and static, so it can be reached without an activity reference; each onCreate
	 * replaces it with one tied to the newest instance.
	 */
	public static Handler handler;
	/**
	 * Action that makes MyMessageReceiver call getOrder.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	private Commodity commodity; 
	/**
	 * Stays 0 until setData loads a commodity.
	 */
	private int maxPurchaseNumber=0;
	private TimePickerView pvTime;
	private List<Commodity> commodityList;
	private ViewPagerAdapter adapter;
	private ViewPager viewPager;
	private LinearLayout pointGroup;
	private MyMessageReceiver mMessageReceiver;
	/**
	 * Visibility toggle for the sl panel: while true, the next iv_price tap shows the panel.
	 */
	private boolean show = true;
	private AlertView mAlertView;
	/**
	 * Sent with the order; stays "0" unless a handler message 4 supplies a commodity.
	 */
	private String commodityId = "0";
	private CustomAlertDialog4 customAlertDialog4;
	/**
	 * Slot 1 to 3 set by the last image tap; the upload callback uses it both to index slotUrls
	 * and as the handler message code, so it must still hold the slot that started the upload.
	 */
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointmenthelp2);		
		bitmapUtils = MyApplication.getInstance().bitmapUtils;
		// Codes 1 to 3 show the latest uploaded url in the matching image view; code 4 carries a
		// Commodity in obj and fills the form from it.
		handler = new Handler(){

			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					bitmapUtils.display(tv_img1, "http://www.shopserver.example"+url);											
					break;
				case 2:
					bitmapUtils.display(tv_img2, "http://www.shopserver.example"+url);			
					break;
				case 3:
					bitmapUtils.display(tv_img3, "http://www.shopserver.example"+url);				
					break;
				case 4:
					tv_notice.setVisibility(View.VISIBLE);
					Commodity commodity = (Commodity) msg.obj;
					// Kept so that createOrder sends this commodity's id.
					commodityId= commodity.id;
					setData(commodity);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
			
		};
		// Paired with unregisterReceiver in onDestroy.
		registerMessageReceiver();
		commodityList = new ArrayList<Commodity>();
		sessionId = Util.getSharedPref(this, "sessionId");
		addressid = Util.getSharedPref(this, "addressid");
		Intent intent = getIntent();
		guideid = intent.getStringExtra("guideid");
		countryInfoId = intent.getStringExtra("countryInfoId");
		continentId = intent.getStringExtra("continentId");
		flag = intent.getStringExtra("flag");
		String from = intent.getStringExtra("from");
		// Opened with from=bbq, the activity fetches the commodity named by the commodityId extra
		// and shows it in a dialog.
		if("bbq".equals(from)){
			getCommondity(this,intent.getStringExtra("commodityId"));
		}
		if(continentId==null||continentId.equals("")){
			continentId="0";
		}
		countryName = intent.getStringExtra("country");
		// initView must run before initData, because getImg's callback uses viewPager and
		// pointGroup and initData writes to the address views.
		initView();
		initData();
		// Upload callbacks and the order tap read this buffer.
		sb = new StringBuffer();
		pvOptions = new OptionsPickerView<String>(this);

		options2Items_01 = new ArrayList<String>();
		// Quantity choices "1" to "30"; picker index i maps to the value i+1, e.g. index 4 gives
		// "5".
		for (int i = 1; i <= 30; i++) {
			options2Items_01.add(""+i);
		}
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				//返回的分别是三个级别的选中位置
				String tx = options2Items_01.get(options1);
				// The picked quantity becomes the count that + and - step from, within the cap.
				num = Integer.parseInt(tx);
				// E.g. picking 30 with a cap of 10 shows 10.
				if(maxPurchaseNumber>0&&num>maxPurchaseNumber){
					num = maxPurchaseNumber;
				}
				tv_num.setText(num+"");
			}
		});
		// Shows the unread badge when the server's data is a positive integer and hides it at zero
		// or below; a non-numeric value is caught and leaves the badge unchanged.
		Util.getUnreadMessageNum(this, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String unNumber = jsonObject.optString("data");
					int number = Integer.parseInt(unNumber);
					if(number>0){
						tv_msg.setVisibility(View.VISIBLE);
						tv_msg.setText(unNumber);
					}else{
						tv_msg.setVisibility(View.GONE);
					}
					
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
				
			}
		
		});
		getDh();
	}

	/**
	 * Opens FullImgActivity with tag 1 only on the first call: the "aa" preference is set to true
	 * after the launch, so later calls skip it.
	 */
	private void getDh() {
		boolean aa = Util.getSharedPrefBoolean(this, "aa");
		if(!aa){
			startActivity(new Intent(this,FullImgActivity.class)
			.putExtra("tag", "1"));
		aa=true;
			Util.putSharedPref(this, "aa", aa);
		}
		
	}
	
	public void registerMessageReceiver() {
		mMessageReceiver = new MyMessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The high priority places this receiver ahead of lower-priority receivers when the action
		// is sent as an ordered broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	
	class MyMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getOrder();
		}
	}
	
	/**
	 * Asks for the session's order with payStatus 3; any status other than "0" is taken to mean an
	 * order is present, and its data is parsed into an Order for the dialog.
	 */
	private void getOrder() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("payStatus", "3");
		Util.postRequest(params, "/getMainOrderByPaystatus.do", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String status = jsonObject.optString("status");
					if(!"0".equals(status)){
						String data = jsonObject.optString("data");
						Order order = JSON.parseObject(data, Order.class);
						customAlertDialog4 = new CustomAlertDialog4(AppointmentHelpActivity.this,order);
						// Back presses do not dismiss it.
						customAlertDialog4.setCancelable(false);
						customAlertDialog4.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the unread badge on return, handled the same way as in onCreate.
		Util.getUnreadMessageNum(this, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String unNumber = jsonObject.optString("data");
					int number = Integer.parseInt(unNumber);
					if(number>0){
						tv_msg.setVisibility(View.VISIBLE);
						tv_msg.setText(unNumber);
					}else{
						tv_msg.setVisibility(View.GONE);
					}
					
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
				
			}
		
		});
	}
/**
 * Fetches one commodity by id, using the session read from the given context; on status "0" it
 * stores it in the commodity field and shows it in CustomAlertDialog3. Parse errors are caught and
 * printed.
 */
public void getCommondity(final Context context,String commodityId){
		
		final String sessionId = Util.getSharedPref(context, "sessionId") ;
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId",sessionId);
		params.addBodyParameter("commodityId",commodityId);
		Util.postRequest(params, "/getCommodityByCommodityId.do", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json = new JSONObject(arg0.result);
					String status = json.optString("status");
					if("0".equals(status)){
						String data = json.optString("data");
						   commodity = JSON.parseObject(data, Commodity.class);
						CustomAlertDialog3 customAlertDialog3 = new CustomAlertDialog3(context,commodity);
						customAlertDialog3.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
			
	
		
	}


	/**
	 * Fills the form from a commodity: name, unit, price with an "(RMB)" suffix, country name,
	 * flag image, purchase cap, and the first three comma-separated images in the three slots. It
	 * also hides iv_price.
	 */
	private void setData(Commodity commodity) {
		edt_commodityName.setText(commodity.commodity_name);
		edt_unit.setText(commodity.unit);
		iv_price.setVisibility(View.GONE);
		tv_price.setText(commodity.price+"(RMB)");
		tv_country_name.setText(commodity.country_name);
		bitmapUtils.display(iv_country, "http://www.shopserver.example"+commodity.national_flag);
		// A non-positive maxPurchaseNumber means no cap on the + button or the picker.
		maxPurchaseNumber = Integer.parseInt(commodity.maxPurchaseNumber);
		// Once this is non-empty, the order uses these images in place of the uploaded ones.
		commodityImgList = commodity.imgList;
		String[] imgs = commodityImgList.split(",");
		bitmapUtils.display(tv_img1, "http://www.shopserver.example"+imgs[0]);
		bitmapUtils.display(tv_img2, "http://www.shopserver.example"+imgs[1]);
		bitmapUtils.display(tv_img3, "http://www.shopserver.example"+imgs[2]);
	
		
		
	}

	/**
	 * Starts the SKU pager load, fills the address block from shared preferences, and sets up the
	 * time picker.
	 */
	private void initData() {
		getImg();
		address = Util.getSharedPref(this, "address");
		province = Util.getSharedPref(this, "province");
		city = Util.getSharedPref(this, "city");
		area = Util.getSharedPref(this, "area");
		phone = Util.getSharedPref(this, "cphone");
		consignee = Util.getSharedPref(this, "consignee");
		// The parts are joined with no separator between them.
		tv_address.setText(province+city+area+address);
		tv_phone.setText(phone);
		tv_consignee.setText(consignee);
		//时间选择器
		pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
		//控制时间范围
		pvTime.setRange(1960,2080);
		pvTime.setTime(new Date());
		//设置选中时间的监听事件  
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// reserveTime stays null until a time is picked, and createOrder sends whatever it
				// holds.
				reserveTime = Util.formatDateTime(date);
				tv_reserveTime.setText(reserveTime);
			}
		});
	}

	/**
	 * Loads the SKU list for countryInfoId; on status "0" it replaces commodityList, sets a new
	 * pager adapter and adds the indicator points.
	 */
	private void getImg() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("countryInfoId",countryInfoId);
		Util.postRequest(params, "/getSKUList.do", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String msg = json.optString("msg");
					String status = json.optString("status");
					if("0".equals(status)){
						String arry = json.optString("data");
						commodityList = JSON.parseArray(arry, Commodity.class);						
						adapter = new ViewPagerAdapter(getSupportFragmentManager(), commodityList);
						viewPager.setAdapter(adapter);
						// Must come after the list is replaced, because createImg sizes the points
						// from commodityList.
						createImg(); 
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
		
	}
	
	
	private void initView() {
		findViewById(R.id.home).setOnClickListener(this);
		tv_msg = (TextView) findViewById(R.id.toshare); 
		sl = (LinearLayout) findViewById(R.id.sl);
		sl.setOnClickListener(this); 
		tv_img1 = (ImageView) findViewById(R.id.img1);
		tv_img2 = (ImageView) findViewById(R.id.img2);
		tv_img3 = (ImageView) findViewById(R.id.img3);
		tv_img1.setOnClickListener(this);
		tv_img2.setOnClickListener(this);
		tv_img3.setOnClickListener(this);
		tv_address = (TextView) findViewById(R.id.address);
		tv_phone = (TextView) findViewById(R.id.phone);
		tv_consignee = (TextView) findViewById(R.id.consignee);
		tv_notice = (TextView) findViewById(R.id.notice);
		View view = findViewById(R.id.rl_viewpager);
		View vvvv = findViewById(R.id.vvvv);
		// The pager block and the vvvv view show only when a country id other than null, "0" or
		// empty is given.
		if(countryInfoId==null||"0".equals(countryInfoId)||"".equals(countryInfoId)){
			view.setVisibility(View.GONE);
			vvvv.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
			vvvv.setVisibility(View.VISIBLE);
		}
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setCurrentItem(0);
		// Looked up inside the pager container rather than the whole layout.
		pointGroup = (LinearLayout) view.findViewById(R.id.point_group);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Moves the enabled state from lastPosition to the selected page, e.g. going from
				// page 0 to page 1 enables point 1 and disables point 0.
				pointGroup.getChildAt(position).setEnabled(true);
				pointGroup.getChildAt(lastPosition).setEnabled(false);
				lastPosition=position;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		tv_jia = (TextView) findViewById(R.id.jia);
		tv_jian = (TextView) findViewById(R.id.jian);
		tv_num = (TextView) findViewById(R.id.num);
		// Tapping the quantity opens the picker reset to its first entry, "1".
		tv_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				pvOptions.setPicker(options2Items_01);
				pvOptions.setCyclic(false, true, true);
				pvOptions.setSelectOptions(0);
				pvOptions.setTitle("");
				pvOptions.show();
				
			}
		});
		tv_line = (TextView) findViewById(R.id.tv_line);
		tv_topay = (TextView) findViewById(R.id.tv_topay);
		edt_unit = (EditText) findViewById(R.id.unit);
		edt_commodityName = (EditText) findViewById(R.id.commodityName);
		edt_tip = (EditText) findViewById(R.id.tip);
		rg_yf = (RadioGroup) findViewById(R.id.yf);
		rb_line = (RadioButton) findViewById(R.id.line);
		rb_topay = (RadioButton) findViewById(R.id.topay);
		edt_orderMessage = (EditText)findViewById(R.id.orderMessage);
		tv_jia.setOnClickListener(this);
		tv_jian.setOnClickListener(this);
		tv_line.setOnClickListener(this);
		tv_topay.setOnClickListener(this);
		gif1 = (GifView) findViewById(R.id.toorder);
		gif1.setOnClickListener(this);
		gif1.setMovieResource(R.mipmap.button);
		findViewById(R.id.selected_country).setOnClickListener(this);
		findViewById(R.id.add_address).setOnClickListener(this);
		tv_reserveTime = (TextView) findViewById(R.id.reserveTime);
		tv_price = (TextView) findViewById(R.id.price);
		iv_price = (ImageView) findViewById(R.id.iv_price);
		iv_price.setOnClickListener(this);
		iv_country = (ImageView) findViewById(R.id.iv_country);
		tv_country_name = (TextView) findViewById(R.id.country_name);
		// A given country id shows the flag image and the country name from the intent.
		if(countryInfoId!=null&&!"".equals(countryInfoId)){
			bitmapUtils.display(iv_country, "http://www.shopserver.example"+flag);
			tv_country_name.setText(countryName);
		}
		// An empty country name shows the default image and the "选择" label instead.
		if("".equals(countryName)){
			iv_country.setImageResource(R.drawable.shape_moren_img);
			tv_country_name.setText("选择");
			
		}
		tv_reserveTime.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Matches registerMessageReceiver in onCreate.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
		// Image taps record the slot 1 to 3 in position before opening the photo source sheet.
		switch (arg0.getId()) {
		case R.id.img1:
			position = 1;
			alertShow6(arg0);
			break;
		case R.id.img2:
			position = 2;
			alertShow6(arg0);
			break;
		case R.id.img3:
			position = 3;
			alertShow6(arg0);
			break;
		case R.id.selected_country:
			// The country can be picked only while none is set; the result comes back with request
			// code 5.
			if("".equals(countryInfoId)||"0".equals(countryInfoId)){
				startActivityForResult(new Intent(this, MyWebActivity.class)
				.putExtra("tag", "2"), 5);
			}
			break;
		case R.id.reserveTime:
			pvTime.show();
			break;
		case R.id.iv_price:
			if(show){
				sl.setVisibility(View.VISIBLE);
				show = false;
			}else{
				sl.setVisibility(View.GONE);
				show = true;
			}
			break;
		case R.id.jian:
			// E.g. 3 becomes 2; at 1 the tap does nothing.
			if(num!=1){
				num--;
				tv_num.setText(num+"");
			}
			break;
		case R.id.jia:
			// With a cap of 5 and num at 5, the tap returns with no change; with no cap it always
			// increments.
			if(maxPurchaseNumber>0){
				if(num<maxPurchaseNumber){
					num++;
					tv_num.setText(num+"");
				}else{
					return;
				}
			}else{
				num++;
				tv_num.setText(num+"");
			}
			break;
		case R.id.tv_line:
			rb_line.setChecked(true);
			break;
		case R.id.tv_topay:
			rb_topay.setChecked(true);
			break;
		case R.id.add_address:
			// The address picker result comes back with request code 6.
			startActivityForResult(new Intent(this, MyWebActivity.class)
			.putExtra("tag", "14"), 6);
			break;
		case R.id.toorder:
			// Collects the form values; unit falls back to "件" when empty, and expressType is 0
			// when the line radio is checked and 1 otherwise.
			String tip = edt_tip.getText().toString().trim();			
			// This local num shadows the field, so the label's text is what gets sent.
			String num = tv_num.getText().toString().trim();
			String unit = edt_unit.getText().toString().trim();
			if("".equals(unit)){
				unit = "件";
			}
			String commodityName = edt_commodityName.getText().toString().trim();
			String orderMessage = edt_orderMessage.getText().toString().trim();
			int expressType;
			if(rg_yf.getCheckedRadioButtonId()==R.id.line){
				expressType = 0;
			}else{
				expressType = 1;
			}
			// Without commodity images, the uploaded paths gathered in sb are used, as they stand
			// at this tap.
			String imgs = commodityImgList;
			if(imgs==null||"".equals(imgs)){
				imgs=sb.toString().trim();
			}
			if(imgs.length()>0){
				// Drops the trailing comma sb leaves: "a.png,b.png," becomes "a.png,b.png"; a
				// commodity's imgList has none.
				String commodityImgs = imgs.endsWith(",") ? imgs.substring(0, imgs.length()-1) : imgs;
				if(continentId==null){
					continentId="0";
				}
				// Checks run in order: country, then title, then address; the first one that fails
				// shows a toast and stops without ordering.
				if("".equals(countryInfoId)||"0".equals(countryInfoId)){
					Util.getToast(this, "请选择国家");
					return;
				} else if (TextUtils.isEmpty(commodityName)) {
					Util.getToast(this, "请填写需求标题");
					return;
				} else if (addressid == null) {
					Util.getToast(this, "请收货地址");
					return;
				} else {
					createOrder(num,commodityName,unit,tip,orderMessage,commodityImgs,expressType);
				} 
			}else{
				Util.getToast(this, "请上传产品图片");
				return;
			}
			
			break;
		case R.id.home:
			finish();
			startActivity(new Intent(this,MainActivity.class));
		default:
			break;
		}
		
	}

	
	/**
	 * Shows a non-cancelable progress dialog and posts the order with orderType 2, built from
	 * fields and arguments. On status "0" it opens MyWebActivity with tag 4 and finishes; on other
	 * statuses it toasts the server's msg.
	 */
	private void createOrder(String num, String commodityName, String unit, String tip, String orderMessage,String commodityImgs,int expressType) {
		Util.startProgressDialog(this, "正在生成订单，请稍后", false);
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId",sessionId);
		params.addBodyParameter("guideId", guideid);
		params.addBodyParameter("num", num);
		params.addBodyParameter("orderType", "2");
		params.addBodyParameter("commodityId", commodityId);
		params.addBodyParameter("commodityName", commodityName);
		params.addBodyParameter("unit", unit);
		params.addBodyParameter("tip", "0");
		params.addBodyParameter("orderMessage", orderMessage);
		params.addBodyParameter("addressid", addressid);
		params.addBodyParameter("expressType", expressType+"");
		params.addBodyParameter("continentId",continentId);
		params.addBodyParameter("countryinfoId", countryInfoId);
		params.addBodyParameter("commodityImgs",commodityImgs);
		params.addBodyParameter("reserveTime",reserveTime);
		Util.postRequest(params, "/generate_order.do", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String status = jsonObject.optString("status");
					if("0".equals(status)){
						startActivity(new Intent(AppointmentHelpActivity.this,MyWebActivity.class)
						.putExtra("tag","4"));
						AppointmentHelpActivity.this.finish();
					}else{
						String msg = jsonObject.optString("msg");
						Util.getToast(AppointmentHelpActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try, so the dialog closes even when the reply is not valid
				// JSON.
				Util.stopProgressDialog();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Util.stopProgressDialog();
				Util.getToast(AppointmentHelpActivity.this, "请求失败");
				
			}
		});
		
	}
	
	/**
	 * Action sheet offering camera or gallery; both choices set a new timestamp imageName, which
	 * names the crop output and later the uploaded file.
	 */
	public void alertShow6(View v){
		
		mAlertView = new AlertView("上传图片", null, "取消", null,
				new String[]{"拍照", "相册"},
				this, AlertView.Style.ActionSheet, new OnItemClickListener(){
			@Override
			public void onItemClick(Object o, int position) {
				switch (position) {
				case 0:
					imageName = getNowTime()+ ".png";
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes straight into that file, which onActivityResult then sends
					// to crop.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/sdcard/fanxin/",imageName)));
					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
					break;
				case 1:
					imageName = getNowTime()+ ".png";
					Intent intent1 = new Intent(Intent.ACTION_PICK, null);
					intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent1, PHOTO_REQUEST_GALLERY);
					break;
				default:
					break;
				}
			}
		});
		mAlertView.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled step ends the photo chain with nothing
		// uploaded.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:				
				// Crops to 480 by 480 and writes back over the same file.
				startPhotoZoom(Uri.fromFile(new File("/sdcard/fanxin/", imageName)),480);
				break;
			case PHOTO_REQUEST_GALLERY:
				if (data != null)
					startPhotoZoom(data.getData(),480);
				break;
			case PHOTO_REQUEST_CUT:
				// The cropped file under imageName is what gets uploaded.
				updateAvatarInServer(imageName);
				break;
			case 5:
				// Setting countryInfoId here also locks the country picker and passes the order's
				// country check.
				countryInfoId = data.getStringExtra("id");
				countryName = data.getStringExtra("name");
				String img = data.getStringExtra("imgurl");
				tv_country_name.setText(countryName);
				bitmapUtils.display(iv_country, "http://www.shopserver.example"+img);
				break;
			case 6:
				phone = data.getStringExtra("phone");
				consignee = data.getStringExtra("consignee");
				province = data.getStringExtra("province");
				city = data.getStringExtra("city");
				area = data.getStringExtra("area");
				addressid = data.getStringExtra("id");
				address = data.getStringExtra("address");
				tv_address.setText(province+city+area+address);
				tv_phone.setText(phone);
				tv_consignee.setText(consignee);
				break;
			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Asks the system crop activity for a square size by size PNG, written to the imageName file
	 * instead of being returned in the intent; the result comes back as PHOTO_REQUEST_CUT.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/sdcard/fanxin/",imageName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	/**
	 * Uploads the cropped file only when it exists; a missing file does nothing and shows no
	 * toast.
	 */
	private void updateAvatarInServer(String avatarName) {
		RequestParams params = new RequestParams();
		File file=new File("/sdcard/fanxin/",avatarName);
		if (file.exists()) {
			params.addBodyParameter("imgName", new File("/sdcard/fanxin/",imageName));
			params.addBodyParameter("fileName", "commodityPhoto");
			Util.startProgressDialog(this, "正在上传", false);
			Util.postRequest(params, "/uploadProductPicture.do", new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try {
						JSONObject json = new JSONObject(arg0.result);
						String msg = json.optString("msg");
						// The server's msg is shown on every reply, success or not.
						Util.getToast(AppointmentHelpActivity.this, msg);
						String status = json.optString("status");
						if("0".equals(status)){
							url = json.optString("data");
							// Each slot's uploaded path is added with a trailing comma, which the
							// order step strips from the end; a new upload replaces its slot's old one.
							slotUrls[position-1] = url;
							sb.setLength(0);
							for (String u : slotUrls) {
								if (u != null) {
									sb.append(u+",");
								}
							}
							// position tells the handler which image view to update.
							handler.sendEmptyMessage(position);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after the try, so the dialog closes even on a parse error.
					Util.stopProgressDialog();
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Util.getToast(AppointmentHelpActivity.this, "上传图片失败");
					Util.stopProgressDialog();
				}
			});
			
		}
	}
	
	/**
	 * Opens InforCenterActivity.
	 */
	public void toCenter(View view){
		
		startActivity((new Intent(AppointmentHelpActivity.this,InforCenterActivity.class)));
		
	}
	
	// One indicator point per page of eight commodities
	private void createImg()  
	{  
	    // Pages of eight items each: e.g. 5 items give 1 point, 16 give 2 and 17 give 3; an empty
	    // list still gives 1.
	    int len = commodityList.size()<8?1:commodityList.size()%8 == 0 ? commodityList.size() /8: (commodityList.size() /8)+1;
	    for (int i = 0; i < len; i++){  
	        ImageView imageView = new ImageView(this);  
	        imageView.setScaleType(ImageView.ScaleType.FIT_XY);  
	        ImageView pointView = new ImageView(this);  
	        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
	        pointView.setLayoutParams(layoutParams2);  
	        layoutParams2.rightMargin = 10;  
	        pointView.setBackgroundResource(R.drawable.point_bg);            
	        // Only the first point starts enabled, which matches lastPosition starting at 0.
	        if (i == 0)  {  
	            pointView.setEnabled(true);   
	        }else{    
	            pointView.setEnabled(false);  
	    }  
	    pointGroup.addView(pointView); 
	}
	 
}
	
	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {			
		Date date = new Date(System.currentTimeMillis());
		// Digits only, so the result works as a file name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		return dateFormat.format(date);
	}
	
	public void back(View view){
		finish();
	
	}
	
	public void toHome(View view){
		// Calls the application's exit before opening MainActivity.
		MyApplication.getInstance().exit();
		startActivity(new Intent(AppointmentHelpActivity.this,MainActivity.class));
	}
	
	/**
	 * Holder that binds the single TextView with id text from its item view.
	 */
	public class MyHolder extends RecyclerView.ViewHolder {
		public TextView tv=null;

		public MyHolder(View itemView) {
			super(itemView);
			tv = (TextView) itemView.findViewById(R.id.text);
			}
		}

}
