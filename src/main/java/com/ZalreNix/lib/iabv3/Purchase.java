package com.ZalreNix.lib.iabv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Play signed it: its original JSON, the signature, and the token that consumes it.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mToken;

	public Purchase(String pJsonPurchaseInfo, String pSignature) throws JSONException {
		mOriginalJson = pJsonPurchaseInfo;
		mSignature = pSignature;
		mToken = new JSONObject(pJsonPurchaseInfo).getString("purchaseToken");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getToken() {
		return mToken;
	}
}
