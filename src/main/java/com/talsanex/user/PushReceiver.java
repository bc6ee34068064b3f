package com.talsanex.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talsanex.user.activity.AppointmentHelpActivity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push service's custom messages and hands their extras' "tag" and "sessionId" on to the
 * screens' receivers (MainActivity, AppointmentHelpActivity) as MESSAGE_RECEIVED_ACTION.
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject extras = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			Intent msg = new Intent(AppointmentHelpActivity.MESSAGE_RECEIVED_ACTION);
			msg.putExtra("tag", extras.optString("tag", null));
			msg.putExtra("sessionId", extras.optString("sessionId", null));
			context.sendBroadcast(msg, Manifest.permission.JPUSH_MESSAGE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
