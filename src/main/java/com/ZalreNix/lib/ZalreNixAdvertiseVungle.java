/*
 * Connects the Vungle SDK to the native side as the "Advertise" plugin, with two placements: a
 * video and a fullscreen page. initPlugin reads the app and placement IDs from JSON and starts the
 * SDK through initSDK when an app ID is present. checkConnectState retries that start while the
 * SDK is not initialized. After a successful init the shared listener forwards availability and
 * ad-end events to the native side as JSON via sendNativeNotify. The load and play methods act
 * only after init.
 */
package com.ZalreNix.lib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalreNixAdvertiseVungle implements ZalreNixAdvertisePlugin {

	/**
	 * One SDK instance shared by every method here; its isInitialized state gates each load and
	 * play call.
	 */
	final VunglePub vunglePub = VunglePub.getInstance();

	/**
	 * Empty means not configured; initPlugin fills these, and the empty checks decide whether init
	 * runs and which placements reach the SDK.
	 */
	private String mVungleAppId = "";
	private String mVungleVideoId = "";
	private String mVunglePageId = "";

	public ZalreNixAdvertiseVungle() {
		super();
	}

	@Override
	public String getCategory() {
		return "Advertise";
	}

	@Override
	public String getTypeName() {
		return "Vungle";
	}

	/**
	 * Registered only after a successful init. Events are routed by placement ID: the video ID
	 * goes to channel VungleVideo, the page ID goes to VunglePage, and any other ID is dropped. If
	 * both IDs are equal, only the video branch fires.
	 */
	private final VungleAdEventListener vungleDefaultListener = new VungleAdEventListener() {
		@Override
		public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
			if (placementReferenceId.equals(mVungleVideoId)) {
				try {
					JSONObject jObj = new JSONObject();
					jObj.put("action", "play");
					// Sends e.g. {"action":"play","completed":1} for a successful view and 0
					// otherwise; the click flag is not forwarded.
					jObj.put("completed", wasSuccessfulView ? 1 : 0);
					ZalreNixActivity.getInstance()
							.sendNativeNotify("VungleVideo", jObj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (placementReferenceId.equals(mVunglePageId)) {
				try {
					JSONObject jObj = new JSONObject();
					jObj.put("action", "play");
					jObj.put("completed", wasSuccessfulView ? 1 : 0);
					ZalreNixActivity.getInstance()
							.sendNativeNotify("VunglePage", jObj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onAdStart(String placementReferenceId) {
			Log.d("ccLOG", "Vungle onAdStart: " + placementReferenceId);
		}

		@Override
		public void onUnableToPlayAd(String placementReferenceId, String reason) {
			Log.d("ccLOG", "onUnableToPlayAd: " + placementReferenceId + " ,reason: " + reason);
		}

		@Override
		public void onAdAvailabilityUpdate(String placementReferenceId, boolean isAdAvailable) {
			if (placementReferenceId.equals(mVungleVideoId)) {
				try {
					JSONObject jObj = new JSONObject();
					jObj.put("action", "content");
					// Tells the native side whether a play call can show an ad now, e.g.
					// {"action":"content","available":0}.
					jObj.put("available", isAdAvailable ? 1 : 0);
					ZalreNixActivity.getInstance()
							.sendNativeNotify("VungleVideo", jObj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (placementReferenceId.equals(mVunglePageId)) {
				try {
					JSONObject jObj = new JSONObject();
					jObj.put("action", "content");
					jObj.put("available", isAdAvailable ? 1 : 0);
					ZalreNixActivity.getInstance()
							.sendNativeNotify("VunglePage", jObj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void initSDK() {
		// Two passes: count the non-empty IDs to size the array, then fill it in the same order.
		// Both set gives [video, page], only the page ID gives [page], and neither gives an empty
		// array.
		int placementCount = 0;
		if (!mVungleVideoId.equals("")) {
			placementCount += 1;
		}
		if (!mVunglePageId.equals("")) {
			placementCount += 1;
		}
		int placementIndex = 0;
		String[] placementIds = new String[placementCount];
		if (!mVungleVideoId.equals("")) {
			placementIds[placementIndex] = mVungleVideoId;
			placementIndex += 1;
		}
		if (!mVunglePageId.equals("")) {
			placementIds[placementIndex] = mVunglePageId;
			placementIndex += 1;
		}
		vunglePub.init(ZalreNixActivity.getInstance(), mVungleAppId, placementIds, new VungleInitListener() {
			@Override
			public void onSuccess() {
				Log.d("ccLOG", "Vungle Init Success");
				// Replaces earlier listeners, so a repeated init through checkConnectState does
				// not register duplicates.
				vunglePub.clearAndSetEventListeners(vungleDefaultListener);
				try {
					JSONObject jObj = new JSONObject();
					jObj.put("action", "initSDK");
					jObj.put("result", 0); // success
					ZalreNixActivity.getInstance()
							.sendNativeNotify("Vungle", jObj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				Log.d("ccLOG", "Vungle Init Failure: ");
				try {
					JSONObject jObj = new JSONObject();
					jObj.put("action", "initSDK");
					jObj.put("result", 1); // failure
					ZalreNixActivity.getInstance()
							.sendNativeNotify("Vungle", jObj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void initPlugin(String configParams) {
		try {
			// getString throws on a missing key, which leaves that field and the later ones at
			// their previous values. A missing VungleVideoID, for example, still keeps the app ID.
			JSONObject jObj = new JSONObject(configParams);
			mVungleAppId = jObj.getString("VungleAppID");
			mVungleVideoId = jObj.getString("VungleVideoID");
			mVunglePageId = jObj.getString("VunglePageID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Without an app ID the SDK never starts, and every load and play call stays inert.
		if (!mVungleAppId.equals("")) {
			initSDK();
		}
	}

	@Override
	public void checkConnectState() {
		if (vunglePub.isInitialized()) {
			return;
		}
		if (!mVungleAppId.equals("")) {
			initSDK();
		}
	}

	@Override
	public void loadAdBanner(int position) {
		// no-op
	}

	@Override
	public void showAdBanner(boolean hide) {
		// no-op
	}

	@Override
	public void loadFullscreenAd() {
		if (vunglePub.isInitialized() && !mVunglePageId.equals("")) {
			// Result arrives later through onAdAvailabilityUpdate.
			vunglePub.loadAd(mVunglePageId);
		}
	}

	@Override
	public void showFullScreenAd() {
		// Without a cached ad the call is ignored and no message is sent.
		if (vunglePub.isInitialized() && vunglePub.isAdPlayable(mVunglePageId)) {
			vunglePub.playAd(mVunglePageId, null);
		}
	}

	@Override
	public void loadVideoAd() {
		if (vunglePub.isInitialized() && !mVungleVideoId.equals("")) {
			vunglePub.loadAd(mVungleVideoId);
		}
	}

	@Override
	public void playVideoAd() {
		if (vunglePub.isInitialized() && vunglePub.isAdPlayable(mVungleVideoId)) {
			vunglePub.playAd(mVungleVideoId, null);
		}
	}

	@Override
	public void loadOffersWall() {
		// no-op
	}

	@Override
	public void showOffersWall() {
		// no-op
	}

	@Override
	public void onPause() {
		vunglePub.onPause();
	}

	@Override
	public void onResume() {
		vunglePub.onResume();
	}

	@Override
	public void onDestroy() {
		// Stops events reaching the native side after destroy.
		vunglePub.removeEventListeners(vungleDefaultListener);
	}

	@Override
	public void flushData() {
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
}
