/*
 * Drives the GooglePay billing plugin against mPlay, a billing service registered so that the
 * plugin's bind intent reaches it. Each test installs it, initialises the plugin with a public
 * key, then checks what the plugin sends the game: each nativeNotify appears as a line in the
 * native log, and lastNotify parses the last one. Product lists arrive as add_product lines with
 * idx 0, 1, and so on, closed by idx -1; purchases arrive as a purchase action with result, info
 * and sig. One line is logged before any billing call, so billing lines start at index 1.
 */
package com.welvedex.iShuffleBowling2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ZalreNix.lib.ZalreNixBillingPlugin;
import com.android.vending.billing.InAppBillingStandIn;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The Google Play billing plugin against the stand-in Play, installed and bound as Play would be.
 */
public class BillingTest extends GameTest {

	private InAppBillingStandIn mPlay;
	private ZalreNixBillingPlugin mBilling;

	/**
	 * Two products go into mPlay, a package named com.android.vending is installed, and the
	 * billing bind intent is routed to mPlay, so bindService succeeds.
	 */
	private void installPlay() throws Exception {
		mPlay = new InAppBillingStandIn(mActivity);
		mPlay.addProduct("gem10", "10 Gems", "A pouch of gems", "$0.99");
		mPlay.addProduct("gem50", "50 Gems", "A chest of gems", "$3.99");
		PackageInfo play = new PackageInfo();
		play.packageName = "com.android.vending";
		play.applicationInfo = new ApplicationInfo();
		play.applicationInfo.packageName = play.packageName;
		play.applicationInfo.nonLocalizedLabel = "Google Play Store";
		shadowOf(mActivity.getPackageManager()).installPackage(play);
		shadowOf(mActivity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), mPlay);
		mBilling = (ZalreNixBillingPlugin) mActivity.getPlugin("Billing", "GooglePay");
	}

	/**
	 * The key reaches the plugin as the PublicKey JSON field; the wait ends once the idx -1 line
	 * closing the product list is logged.
	 */
	private void initWithQuery(String pPublicKey, String pSkus) throws Exception {
		mBilling.initPlugin("{\"PublicKey\":\"" + pPublicKey + "\"}");
		mBilling.queryProducts(pSkus);
		idleMainUntil("ShuffleBowling2", "\"idx\":-1");
	}

	// Buys pSku on Play's purchase screen, where the buyer pays or cancels.
	private JSONObject purchase(String pSku, boolean pPays) throws Exception {
		// The started purchase screen is answered with RESULT_OK and mPlay's paid intent, or with
		// RESULT_CANCELED and no data.
		mBilling.tryPurchase(pSku, "");
		Intent purchaseScreen = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		shadowOf(mActivity).receiveResult(purchaseScreen, pPays ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				pPays ? mPlay.pay(pSku) : null);
		return lastNotify();
	}

	private JSONObject lastNotify() throws Exception {
		// Each line reads nativeNotify GooglePay followed by JSON; the prefix is cut off and the
		// rest parsed.
		String last = nativeLog().get(nativeLog().size() - 1);
		return new JSONObject(last.substring("nativeNotify GooglePay ".length()));
	}

	@Test
	public void listsProductsAndBuysThem() throws Exception {
		installPlay();
		initWithQuery(mPlay.getPublicKey(), "gem10;gem50");
		assertEquals(Arrays.asList(
				"nativeNotify GooglePay {\"action\":\"add_product\",\"idx\":0,\"id\":\"gem10\",\"title\":\"10 Gems\","
						+ "\"desc\":\"A pouch of gems\",\"priceStr\":\"$0.99\",\"price\":0}",
				"nativeNotify GooglePay {\"action\":\"add_product\",\"idx\":1,\"id\":\"gem50\",\"title\":\"50 Gems\","
						+ "\"desc\":\"A chest of gems\",\"priceStr\":\"$3.99\",\"price\":0}",
				"nativeNotify GooglePay {\"action\":\"add_product\",\"idx\":-1}"), nativeLog().subList(1, 4));
		// The plugin also stores each product's title, description and price string in the
		// user_info preferences under sku.title, sku.desc and sku.price.
		SharedPreferences prefs = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		assertEquals("10 Gems|A pouch of gems|$0.99", prefs.getString("gem10.title", "") + "|"
				+ prefs.getString("gem10.desc", "") + "|" + prefs.getString("gem10.price", ""));

		mBilling.tryPurchase("gem10", "");
		Intent purchaseScreen = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		Intent paid = mPlay.pay("gem10");
		shadowOf(mActivity).receiveResult(purchaseScreen, Activity.RESULT_OK, paid);
		idleMainUntil("ShuffleBowling2", "\"action\":\"purchase\"");
		JSONObject result = lastNotify();
		assertEquals(0, result.getInt("result"));
		// info and sig carry Play's purchase data and signature unchanged.
		assertEquals(paid.getStringExtra("INAPP_PURCHASE_DATA"), result.getString("info"));
		assertEquals(paid.getStringExtra("INAPP_DATA_SIGNATURE"), result.getString("sig"));
	}

	@Test
	public void eachQuerySetsUpAgainAndEndsItsList() throws Exception {
		installPlay();
		// An empty sku string yields only the end marker; the next query lists gem50 at idx 0, so
		// the index restarts with each query.
		initWithQuery(mPlay.getPublicKey(), "");
		mBilling.queryProducts("gem50");
		idleMainUntil("ShuffleBowling2", "gem50");
		assertEquals(Arrays.asList("nativeNotify GooglePay {\"action\":\"add_product\",\"idx\":-1}",
				"nativeNotify GooglePay {\"action\":\"add_product\",\"idx\":0,\"id\":\"gem50\",\"title\":\"50 Gems\","
						+ "\"desc\":\"A chest of gems\",\"priceStr\":\"$3.99\",\"price\":0}",
				"nativeNotify GooglePay {\"action\":\"add_product\",\"idx\":-1}"), nativeLog().subList(1, nativeLog().size()));
	}

	@Test
	public void aFailedQueryDoesNotBlockTheNextOne() throws Exception {
		installPlay();
		ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the query fails; FLAG_DEBUGGABLE lets the failure show under
		// ccLOG, while nothing reaches the native log.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		mActivity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE; // logs the failure
		mBilling.initPlugin("{\"PublicKey\":\"" + mPlay.getPublicKey() + "\"}");
		mBilling.queryProducts("gem10");
		idleMainUntil("ccLOG", "failed to query inventory");
		assertEquals(1, nativeLog().size());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		mBilling.queryProducts("gem10");
		idleMainUntil("ShuffleBowling2", "\"idx\":-1");
		assertEquals(3, nativeLog().size());
		assertTrue(nativeLog().get(1).contains("\"id\":\"gem10\""));
	}

	@Test
	public void unpaidPurchasesFail() throws Exception {
		installPlay();
		// A second instance of the same service class supplies its own key, so the plugin verifies
		// against a key that did not sign mPlay's purchases.
		initWithQuery(new InAppBillingStandIn(mActivity).getPublicKey(), "gem10");

		JSONObject cancelled = purchase("gem10", false);
		assertEquals(2, cancelled.getInt("result"));
		assertEquals("User Canceled", cancelled.getString("info"));

		// signed by Play, but not with the key the game was given
		JSONObject forged = purchase("gem10", true);
		assertEquals(1, forged.getInt("result"));
		assertEquals("Signature verification failed.", forged.getString("info"));
	}

	@Test
	public void anItemAlreadyOwnedIsConsumed() throws Exception {
		installPlay();
		initWithQuery(mPlay.getPublicKey(), "gem10");
		// Paying first leaves gem10 owned, so the buy request opens no purchase screen and the
		// owned purchase reaches the game with result 0.
		Intent owned = mPlay.pay("gem10");
		mBilling.tryPurchase("gem10", "");
		idleMainUntil("ShuffleBowling2", "\"action\":\"purchase\"");
		JSONObject result = lastNotify();
		assertEquals(0, result.getInt("result"));
		assertEquals(owned.getStringExtra("INAPP_PURCHASE_DATA"), result.getString("info"));

		// consumed: it can be bought again
		mBilling.tryPurchase("gem10", "");
		// A purchase screen starting again shows gem10 is no longer owned.
		assertTrue(shadowOf(mActivity).getNextStartedActivityForResult() != null);
	}

	@Test
	public void withoutPlayNothingIsSent() throws Exception {
		ZalreNixBillingPlugin billing = (ZalreNixBillingPlugin) mActivity.getPlugin("Billing", "GooglePay");
		// Nothing answers the bind intent here, so the query and purchase add no line and start no
		// activity.
		billing.initPlugin("{\"PublicKey\":\"K\"}");
		billing.queryProducts("gem10");
		billing.tryPurchase("gem10", "");
		assertEquals(1, nativeLog().size());
		assertEquals(null, shadowOf(mActivity).getNextStartedActivityForResult());
	}
}
