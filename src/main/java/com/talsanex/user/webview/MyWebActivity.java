/*
 * Shows a server page in a WebView chosen by the intent's "tag" extra. onCreate maps each tag to a
 * relative path, most of them carrying the stored session id, and prefixes the site root. The
 * exception is "banner", whose "address" extra is loaded as is. onCreate then sets up JavaScript,
 * caching and back-key handling. Pages call back through the InJavaScriptLocalObj bridge
 * registered as "androidphone"; its methods either return a picked country or address through
 * setResult and finish, or open another screen. The header shows each loaded page's title, and an
 * unread-message count fetched at start appears on the toshare view when it is above zero.
 */
package com.talsanex.user.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.activity.NewAndHotActivity2;
import com.talsanex.user.activity.PingjiaActivity;
import com.talsanex.user.bean.Pingjia;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.PayError;
import com.talsanex.user.view.PaySuccess;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWebActivity extends BaseActivity{
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private static final int REFLESHURL = 0;
	private static final int SDK_CHECK_FLAG = 2;
	private static final int SDK_PAY_FLAG = 3;
	private static final int TAKE_PICTURE = 1;
	private WebView webView;
	private ImageView img;
	private LayoutInflater inflater;
	private View parentView;
	private TextView submit;
	private PopupWindow pop;
	private LinearLayout ll_popup;
	private Context mContext;
	private TextView tv_title;
	private TextView tv_msg;
	private String tit;
	final int REQUEST_CODE_PICK_IMAGE = 2;
	private String version;
	private View view_top;
	private String type = "";
	protected static final int TORZ = 5;
	/**
	 * Set only for tag "2"; selectCountry uses it to decide where the picked country goes.
	 */
	private String from;

	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		parentView = inflater.inflate(R.layout.mywebview, null);
		setContentView(R.layout.mywebview);
		img = (ImageView) findViewById(R.id.back);
		// The back image goes through onClick, which steps back in web history before closing.
		img.setOnClickListener(this);
		
		
		// Read once here and appended to the URL for most tags.
		sessionId = Util.getSharedPref(this, "sessionId");
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);	
		// The intent must carry a "tag" extra, since switching on a null String throws
		// NullPointerException.
		tag = getIntent().getStringExtra("tag");
		switch(tag){
		case "1":// 关于
			url="/about_user.do?type=2";
			break;
		case "2":// 选择国家
			from= getIntent().getStringExtra("from");
			url="/goToSelectCountry.do";
			break;
		case "3":// 收货地址
			url="/address_detail.do?sessionId="+sessionId;
			break;
		case "4":// 已付定金
			url="/toUserMyOrder.do?orderPayStatus=2&orderType=2&sessionId="+sessionId;
			break;
		case "5":// 继续评价
			String orderMainNo = getIntent().getStringExtra("orderMainNo");
			url = "/saidtimes.do?orderMainNo="+orderMainNo+"&sessionId="+sessionId;
			// PayActivity passes the Alipay result: "9000" paid, anything else not paid
			String resultStatus = getIntent().getStringExtra("resultStatus");
			// When no resultStatus extra is present, neither payment dialog is shown and only the
			// page loads.
			if ("9000".equals(resultStatus)) {
				new PaySuccess(this, orderMainNo).show();
			} else if (resultStatus != null) {
				new PayError(this, orderMainNo).show();
			}
			break;
		case "6":// 待收货
			url="/toUserMyOrder.do?orderPayStatus=1&sessionId="+sessionId;
			break;
		case "7":// 待收货
			url="/toUserMyOrder.do?orderPayStatus=1&sessionId="+sessionId;
			break;
		case "8":// 待付款
			url="/toUserMyOrder.do?orderPayStatus=2&sessionId="+sessionId;
			break;
		case "9":// 已签收
			url="/toUserMyOrder.do?orderPayStatus=4&sessionId="+sessionId;
			break;
		case "10":// 已付款
			url="/toUserMyOrder.do?orderPayStatus=7&sessionId="+sessionId;
			break;
		case "11":// 发布BiBi圈
			url="/toAddBiBiQuan.do?sessionId="+sessionId;
			break;
		case "14":// 选择收货地址, the page calls selectAddress
			url="/address_detail.do?from=select&sessionId="+sessionId;
			break;
		case "16":// 消息列表: tag1 2 评论, 3 订单助手, 4 交易消息
			url="/toMessageList.do?type="+getIntent().getStringExtra("tag1")+"&sessionId="+sessionId;
			break;
		case "17":// 联系客服
			url="/customerService.do?sessionId="+sessionId;
			break;
		case "19":// 订单沟通
			url="/orderCommunication.do?orderMainNo="+getIntent().getStringExtra("orderMainId")+"&sessionId="+sessionId;
			break;
		case "20":// 日志详情
			url="/dailyDetail.do?id="+getIntent().getStringExtra("bid")+"&sessionId="+sessionId;
			break;
		case "21":// 投诉
			url="/toComplaint.do?orderMainNo="+getIntent().getStringExtra("orderMainId")+"&sessionId="+sessionId;
			break;
		case "30":// 订单详情
			url="/toOrderDetail.do?orderMainNo="+getIntent().getStringExtra("orderMainNo")+"&sessionId="+sessionId;
			break;
		case "sh":// 售后
			url="/toAfterSale.do?sessionId="+sessionId;
			break;
		case "banner":
			url =getIntent().getStringExtra("address");
		default:
			break;
		}
		
		tv_msg = (TextView) findViewById(R.id.toshare);
		tv_title=(TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.web_view);

		WebViewClient wvc = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Opens the loading dialog at every page start, including links followed inside
				// the WebView.
				Util.startProgressDialog(MyWebActivity.this, "正在加载，请稍后", true);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The header text follows the title of each finished page.
				tit = view.getTitle();
				tv_title.setText(tit);
				Util.stopProgressDialog();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Closes the loading dialog when a load fails as well.
				Util.stopProgressDialog();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			

		};
		webView.setWebViewClient(wvc);
		
		// Only "banner" URLs are absolute; every other path is joined to the site root.
		if("banner".equals(tag)){
			webView.loadUrl(url);
		}else{
			webView.loadUrl("http://www.shop.example"+url);
		}

		WebSettings setting = webView.getSettings();
		webView.setWebChromeClient(new WebChromeClient());
		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptEnabled(true);
		// 缓存
		setting.setAppCacheEnabled(true);
		setting.setDomStorageEnabled(true);
		// The app cache goes to the app's private "cache" directory, capped at 8 MB (1024 * 1024 *
		// 8 bytes).
		cachePath = getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath();
		setting.setAppCachePath(cachePath);
		setting.setAppCacheMaxSize(1024 * 1024 * 8);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);


		// JS-accross Android
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "androidphone");

		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back steps to the previous page while history exists; returning false otherwise
				// lets the activity handle back and close.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK
						&& webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});

		// 获取未读消息条数
		Util.getUnreadMessageNum(this, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The count arrives as the "data" string. A missing or non-numeric value throws
				// NumberFormatException, because optString gives "" for an absent key, and the
				// badge is left unchanged.
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String msgCount = json.optString("data");
					// For example, "3" shows the badge with 3, while "0" hides it.
					if(Integer.parseInt(msgCount)>0){
						tv_msg.setVisibility(View.VISIBLE);
						tv_msg.setText(msgCount);
					}else{
						tv_msg.setVisibility(View.GONE);
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Mirrors the back key: web history first, then finish.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			this.finish();
		}
	}

	private String cachePath;

	private String dataurl;
	private String lasturl;
	private String tag;
	private String url;
	private SharedPreferences mSp;
	private String sessionId;
	private String userId;

	/**
	 * These methods are called from the page on the WebView's JavaScript bridge thread and receive
	 * JSON text. A parse failure only prints the stack trace and leaves the activity open.
	 */
	public class InJavaScriptLocalObj {
		@JavascriptInterface
		public void selectCountry(String s,String callbackName){
			try {
				JSONObject jsonObject = new JSONObject(s);
				
				// A "from" of "new" opens NewAndHotActivity2 with the country name and keeps this
				// page open. "xbj" returns the raw JSON under "s". Any other value, null included,
				// returns id, name and imgurl.
				if( "new".equals( MyWebActivity.this.from ) ){
					startActivity(new Intent(MyWebActivity.this, NewAndHotActivity2.class).putExtra("demand_apply_country", jsonObject.optString("name")));
				}
				else if( "xbj".equals( MyWebActivity.this.from ) ){
					Intent i = new Intent();
					i.putExtra("s",s);
					setResult(RESULT_OK, i);
					MyWebActivity.this.finish();
					
				}
				else{ 
					Intent i = new Intent();
					i.putExtra("id",jsonObject.optString("id"));
					i.putExtra("name",jsonObject.optString("name"));
					i.putExtra("imgurl", jsonObject.optString("imgurl"));
					setResult(RESULT_OK, i);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// tag 14: the address picked on the page goes back to AppointmentHelpActivity
		@JavascriptInterface
		public void selectAddress(String s,String callbackName){
			try {
				JSONObject jsonObject = new JSONObject(s);
				Intent i = new Intent();
				// Keys missing from the JSON are passed back as empty strings, since optString
				// returns "" for absent keys.
				for (String key : new String[]{"phone", "consignee", "province", "city", "area", "id", "address"}) {
					i.putExtra(key, jsonObject.optString(key));
				}
				setResult(RESULT_OK, i);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// order pages: the order to rate goes to PingjiaActivity
		@JavascriptInterface
		public void pingjia(String s,String callbackName){
			try {
				JSONObject o = new JSONObject(s);
				// Missing fields reach Pingjia as empty strings; this page stays open beneath
				// PingjiaActivity.
				startActivity(new Intent(MyWebActivity.this, PingjiaActivity.class).putExtra("pingjia", new Pingjia(o.optString("guideId"),
						o.optString("head_photo"), o.optString("evaluate_score"), o.optString("scoreCount"), o.optString("userId"),
						o.optString("totalAmount"), o.optString("orderMainNo"), o.optString("real_name"))));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
