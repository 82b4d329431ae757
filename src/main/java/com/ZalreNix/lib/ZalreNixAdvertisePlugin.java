/*
 * Ad calls for an "Advertise" plugin: banners, fullscreen ads, video ads and an offers wall, each
 * loaded and then shown.
 */
package com.ZalreNix.lib;

/**
 * Advertise plugin, category "Advertise".
 */
public interface ZalreNixAdvertisePlugin extends ZalreNixPlugin {
	void checkConnectState();
	void loadAdBanner(int position);
	void showAdBanner(boolean hide);
	void loadFullscreenAd();
	void showFullScreenAd();
	void loadVideoAd();
	void playVideoAd();
	void loadOffersWall();
	void showOffersWall();
}
