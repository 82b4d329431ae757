package com.ZalreNix.lib.iabv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as Play lists them, from its JSON.
 */
public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;

	public SkuDetails(String pJson) throws JSONException {
		JSONObject jObj = new JSONObject(pJson);
		mSku = jObj.getString("productId");
		mTitle = jObj.optString("title");
		mDescription = jObj.optString("description");
		mPrice = jObj.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	// The price as the store shows it, with its currency.
	public String getPrice() {
		return mPrice;
	}
}
