package com.vungle.publisher;

/**
 * Stand-in for the Vungle ad service (see VunglePub): the outcome of VunglePub.init.
 */
public interface VungleInitListener {
	void onSuccess();
	void onFailure(Throwable pError);
}
