/*
 * Analytics calls for an "Analytics" plugin: single events, timed events opened by traceBegin and
 * closed by traceEnd, and purchases.
 */
package com.ZalreNix.lib;

/**
 * Analytics plugin, category "Analytics".
 */
public interface ZalreNixAnalyticsPlugin extends ZalreNixPlugin {
	void logForEvent(String eventName, String param);
	void traceBegin(String eventName, String param);
	void traceEnd(String eventName);
	void tracePurchase(String eventName, String productName, String currencyType, float amount);
}
