/*
 * Wraps FlurryAgent as the "Analytics" plugin. initPlugin starts a session on the main activity
 * when the config holds a FlurryApiKey, and flushData ends it, so events logged between those two
 * calls fall in one session. Plain and timed events carry an optional single parameter under the
 * key "Param". Purchases and lifecycle calls are ignored.
 */
package com.ZalreNix.lib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalreNixAnalyticsFlurry implements ZalreNixAnalyticsPlugin {
	public ZalreNixAnalyticsFlurry() {
		super();
	}

	@Override
	public String getCategory() {
		return "Analytics";
	}

	@Override
	public String getTypeName() {
		return "Flurry";
	}

	@Override
	public void initPlugin(String configParams) {
		String sFlurryApiKey = "";
		try {
			JSONObject jObj = new JSONObject(configParams);
			sFlurryApiKey = jObj.getString("FlurryApiKey");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A missing or empty key only skips the session start; later log calls still go to
		// FlurryAgent.
		if (!sFlurryApiKey.equals("")) {
			FlurryAgent.onStartSession(ZalreNixActivity.getInstance(), sFlurryApiKey);
			Log.d("ccLOG", "FlurrySDK started.");
		}
	}

	@Override
	public void flushData() {
		FlurryAgent.onEndSession(ZalreNixActivity.getInstance());
		Log.d("ccLOG", "FlurrySDK ended.");
	}

	@Override
	public void logForEvent(String eventName, String param) {
		// param must not be null, since equals on null throws NullPointerException. Example:
		// logForEvent("Win", "lvl3") logs Win with {Param=lvl3}.
		if (param.equals("")) {
			FlurryAgent.logEvent(eventName);
		} else {
			Map<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("Param", param);
			FlurryAgent.logEvent(eventName, eventParams);
		}
	}

	@Override
	public void traceBegin(String eventName, String param) {
		if (param.equals("")) {
			// true makes the event timed; traceEnd with the same event name closes it.
			FlurryAgent.logEvent(eventName, true);
		} else {
			Map<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("Param", param);
			FlurryAgent.logEvent(eventName, eventParams, true);
		}
	}

	@Override
	public void traceEnd(String eventName) {
		FlurryAgent.endTimedEvent(eventName);
	}

	@Override
	public void tracePurchase(String eventName, String productName, String currencyType, float amount) {
		// no-op
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// no-op
	}

	@Override
	public void onResume() {
		// no-op
	}

	@Override
	public void onPause() {
		// no-op
	}

	@Override
	public void onDestroy() {
		// no-op
	}
}
