package com.ZalreNix.lib;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Static facade over banner providers. Only the "admob" type is handled; other types are ignored.
 */
public class ZalreNixAdBanners
{
	private static ZalreNixAdBanners mInstance=null;
	
	//AdBanner provider
	private AdView mAdmobView = null;
	private int mAdBannerPos = 0;

	public ZalreNixAdBanners()
	{
		// The static entry points and the ad callbacks act on the last constructed instance.
		mInstance = this;
	}
	
	public static ZalreNixAdBanners getInstance()
	{
		return mInstance;
	}
		
	//load banner from different ad platform provider, currently only support Admob.
	public static void loadAdBanner(String pAdType, String pPID, String pKeyWords, int pPos)
	{
		// pAdType must not be null, since equals is called on it.
		if(pAdType.equals("admob"))
			mInstance.loadAdmob(pPID, pKeyWords, pPos);
	}
	
	//Show banner from different ad platform provider
	public static void showAdBanner(String pAdType)
	{		
		if(pAdType.equals("admob"))
			mInstance.showAdmob(true);
	}
	
	//hide banner from different ad platform provider
	public static void hideAdBanner(String pAdType)
	{
		if(pAdType.equals("admob"))
			mInstance.showAdmob(false);
	}
	
	/**
	 * Get Current Shows AdBanner size from different AD provider.
	 * 
	 * @param pAdType - used to identify which AD provider.
	 * @return current banner size.
	 */
	public Point getAdBannerSize(String pAdType)
	{
		//Note: We use 640x100 as max size for Admob for now.
		if(pAdType.equals("admob") && mAdmobView != null)
		{
			return new Point(640,100);
		}		
		else
		{
			return new Point(0,0);
		}		
	}

	//AdBanner open up function: call back when load okay
	public static void adDidOkay(String pType)
	{
		// This is 640x100 once the view exists, or 0x0 for any other type, and it is passed to the
		// native layer as given.
		Point pt=mInstance.getAdBannerSize(pType);
		mInstance.setBannerPos(pType);
		nativeAdDidOkay(pType,pt.x,pt.y);
	}
	
	//AdBanner call back when load failed
	public static void adDidFailed(String pType, String pError)
	{
		nativeAdDidFailed(pType, pError);
	}

	//load banner from Admob
	public void loadAdmob(String pPID, String pKeyWords, int pPos)
	{
		mAdBannerPos = pPos;
		ZalreNixActivity activity = ZalreNixActivity.mActivity;
		
        // Create the banner view
        mAdmobView = new AdView(activity, AdSize.BANNER, pPID); 
        // Set an AdListener to be notified of banner events
        mAdmobView.setAdListener(new AdmobAdListener());

        RelativeLayout r = new RelativeLayout(activity);
        RelativeLayout.LayoutParams rp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        r.addView(mAdmobView,rp);
        // The full-screen RelativeLayout lets setBannerPos position the banner through margins.
        activity.addContentView(r, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest();
        mAdmobView.loadAd(adRequest);
	}
	
	public void showAdmob(boolean pShow)
	{
		// Does nothing before loadAdmob has created the view. INVISIBLE keeps the banner's space
		// in the layout.
		if(mAdmobView != null)
		{
			if(pShow)
				mAdmobView.setVisibility(View.VISIBLE);
			else
				mAdmobView.setVisibility(View.INVISIBLE);
		}		
	}
	
	public void setBannerPos(String pType)
	{
		if(pType.equals("admob") && mAdmobView != null)
		{
			RelativeLayout.LayoutParams  rp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			switch(mAdBannerPos)
			{
				case 0:
					rp.leftMargin=0;
					rp.topMargin=ZalreNixActivity.getScreenHeight()-100;
					break;
				case 1:
					// Centred horizontally at the bottom. For example, 800x480 gives left 80 and
					// top 380.
					rp.leftMargin=(ZalreNixActivity.getScreenWidth()-640)/2;
					rp.topMargin=ZalreNixActivity.getScreenHeight()-100;
					break;
			}
			mAdmobView.setLayoutParams(rp);	
		}
		
		
	}

	// Admob AD listener
    public class AdmobAdListener implements AdListener {

        @Override
        public void onDismissScreen(Ad ad) {
        }

        @Override
        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
        	ZalreNixAdBanners.adDidFailed("admob",error.toString());
        }

        @Override
        public void onLeaveApplication(Ad ad) {
        }

        @Override
        public void onPresentScreen(Ad ad) {
        }

        @Override
        public void onReceiveAd(Ad ad) {
        	// Layout and the native notification happen only after an ad is received.
        	ZalreNixAdBanners.adDidOkay("admob");
        }
    }
    
    //Callbacks into the native game layer
    private static native void nativeAdDidOkay(String type, int width, int height);
    private static native void nativeAdDidFailed(String type, String error);
}
