package com.ZalreNix.lib;

import android.content.Intent;

/*for provide different payment service
 * 
 */
public interface ZalreNixBillingInterface
{
	/**
	 * The pParams format belongs to each implementation. SoulPay expects semicolon-separated keys.
	 */
	void initPayment(String pPublicKey,String pParams,boolean pSandBox);
	//FYI: NOT Necessary for most payment
	void queryProducts(String pProducts);
	//FYI: NOT Necessary for most payment
	void setProductsInfo(String pProductsInfo);
	void tryPurchase(String pProduct,String pReserved); // pReserved can be ""
	boolean handleActivityResult(int requestCode, int resultCode, Intent data); 
}
