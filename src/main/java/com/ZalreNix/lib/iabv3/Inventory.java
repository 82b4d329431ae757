package com.ZalreNix.lib.iabv3;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The products' details that a query brought, by sku, in Play's order.
 */
public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();

	void addSkuDetails(SkuDetails pDetails) {
		mSkuMap.put(pDetails.getSku(), pDetails);
	}

	public Map<String, SkuDetails> getAllSku() {
		return mSkuMap;
	}
}
