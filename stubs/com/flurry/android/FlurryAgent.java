package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics service, which is not here: the members the game calls.
 * Each session start and end, event and timed event's end is recorded through android.util.Log
 * with tag "Flurry", so that a run shows what would reach the service.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context pContext, String pApiKey) {
		Log.d("Flurry", "onStartSession " + pApiKey);
	}

	public static void onEndSession(Context pContext) {
		Log.d("Flurry", "onEndSession");
	}

	public static void logEvent(String pEventId) {
		logEvent(pEventId, null, false);
	}

	public static void logEvent(String pEventId, boolean pTimed) {
		logEvent(pEventId, null, pTimed);
	}

	public static void logEvent(String pEventId, Map<String, String> pParameters) {
		logEvent(pEventId, pParameters, false);
	}

	// For example "logEvent level {Param=3} timed".
	public static void logEvent(String pEventId, Map<String, String> pParameters, boolean pTimed) {
		Log.d("Flurry", "logEvent " + pEventId + (pParameters == null ? "" : " " + pParameters)
				+ (pTimed ? " timed" : ""));
	}

	public static void endTimedEvent(String pEventId) {
		Log.d("Flurry", "endTimedEvent " + pEventId);
	}
}
