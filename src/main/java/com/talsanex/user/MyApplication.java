/*
 * Application subclass held as a static singleton that sets up shared image loading and JPush at
 * startup. It tracks pushed activities so they can be finished together. exit finishes them; exit1
 * first clears the JPush alias and tags and blanks the stored session id.
 */
package com.talsanex.user;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.talsanex.user.util.BitmapHelp;
import com.talsanex.user.util.Util;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyApplication extends Application{
	public static BitmapUtils bitmapUtils;
	private static MyApplication instance;
	private List<Activity> activity_list;
	
    @Override
    public void onCreate() {
    	super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
		activity_list = new ArrayList<Activity>();
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultLoadingImage(R.drawable.shape_moren_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.shape_moren_img);
		// RGB_565 uses two bytes per pixel and has no alpha channel.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
        File f = new File("/sdcard/lehuo/");
        if (!f.exists()) {
			f.mkdir();
		}
    }
    
	public static MyApplication getInstance() {
		return instance;
	}
	
	
	/**
	 * 添加Activity到容器中
	 */
	public void pushActivity(Activity activity) {
		// Activities stay in the list until deleteActivity removes them; adding the same activity
		// twice keeps two entries.
		activity_list.add(activity);
	}
	/**
	 * 从容器中删除Activity
	 */
	public void deleteActivity(Activity activity) {
		activity_list.remove(activity);
	}
	
	
	/**
	 * 遍历所有Activity并关闭
	 */
	public void exit() {
		for (Activity activity : activity_list) {
			activity.finish();
		}
	}
	public void exit1() {
		Set<String> tags = new HashSet<String>(); 
        TagAliasCallback mAliasCallback = null;
		// Passes an empty alias and an empty tag set, which JPush treats as clearing them; with a
		// null callback no result is reported.
		JPushInterface.setAliasAndTags(getApplicationContext(), "", tags, mAliasCallback);
		Util.putSharedPref(getApplicationContext(), "sessionId", "");
		for (Activity activity : activity_list) {
			activity.finish();
		}
	}
	/**
	 * Blanks sessionId, id and phone but finishes no activity.
	 */
	public void delUserInfo(Activity mContext){
		Util.putSharedPref(mContext, "sessionId", "");
		Util.putSharedPref(mContext, "id", "");
		Util.putSharedPref(mContext, "phone", "");
	}
}
