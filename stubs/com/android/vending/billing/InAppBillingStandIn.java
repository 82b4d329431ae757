/*
 * Answers the billing calls from in-memory maps; unlike Play, which signs purchase data with the
 * app's fixed license key, each instance signs with an RSA key pair it generates when built, so
 * the game must be given this instance's getPublicKey.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for Google Play's billing service, which is not here: a catalogue of "inapp" products
 * that a test fills, the purchases owned, and purchase data signed with its own RSA key, whose
 * public key (Base64) the game is given. It answers unpaid: a buy intent only asks, and a purchase
 * becomes paid and owned only through pay, a test's own call. Product details need a network, as
 * Play's do: offline it answers 2 (service unavailable).
 */
public class InAppBillingStandIn extends IInAppBillingService.Stub {

	private final Context mContext;
	private final KeyPair mKeys;
	private final Map<String, String> mCatalogue = new LinkedHashMap<String, String>();
	private final Map<String, String> mPayloads = new HashMap<String, String>();
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
	private int mOrderCount = 0;

	public InAppBillingStandIn(Context pContext) throws Exception {
		mContext = pContext;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		mKeys = generator.generateKeyPair();
	}

	public String getPublicKey() {
		return Base64.encodeToString(mKeys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	public synchronized void addProduct(String pSku, String pTitle, String pDescription, String pPrice) throws Exception {
		JSONObject details = new JSONObject();
		details.put("productId", pSku);
		details.put("type", "inapp");
		details.put("price", pPrice);
		details.put("title", pTitle);
		details.put("description", pDescription);
		mCatalogue.put(pSku, details.toString());
	}

	/**
	 * The buyer pays for pSku: it is owned from now on, and the answer is the data that Play's
	 * purchase screen returns with RESULT_OK.
	 */
	public synchronized Intent pay(String pSku) throws Exception {
		mOrderCount += 1;
		JSONObject purchase = new JSONObject();
		purchase.put("orderId", "order." + mOrderCount);
		purchase.put("packageName", mContext.getPackageName());
		purchase.put("productId", pSku);
		purchase.put("purchaseTime", System.currentTimeMillis());
		purchase.put("purchaseState", 0);
		purchase.put("developerPayload", mPayloads.get(pSku));
		purchase.put("purchaseToken", "token." + pSku + "." + mOrderCount);
		String sData = purchase.toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(mKeys.getPrivate());
		signer.update(sData.getBytes("UTF-8"));
		String sSignature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		mOwned.put(pSku, new String[] { sData, sSignature, purchase.getString("purchaseToken") });
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", sData)
				.putExtra("INAPP_DATA_SIGNATURE", sSignature);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && type.equals("inapp") ? 0 : 3;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return response(2);
		}
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mCatalogue.containsKey(sku)) {
				details.add(mCatalogue.get(sku));
			}
		}
		Bundle answer = response(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!mCatalogue.containsKey(sku)) {
			return response(4);
		}
		if (mOwned.containsKey(sku)) {
			return response(7);
		}
		mPayloads.put(sku, developerPayload);
		Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("sku", sku);
		Bundle answer = response(0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchaseScreen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	/**
	 * type and continuationToken are ignored and every owned item comes back in one answer with no
	 * INAPP_CONTINUATION_TOKEN, whereas Play filters by type and pages long lists with that token.
	 */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<String>(mOwned.keySet());
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] owned : mOwned.values()) {
			data.add(owned[0]);
			signatures.add(owned[1]);
		}
		Bundle answer = response(0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
			if (owned.getValue()[2].equals(purchaseToken)) {
				mOwned.remove(owned.getKey());
				return 0;
			}
		}
		return 8;
	}

	private static Bundle response(int pCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", pCode);
		return answer;
	}
}
