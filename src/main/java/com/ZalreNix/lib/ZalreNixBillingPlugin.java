package com.ZalreNix.lib;

/**
 * Billing plugin, category "Billing".
 */
public interface ZalreNixBillingPlugin extends ZalreNixPlugin {
	void addProduct(String prodId, String prodName, String prodDesc, String priceStr, float price);
	void queryProducts(String pSkuIds); // ids separated by ";"
	void tryPurchase(String pSkuId, String params);
}
