package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for Google Play's in-app billing binder interface, version 3, which Play hands out and
 * which is not here: only the calls IabHelper makes. Each Bundle answer holds an int
 * "RESPONSE_CODE" (0 OK, 3 billing unavailable, 4 item unavailable, 7 item already owned, 8 item
 * not owned). A binder from another process is not supported: asInterface gives null for it.
 */
public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	// skusBundle holds the ids as "ITEM_ID_LIST"; the answer holds "DETAILS_LIST", one JSON each.
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			throws RemoteException;

	// The answer holds the PendingIntent "BUY_INTENT" that starts the purchase.
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	// The answer holds "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST" and
	// "INAPP_DATA_SIGNATURE_LIST".
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder pBinder) {
			return pBinder == null ? null : (IInAppBillingService) pBinder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
