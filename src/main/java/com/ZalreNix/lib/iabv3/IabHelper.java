/*
 * Wraps Google Play's in-app billing service: startSetup binds the service and checks support,
 * queryInventoryAsync fetches product details, launchPurchaseFlow opens the purchase screen,
 * handleActivityResult takes its result, and consumeAsync lets a bought item be bought again.
 * Every call after setup goes through mService, which is null until the binding connects and again
 * after it drops, so startSetup must have reported success first. A purchase under way is held as
 * the pair mRequestCode and mPurchaseListener until its result arrives. Query and consume run the
 * binder call on a new thread and post the listener call to the main looper.
 */
package com.ZalreNix.lib.iabv3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play in-app billing, version 3, over Play's binder interface IInAppBillingService.
 * Queries and consumption ask Play off the UI thread; every listener is called on the UI thread.
 * A purchase counts only when Play's signature of it verifies against the app's public key.
 */
public class IabHelper {

	// Play's response codes, and this helper's own (negative) ones
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Code 3 is reported here both when binding fails and when billing is not set up; code 7 makes
	 * launchPurchaseFlow look up the item already owned.
	 */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	/**
	 * Set only by this helper: -1001 for a failed binder call, -1002 for a missing or unparsable
	 * reply, -1003 for a bad signature, -1004 when the purchase screen cannot start, -1005 when
	 * the screen returns without RESULT_OK.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/**
	 * Setup, product queries and consumption pass API 3 with the inapp type; purchases use the
	 * caller's pItemType instead.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Worker threads post their listener calls through this handler, which runs them on the main
	 * looper.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * Set by onServiceConnected and cleared by onServiceDisconnected; checkBillingSupported and
	 * launchPurchaseFlow report code 3 while it is null.
	 */
	private IInAppBillingService mService = null;
	/**
	 * handleActivityResult accepts a result only when its code equals this one and
	 * mPurchaseListener is set.
	 */
	private int mRequestCode = 0;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	/**
	 * pBase64PublicKey is the app's RSA public key from Play, Base64, that signs its purchases.
	 */
	public IabHelper(Context pContext, String pBase64PublicKey) {
		// Binding and package lookups go through the application context rather than pContext
		// itself.
		mContext = pContext.getApplicationContext();
		mSignatureBase64 = pBase64PublicKey;
	}

	public void enableDebugLogging(boolean pEnable) {
		mDebugLog = pEnable;
	}

	/**
	 * Binds Play's billing service, then checks that it supports in-app items. Called again once
	 * bound, it checks again on the same service.
	 */
	public void startSetup(final OnIabSetupFinishedListener pListener) {
		if (mService != null) {
			checkBillingSupported(pListener);
			return;
		}
		ServiceConnection serviceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName pName, IBinder pBinder) {
				// The listener hears the setup result only once the binding connects.
				mService = IInAppBillingService.Stub.asInterface(pBinder);
				checkBillingSupported(pListener);
			}

