/*
 * Billing backend built on the WiGame payment library, with optional SoulGame reporting.
 * initPayment must run first: it reads keys from a semicolon-separated string, initialises WiGame
 * and, when a game id is given, records one activation per install. setProductsInfo fills a
 * product-to-price map. The purchase callbacks read that map to report outcomes to SoulGame, and
 * they also pass the results to ZalreNixActivity.
 */
package com.ZalreNix.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.soul.game.SoulGame;
import com.wiyun.game.WiGame;
import com.wiyun.game.WiGamePaymentCallback;

import java.util.HashMap;

public class ZalreNixBillingSoulPay implements ZalreNixBillingInterface
{
	/**
	 * Empty means SoulGame reporting is off; it is only set when initPayment gets a third field.
	 */
	private String mSoulGameId = "";
	private HashMap<String,String> mProductsInfo=new HashMap<String, String>();
	
	@Override
	public void initPayment(String pPublicKey, String pParams,boolean pSandBox)
	{
		// Accepts "appKey;secretKey" or "appKey;secretKey;gameId"; fields after the third are
		// ignored, and fewer than two skip initialisation entirely.
		String[] strArray = pParams.split(";");
		if(strArray.length>=2)
		{
			String appKey,secretKey;
			if(strArray.length==2)
			{
				appKey=strArray[0];
				secretKey=strArray[1];
			}
			else{
				appKey=strArray[0];
				secretKey=strArray[1];
				mSoulGameId=strArray[2];
			}
			WiGame.init(ZalreNixActivity.mActivity,appKey,secretKey,ZalreNixActivity.getAppVersion());
			WiGame.setSandboxMode(pSandBox);
			// The "active" flag in private preferences makes activation happen once per install
			// rather than once per launch.
			if(!mSoulGameId.equals(""))
			{
				SharedPreferences sp = ZalreNixActivity.mActivity.getSharedPreferences("soulpay_info", Activity.MODE_PRIVATE);
				String activeFlag = sp.getString("active", "");
				
				if(activeFlag.equals(""))
				{
					SoulGame.activeCount(ZalreNixActivity.mActivity, mSoulGameId);
					SharedPreferences.Editor editor = sp.edit();
	               	editor.putString("active", "true");
	               	editor.commit();
					Log.d("ccLOG","SoulGame ["+mSoulGameId+"] actived.");
				}
			}
		}
	}
	
	@Override
	public void queryProducts(String pProducts)
	{
		//do nothing
	}
	@Override
	public void setProductsInfo(String pProductsInfo)
	{
		// Expects "sku,price;sku,price". For example, "gem1,6;gem2,12" maps gem1 to "6". Each
		// price must be an integer, because the buy callbacks pass it to parseInt.
		String[] strArray = pProductsInfo.split(";");
		for(int i=0;i<strArray.length;i++)
		{
			String[] tmp=strArray[i].split(",");
			mProductsInfo.put(tmp[0], tmp[1]);
		}		
	}		
	@Override
	public void tryPurchase(String pSku, String pReserved)
	{
		Log.d("ccLOG", "Launching purchase flow for " + pSku);
		WiGame.buy(pSku,"",null,mWiPayClient);
	}
	
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) 
	{
		//soulpay don't need.
		return false;
	}
	
	private WiGamePaymentCallback mWiPayClient = new WiGamePaymentCallback()
	{
		//Buy product success
		@Override
		public void onBuyProductOK(String paramString)
		{
			// Reports to the activity with second argument 0 here and 1 in the failure path. It
			// then reaches this object through the activity's billing object, which must be a
			// ZalreNixBillingSoulPay for the cast to hold.
			ZalreNixActivity.billingSetPurchaseResult(1, 0, "", "");
			ZalreNixBillingSoulPay billingObj=(ZalreNixBillingSoulPay) ZalreNixActivity.mActivity.getBillingObject();
			billingObj.onBuyOkay(paramString);
		}
		
		//Buy product failed
		@Override
		public void onBuyProductFailed(String paramString)
		{
			ZalreNixActivity.billingSetPurchaseResult(1, 1, "onBuyProductFailed", "");
			ZalreNixBillingSoulPay billingObj=(ZalreNixBillingSoulPay) ZalreNixActivity.mActivity.getBillingObject();
			billingObj.onBuyFailed(paramString);
		}
	};
	
	public void onBuyOkay(String pItem)
	{
		if(!mSoulGameId.equals(""))
		{
			String sMoney=mProductsInfo.get(pItem);
			SoulGame.onBuyProductOK(ZalreNixActivity.mActivity,mSoulGameId,ZalreNixActivity.getAppVersion(),pItem,Integer.parseInt(sMoney));
			Log.d("ccLOG","onBuyOkay "+pItem+" "+sMoney);
		}
	}

	public void onBuyFailed(String pItem)
	{
		if(!mSoulGameId.equals(""))
		{
			String sMoney=mProductsInfo.get(pItem);
			SoulGame.onBuyProductFailed(ZalreNixActivity.mActivity,mSoulGameId,ZalreNixActivity.getAppVersion(),pItem,Integer.parseInt(sMoney));
			Log.d("ccLOG","onBuyFailed "+pItem+" "+sMoney);
		}
	}
	
}
