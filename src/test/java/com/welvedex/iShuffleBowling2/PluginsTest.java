/*
 * Checks the plugins the game activity holds: lookup by category and type name, the Flurry
 * analytics plugin turning the game's calls into Flurry log lines, and each activity lifecycle
 * step reaching every plugin in order. mActivity, mController and log come from GameTest, which
 * each test builds on.
 */
package com.welvedex.iShuffleBowling2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.ZalreNix.lib.ZalreNixActivity;
import com.ZalreNix.lib.ZalreNixAnalyticsPlugin;
import com.ZalreNix.lib.ZalreNixPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PluginsTest extends GameTest {

	private ZalreNixAnalyticsPlugin flurry() {
		return (ZalreNixAnalyticsPlugin) mActivity.getPlugin("Analytics", "Flurry");
	}

	@Test
	public void flurryRecordsTheGamesEvents() {
		ZalreNixAnalyticsPlugin flurry = flurry();
		// The plugin takes its settings as a JSON string, and the key K1 is what onStartSession
		// receives.
		flurry.initPlugin("{\"FlurryApiKey\":\"K1\"}");
		flurry.logForEvent("strike", "");
		flurry.logForEvent("level", "3");
		flurry.traceBegin("game", "");
		flurry.traceEnd("game");
		flurry.flushData();
		// An empty parameter logs the bare event, while "3" becomes the map {Param=3}; traceBegin
		// logs a timed event that traceEnd closes, and flushData ends the session.
		assertEquals(Arrays.asList("onStartSession K1", "logEvent strike", "logEvent level {Param=3}",
				"logEvent game timed", "endTimedEvent game", "onEndSession"), log("Flurry"));
	}

	@Test
	public void withoutAKeyNoSessionStartsButEventsGo() {
		// Neither a missing key nor an empty one starts a session.
		flurry().initPlugin("{}");
		flurry().initPlugin("{\"FlurryApiKey\":\"\"}");
		flurry().traceBegin("level", "3");
		assertEquals(Arrays.asList("logEvent level {Param=3} timed"), log("Flurry"));
	}

	@Test
	public void pluginsAreFoundByCategoryAndTypeName() {
		assertEquals("GooglePay", mActivity.getPlugin("Billing", "GooglePay").getTypeName());
		assertEquals("Vungle", mActivity.getPlugin("Advertise", "Vungle").getTypeName());
		// Flurry exists only under Analytics, so asking for it under another category gives null.
		assertNull(mActivity.getPlugin("Advertise", "Flurry"));
	}

	@Test
	public void theActivitysLifecycleReachesEveryPlugin() throws Exception {
		// Reads the private array by reflection, so this test depends on the field's name and
		// type; its elements are replaced in place, so the activity keeps using this same array.
		Field pluginsField = ZalreNixActivity.class.getDeclaredField("mPlugins");
		pluginsField.setAccessible(true);
		ZalreNixPlugin[] plugins = (ZalreNixPlugin[]) pluginsField.get(mActivity);
		List<String> calls = new ArrayList<String>();
		for (int i = 0; i < plugins.length; i++) {
			final ZalreNixPlugin plugin = plugins[i];
			// Proxy can implement only interfaces, and getInterfaces lists just those the plugin's
			// own class declares, so the cast needs ZalreNixPlugin among them.
			plugins[i] = (ZalreNixPlugin) Proxy.newProxyInstance(plugin.getClass().getClassLoader(),
					plugin.getClass().getInterfaces(), (proxy, method, args) -> {
						// Only lifecycle-style names are recorded; getTypeName here is called on
						// the real plugin, not the proxy, so it adds no entry.
						if (method.getName().startsWith("on")) {
							calls.add(plugin.getTypeName() + "." + method.getName());
						}
						return method.invoke(plugin, args);
					});
		}
		mController.pause().resume().saveInstanceState(new Bundle()).destroy();
		List<String> expected = new ArrayList<String>();
		// Expected order is step by step, plugins in array order: GooglePay.onPause,
		// Vungle.onPause, Flurry.onPause, then the three onResume calls, and so on, twelve
		// entries.
		for (String method : Arrays.asList("onPause", "onResume", "onSaveInstanceState", "onDestroy")) {
			for (String plugin : Arrays.asList("GooglePay", "Vungle", "Flurry")) {
				expected.add(plugin + "." + method);
			}
		}
		assertEquals(expected, calls);
	}
}
