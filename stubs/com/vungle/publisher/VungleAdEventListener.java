package com.vungle.publisher;

/**
 * Stand-in for the Vungle ad service (see VunglePub): the ad events of a placement.
 */
public interface VungleAdEventListener {
	void onAdEnd(String pPlacementId, boolean pWasSuccessfulView, boolean pWasCallToActionClicked);
	void onAdStart(String pPlacementId);
	void onUnableToPlayAd(String pPlacementId, String pReason);
	void onAdAvailabilityUpdate(String pPlacementId, boolean pIsAdAvailable);
}