			@Override
			public void onServiceDisconnected(ComponentName pName) {
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// bindService returns false when no installed service answers the intent; the listener
		// then hears code 3 at once and mService stays null.
		if (!mContext.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
			pListener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	private void checkBillingSupported(OnIabSetupFinishedListener pListener) {
		// Starts at code 3 so that a null mService reports billing as unavailable without a binder
		// call.
		int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		try {
			if (mService != null) {
				response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
			}
		} catch (RemoteException e) {
			response = IABHELPER_REMOTE_EXCEPTION;
		}
		logDebug("billing supported: response " + response);
		// Any response but 0, including -1001, gets the same failure message; only the code tells
		// them apart.
		pListener.onIabSetupFinished(new IabResult(response,
				response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 is not available."));
	}

	/**
	 * Asks Play for the details of pMoreSkus when pQuerySkuDetails is set; the Inventory holds those
	 * that Play lists.
	 */
	public void queryInventoryAsync(final boolean pQuerySkuDetails, final List<String> pMoreSkus,
			final QueryInventoryFinishedListener pListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				// With pQuerySkuDetails false nothing is asked of Play and the listener gets an
				// empty Inventory with success.
				if (pQuerySkuDetails) {
					try {
						Bundle query = new Bundle();
						// The Bundle takes an ArrayList, so the skus are copied; Play answers with
						// one JSON string per product it lists, and skus it does not list are
						// absent from the Inventory.
						query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(pMoreSkus));
						Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
						int response = details.getInt("RESPONSE_CODE");
						if (response != BILLING_RESPONSE_RESULT_OK) {
							result = new IabResult(response, "Error querying the products' details.");
						} else {
							// A JSON error on one entry stops the loop, so the Inventory keeps the
							// entries added before it while the result reports -1002.
							for (String json : details.getStringArrayList("DETAILS_LIST")) {
								inventory.addSkuDetails(new SkuDetails(json));
							}
						}
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying the products.");
					} catch (JSONException e) {
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad product details from Play.");
					}
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						pListener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Starts Play's purchase screen for pSku; its result comes back through handleActivityResult
	 * with pRequestCode. An item already owned reaches pListener at once, with the owned purchase.
	 */
	public void launchPurchaseFlow(Activity pActivity, String pSku, String pItemType, int pRequestCode,
			OnIabPurchaseFinishedListener pListener, String pExtraData) {
		IabResult result;
		Purchase ownedPurchase = null;
		try {
			if (mService == null) {
				result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
			} else {
				Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), pSku, pItemType, pExtraData);
				int response = buyIntentBundle.getInt("RESPONSE_CODE");
				if (response == BILLING_RESPONSE_RESULT_OK) {
					// The pair is set before the screen starts, so that the result arriving with
					// pRequestCode finds its listener.
					mRequestCode = pRequestCode;
					mPurchaseListener = pListener;
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					// On success the method returns here without calling pListener; the outcome
					// reaches it later through handleActivityResult.
					pActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), pRequestCode, new Intent(), 0, 0, 0);
					return;
				}
				result = new IabResult(response, "Unable to buy item (response " + response + ").");
				// For code 7 the listener gets the owned purchase along with the non-zero result,
				// so the caller can tell an owned item from a failed one.
				if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
					ownedPurchase = findOwnedPurchase(pSku, pItemType);
				}
			}
		} catch (IntentSender.SendIntentException e) {
			// The pair was set before the failed start, so the listener is cleared and a later
			// result with this code is refused.
			mPurchaseListener = null;
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the purchase intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase.");
		} catch (JSONException e) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data from Play.");
		}
		// Failures and the owned-item case end here, calling pListener on the calling thread
		// rather than through mHandler.
		pListener.onIabPurchaseFinished(result, ownedPurchase);
	}

	private Purchase findOwnedPurchase(String pSku, String pItemType) throws RemoteException, JSONException {
		// Play returns three parallel lists of skus, purchase data and signatures; a null
		// continuation token starts from the first page.
		Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), pItemType, null);
		// The sku's position picks its data and signature: with items [gem50, gem10], gem10 is at
		// index 1, so both entries at index 1 form the Purchase; -1 means not owned and gives
		// null.
		int index = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").indexOf(pSku);
		if (index < 0) {
			return null;
		}
		return new Purchase(owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(index),
				owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(index));
	}

	/**
	 * Takes the result of the purchase screen started for the request code of the purchase under
	 * way, and returns false for any other.
	 */
	public boolean handleActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		// Any other request code, or a second result after the listener was taken, returns false
		// so the caller can offer the result elsewhere.
		if (pRequestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so the listener can start another purchase.
		mPurchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		// A missing intent and a missing RESPONSE_CODE extra both count as -1002.
		int response = pData == null ? IABHELPER_BAD_RESPONSE : pData.getIntExtra("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
		// The result code is checked first: a screen closed without RESULT_OK reports -1005
		// whatever response it carries.
		if (pResultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item (response " + response + ").");
		} else {
			String sData = pData.getStringExtra("INAPP_PURCHASE_DATA");
			String sSignature = pData.getStringExtra("INAPP_DATA_SIGNATURE");
			// The JSON is parsed only after the signature verifies; a bad signature gives -1003
			// and a null purchase.
			if (!verifyPurchase(sData, sSignature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			} else {
				try {
					purchase = new Purchase(sData, sSignature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data from Play.");
				}
			}
		}
		logDebug("purchase finished: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	// pSignature is Play's SHA1withRSA signature of pData, Base64.
	private boolean verifyPurchase(String pData, String pSignature) {
		if (pData == null || pSignature == null) {
			return false;
		}
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			// On each call the app key is decoded into an X.509 RSA public key, which then checks
			// the UTF-8 bytes of the data against the decoded signature.
			signature.initVerify(KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			signature.update(pData.getBytes("UTF-8"));
			return signature.verify(Base64.decode(pSignature, Base64.DEFAULT));
		} catch (Exception e) {
			// a key or signature that is not valid Base64 or RSA verifies nothing
			return false;
		}
	}

	/**
	 * Consumes pPurchase by its token, so that it can be bought again.
	 */
	public void consumeAsync(final Purchase pPurchase, final OnConsumeFinishedListener pListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// Play finds the item by the purchaseToken taken from the purchase JSON; any
					// response but 0 is passed on as the result code.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), pPurchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume." : "Error consuming (response " + response + ").");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						pListener.onConsumeFinished(pPurchase, finalResult);
					}
				});
			}
		}).start();
	}

	private void logDebug(String pMsg) {
		if (mDebugLog) {
			// BillingTest waits on this ccLOG tag for messages logged with debugging on.
			Log.d("ccLOG", "IabHelper: " + pMsg);
		}
	}
}
