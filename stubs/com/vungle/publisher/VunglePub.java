package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Vungle ad service, which is not here: the members the game calls. Nothing is
 * downloaded or shown: a loaded placement becomes playable, and playing it runs to its end at once.
 * Every answer goes to the listeners, as the service's would.
 */
public class VunglePub {

	private static final VunglePub mInstance = new VunglePub();

	private boolean mInitialized = false;
	private List<String> mPlacements = new ArrayList<String>();
	private final Set<String> mPlayable = new HashSet<String>();
	private final List<VungleAdEventListener> mListeners = new ArrayList<VungleAdEventListener>();

	public static VunglePub getInstance() {
		return mInstance;
	}

	// Succeeds with an app id and at least one placement; each init starts afresh.
	public void init(Context pContext, String pAppId, String[] pPlacementIds, VungleInitListener pListener) {
		mPlacements = Arrays.asList(pPlacementIds);
		mPlayable.clear();
		mInitialized = pAppId != null && !pAppId.equals("") && pPlacementIds.length > 0;
		if (mInitialized) {
			pListener.onSuccess();
		} else {
			pListener.onFailure(new IllegalArgumentException("an app id and a placement are needed"));
		}
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	public void clearAndSetEventListeners(VungleAdEventListener... pListeners) {
		mListeners.clear();
		mListeners.addAll(Arrays.asList(pListeners));
	}

	public void removeEventListeners(VungleAdEventListener... pListeners) {
		mListeners.removeAll(Arrays.asList(pListeners));
	}

	public void loadAd(String pPlacementId) {
		if (mInitialized && mPlacements.contains(pPlacementId)) {
			mPlayable.add(pPlacementId);
			for (VungleAdEventListener listener : new ArrayList<VungleAdEventListener>(mListeners)) {
				listener.onAdAvailabilityUpdate(pPlacementId, true);
			}
		}
	}

	public boolean isAdPlayable(String pPlacementId) {
		return mPlayable.contains(pPlacementId);
	}

	// A played ad is used up: the placement is playable again only once it is loaded again.
	public void playAd(String pPlacementId, AdConfig pConfig) {
		boolean bPlayable = mPlayable.remove(pPlacementId);
		for (VungleAdEventListener listener : new ArrayList<VungleAdEventListener>(mListeners)) {
			if (bPlayable) {
				listener.onAdStart(pPlacementId);
				listener.onAdEnd(pPlacementId, true, false);
			} else {
				listener.onUnableToPlayAd(pPlacementId, "no ad is loaded for this placement");
			}
		}
	}

	// Nothing plays in the background here, so a pause or resume changes nothing.
	public void onPause() {
	}

	public void onResume() {
	}
}
