/*
 * Connects Google Play in-app billing to the native side as the "Billing" plugin through
 * IabHelper. initPlugin checks for the Play Store package and creates the helper with the
 * configured public key. queryProducts then runs helper setup followed by an asynchronous
 * inventory query, and mGotInventoryListener streams each product to the native side and caches
 * its text in SharedPreferences. tryPurchase launches the purchase flow with RC_REQUEST. Activity
 * results reach the helper through handleActivityResult, after which mPurchaseFinishedListener
 * consumes the purchase and mConsumeFinishedListener reports it on channel GooglePay.
 */
package com.ZalreNix.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ZalreNix.lib.iabv3.IabHelper;
import com.ZalreNix.lib.iabv3.IabResult;
import com.ZalreNix.lib.iabv3.Inventory;
import com.ZalreNix.lib.iabv3.Purchase;
import com.ZalreNix.lib.iabv3.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalreNixBillingV3 implements ZalreNixBillingPlugin {

	private IabHelper mHelper;
	/**
	 * Blocks a second setup or query while one is running. The end of the inventory query, or a
	 * failed setup, clears it.
	 */
	private boolean mIsQuerying = false;
	/**
	 * Set once by initPlugin; while false, mHelper is never created and queryProducts and
	 * tryPurchase return at once.
	 */
	private boolean mIsServiceInstalled = false;

	public ZalreNixBillingV3() {
		super();
	}

	@Override
	public String getCategory() {
		return "Billing";
	}

	@Override
	public String getTypeName() {
		return "GooglePay";
	}

	// request code for the purchase flow
	static final int RC_REQUEST = 10110170;

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (ZalreNixBuildConfig.BuildWithDebug()) {
				Log.d("ccLOG", "ZalreNixBillingV3 query inventory finished.");
			}

			if (result.isFailure()) {
				if (ZalreNixBuildConfig.BuildWithDebug()) {
					Log.e("ccLOG", "ZalreNixBillingV3 failed to query inventory: " + result);
				}
				mIsQuerying = false;
			} else {
				Map<String, SkuDetails> skuDetailMap = inventory.getAllSku();
				if (ZalreNixBuildConfig.BuildWithDebug()) {
					Log.d("ccLOG", "ZalreNixBillingV3 query inventory was successful.");
					Log.d("ccLOG",
							"ZalreNixBillingV3 Total [" + skuDetailMap.size() + "] products.");
				}
				SharedPreferences pref = ZalreNixActivity.getInstance()
						.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = pref.edit();
				// Each SKU gets one add_product message with idx counting up from 0 in map
				// iteration order. A closing message with idx -1 then marks the end of the list.
				int indexNum = 0;
				for (String skuKey : skuDetailMap.keySet()) {
					SkuDetails skuDet = skuDetailMap.get(skuKey);

					if (ZalreNixBuildConfig.BuildWithDebug()) {
						Log.d("ccLOG", skuDet.getSku() + " " + skuDet.getTitle() + " "
								+ skuDet.getDescription() + " " + skuDet.getPrice());
					}
					try {
						JSONObject jObj = new JSONObject();
						jObj.put("action", "add_product");
						jObj.put("idx", indexNum);
						jObj.put("id", skuDet.getSku());
						jObj.put("title", skuDet.getTitle());
						jObj.put("desc", skuDet.getDescription());
						jObj.put("priceStr", skuDet.getPrice());
						// The numeric price is always 0.0; the store's formatted price text
						// travels in priceStr.
						jObj.put("price", 0.0);
						ZalreNixActivity.getInstance()
								.sendNativeNotify("GooglePay", jObj.toString());

						// Keys are built from the SKU: coins100 gives coins100.title,
						// coins100.desc and coins100.price in the private user_info preferences.
						ed.putString(skuDet.getSku() + ".title", skuDet.getTitle());
						ed.putString(skuDet.getSku() + ".desc", skuDet.getDescription());
						ed.putString(skuDet.getSku() + ".price", skuDet.getPrice());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Advances even when the try block failed, so a skipped SKU leaves a gap in
					// the idx numbering.
					indexNum += 1;
				}
				// Writes all cached entries synchronously in one batch after the loop.
				ed.commit();
				try {
					JSONObject jObj = new JSONObject();
					jObj.put("action", "add_product");
					jObj.put("idx", -1);
					ZalreNixActivity.getInstance()
							.sendNativeNotify("GooglePay", jObj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				mIsQuerying = false;
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (ZalreNixBuildConfig.BuildWithDebug()) {
				Log.d("ccLOG", "Consumption finished.");
			}

			// Only a successful consume sends result 0 with the raw purchase JSON and signature; a
			// failed consume sends no message.
			if (result.isSuccess()) {
				try {
					JSONObject jObj = new JSONObject();
					jObj.put("action", "purchase");
					jObj.put("result", 0); // success
					jObj.put("info", purchase.getOriginalJson());
					jObj.put("sig", purchase.getSignature());
					ZalreNixActivity.getInstance()
							.sendNativeNotify("GooglePay", jObj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (ZalreNixBuildConfig.BuildWithDebug()) {
					Log.d("ccLOG", "Purchase successful.");
				}
			} else {
				if (ZalreNixBuildConfig.BuildWithDebug()) {
					Log.e("ccLOG", "Error while consuming: " + result);
				}
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (ZalreNixBuildConfig.BuildWithDebug()) {
				Log.d("ccLOG", "Purchase finished.");
			}

			// -1005 reports result 2 and stops. Response 7 skips reporting and falls through to
			// consume, and that consume reports success. Any other failure reports result 1 with
			// the helper's message and stops.
			if (result.isFailure()) {
				if (ZalreNixBuildConfig.BuildWithDebug()) {
					Log.e("ccLOG", "Error purchasing: " + result.getMessage());
				}
				if (result.getResponse() == -1005) { // user canceled
					try {
						JSONObject jObj = new JSONObject();
						jObj.put("action", "purchase");
						jObj.put("result", 2); // canceled
						jObj.put("info", "User Canceled");
						jObj.put("sig", "");
						ZalreNixActivity.getInstance()
								.sendNativeNotify("GooglePay", jObj.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				} else {
					if (result.getResponse() != 7) { // item already owned
						try {
							JSONObject jObj = new JSONObject();
							jObj.put("action", "purchase");
							jObj.put("result", 1); // failure
							jObj.put("info", result.getMessage());
							jObj.put("sig", "");
							ZalreNixActivity.getInstance()
									.sendNativeNotify("GooglePay", jObj.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
				}
			}
			// consume the purchase if it is not canceled or failed
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};

	@Override
	public void initPlugin(String configParams) {
		// Checked first; without the Play Store no helper exists, and later calls return on this
		// flag or on the null mHelper.
		mIsServiceInstalled = isGooglePlayInstalled();
		if (!mIsServiceInstalled) {
			Log.d("ccLOG", "GooglePlay Service Is Not Installed.");
			return;
		}

		String googlePlayKey = "";
		try {
			JSONObject jObj = new JSONObject(configParams);
			googlePlayKey = jObj.getString("PublicKey");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty key is only logged; the helper is still created with it.
		if (googlePlayKey.equals("")) {
			Log.d("ccLOG", "ZalreNixBillingV3 initPlugin Failed, no PublicKey.");
		}
		// Creating the helper opens no connection; startSetup runs later in queryProducts.
		mHelper = new IabHelper(ZalreNixActivity.getInstance(), googlePlayKey);
		mHelper.enableDebugLogging(ZalreNixBuildConfig.BuildWithDebug());
		if (ZalreNixBuildConfig.BuildWithDebug()) {
			Log.e("ccLOG", googlePlayKey);
		}
		Log.d("ccLOG", "ZalreNixBillingV3 initPlugin.");
	}

	@Override
	public void addProduct(String prodId, String prodName, String prodDesc, String priceStr, float price) {
		// no-op
	}

	@Override
	public void queryProducts(String pSkuIds) {
		if (!mIsServiceInstalled) {
			return;
		}
		// Setup and query are asynchronous and share one helper, so overlapping calls are dropped
		// rather than queued.
		if (mIsQuerying) {
			if (ZalreNixBuildConfig.BuildWithDebug()) {
				Log.d("ccLOG", "ZalreNixBillingV3 is querying.");
			}
			return;
		}

		if (ZalreNixBuildConfig.BuildWithDebug()) {
			Log.d("ccLOG", "ZalreNixBillingV3 starting setup.");
		}

		mIsQuerying = true;
		// Setup runs again on every query. On failure the inventory listener never runs, so
		// mIsQuerying must be cleared here.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (ZalreNixBuildConfig.BuildWithDebug()) {
					Log.d("ccLOG", "ZalreNixBillingV3 setup finished.");
				}
				if (!result.isSuccess()) {
					if (ZalreNixBuildConfig.BuildWithDebug()) {
						Log.e("ccLOG",
								"ZalreNixBillingV3 problem setting up in-app billing: " + result);
					}
					mIsQuerying = false;
				} else {
					if (ZalreNixBuildConfig.BuildWithDebug()) {
						Log.d("ccLOG",
								"ZalreNixBillingV3 setup successful. Querying inventory " + pSkuIds);
					}
					// Splits on semicolons: "gold;gems" gives [gold, gems], while an empty string
					// gives one empty ID.
					String[] retArray = pSkuIds.split(";");
					List<String> skuIds = new ArrayList<String>();
					for (int i = 0; i < retArray.length; ++i) {
						skuIds.add(retArray[i]);
					}
					// true asks for full SKU details, which supply the title, description and
					// price used by the listener.
					mHelper.queryInventoryAsync(true, skuIds, mGotInventoryListener);
				}
			}
		});
	}

	@Override
	public void tryPurchase(final String pSkuId, String params) {
		if (!mIsServiceInstalled) {
			return;
		}
		Log.d("ccLOG", "tryPurchase [" + pSkuId + "]");

		if (ZalreNixBuildConfig.BuildWithDebug()) {
			Log.d("ccLOG", "Launching purchase flow for " + pSkuId);
		}
		// The caller's params string goes through unchanged as the developer payload.
		String payload = params;
		mHelper.launchPurchaseFlow(ZalreNixActivity.getInstance(), pSkuId, "inapp", RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// no helper exists when Google Play is not installed
		if (mHelper == null) {
			return false;
		}
		// Pass on the activity result to the helper for handling
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// no-op
	}

	@Override
	public void onResume() {
		// no-op
	}

	@Override
	public void onPause() {
		// no-op
	}

	@Override
	public void flushData() {
		// no-op
	}

	@Override
	public void onDestroy() {
		// no-op
	}

	/**
	 * A missing package yields false. A found package counts only when its label is non-null and
	 * not "Market".
	 */
	public static boolean isGooglePlayInstalled() {
		PackageManager pm = ZalreNixActivity.getInstance().getPackageManager();
		boolean app_installed;
		try {
			ApplicationInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES).applicationInfo;
			String label = (String) info.loadLabel(pm);
			app_installed = (label!=null && !label.equals("Market") );
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
}
