package com.welvedex.iShuffleBowling2;

import static org.junit.Assert.assertEquals;

import com.ZalreNix.lib.ZalreNixAdvertisePlugin;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class VungleTest extends GameTest {

	private ZalreNixAdvertisePlugin vungle() {
		return (ZalreNixAdvertisePlugin) mActivity.getPlugin("Advertise", "Vungle");
	}

	/**
	 * Drops entry 0 of nativeLog, so each test compares only the notices that follow it.
	 */
	private static List<String> notified() {
		return nativeLog().subList(1, nativeLog().size());
	}

	@Test
	public void playsVideoAndFullScreenAdsAndTellsTheGame() {
		ZalreNixAdvertisePlugin vungle = vungle();
		// The JSON gives the app id and the two placements: v1 for video ads, p1 for full-screen
		// ads.
		vungle.initPlugin("{\"VungleAppID\":\"app1\",\"VungleVideoID\":\"v1\",\"VunglePageID\":\"p1\"}");
		vungle.loadVideoAd();
		vungle.playVideoAd();
		vungle.loadFullscreenAd();
		vungle.showFullScreenAd();
		// result 0 marks a successful init; each load reports available 1 and each play completed
		// 1, under the tag of its placement kind.
		assertEquals(Arrays.asList("nativeNotify Vungle {\"action\":\"initSDK\",\"result\":0}",
				"nativeNotify VungleVideo {\"action\":\"content\",\"available\":1}",
				"nativeNotify VungleVideo {\"action\":\"play\",\"completed\":1}",
				"nativeNotify VunglePage {\"action\":\"content\",\"available\":1}",
				"nativeNotify VunglePage {\"action\":\"play\",\"completed\":1}"), notified());
	}

	@Test
	public void anAdNotLoadedIsNotShown() {
		vungle().initPlugin("{\"VungleAppID\":\"app1\",\"VungleVideoID\":\"v1\",\"VunglePageID\":\"p1\"}");
		// Showing or playing before any load sends no notice at all, not even a failure.
		vungle().showFullScreenAd();
		vungle().playVideoAd();
		assertEquals(Arrays.asList("nativeNotify Vungle {\"action\":\"initSDK\",\"result\":0}"), notified());
	}

	@Test
	public void initFailsWithoutPlacementsAndIsTriedAgain() {
		// Empty placement ids make init report result 1, and checkConnectState tries init again,
		// giving a second result 1.
		vungle().initPlugin("{\"VungleAppID\":\"app1\",\"VungleVideoID\":\"\",\"VunglePageID\":\"\"}");
		vungle().checkConnectState();
		assertEquals(Arrays.asList("nativeNotify Vungle {\"action\":\"initSDK\",\"result\":1}",
				"nativeNotify Vungle {\"action\":\"initSDK\",\"result\":1}"), notified());
	}

	@Test
	public void withoutAnAppIdNothingIsInitialized() {
		vungle().initPlugin("{\"VungleVideoID\":\"v1\"}");
		vungle().checkConnectState();
		// Without an app id neither init nor the retry reaches the game.
		assertEquals(0, notified().size());
	}
}
