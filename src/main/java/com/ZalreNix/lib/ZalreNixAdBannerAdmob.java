/*
 * Shows a single banner from the Google Mobile Ads library over the activity and reports load
 * results to ZalreNixActivity. loadAdBanner creates the AdView, wraps it in a full-screen
 * RelativeLayout overlay and requests an ad. The inner listener then calls the static adDidOkay or
 * adDidFailed. On success the banner is placed by setBannerPos, using the slot stored at load
 * time, and its fixed 640x100 size is passed on. The static callbacks go through mInstance, so an
 * instance must be constructed before any ad event arrives.
 */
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

public class ZalreNixAdBannerAdmob implements ZalreNixAdBannerInterface
{
	/**
	 * Set by the most recent constructor call; the static callbacks need it to be non-null.
	 */
	private static ZalreNixAdBannerAdmob mInstance=null;

	private AdView mAdmobView = null;
	/**
	 * Slot index 0-8 chosen at load time and read later by setBannerPos once an ad arrives.
	 */
	private int mAdBannerPos = 0;

	public ZalreNixAdBannerAdmob()
	{
		mInstance = this;
	}

	public static ZalreNixAdBannerAdmob getInstance()
	{
		return mInstance;
	}

    //load banner from Admob
    @Override
    public void loadAdBanner(String pPID, String pKeyWords, int pPos) 
	{
		// Stored now because placement only happens after the ad is received.
		mAdBannerPos = pPos;
		
        // Create the banner view
        mAdmobView = new AdView(ZalreNixActivity.mActivity, AdSize.BANNER, pPID); 
        // Set an AdListener to be notified of banner events
        mAdmobView.setAdListener(new AdmobAdListener());

        // The full-screen RelativeLayout lets margins set later place the banner anywhere over the
        // game view without changing the view's own layout.
        RelativeLayout relLayout = new RelativeLayout(ZalreNixActivity.mActivity);
        RelativeLayout.LayoutParams layoutParamsAdmob = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        relLayout.addView(mAdmobView,layoutParamsAdmob);
        ZalreNixActivity.mActivity.addContentView(relLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest();
        mAdmobView.loadAd(adRequest);
    }
	
	/**
	 * Needs loadAdBanner to have run, since mAdmobView is only assigned there; GONE, unlike
	 * INVISIBLE, also removes the banner from layout.
	 */
	@Override
	public void showAdBanner(boolean pShow) 
	{
		if(pShow)
			mAdmobView.setVisibility(View.VISIBLE);
		else
			mAdmobView.setVisibility(View.GONE);
	}
	
	/**
	 * Get the size of the current Admob banner.
	 * 
	 * @return current banner size, or 0x0 if no banner was created.
	 */
	public Point getAdBannerSize()
	{
		//Note: We use 640x100 as max size for Admob for now.
		if(mAdmobView != null)
		{
			// Fixed size, not read from the view; setBannerPos uses the same 640x100 figures.
			return new Point(640,100);
		}
		else
		{
			return new Point(0,0);
		}		
	}	
	
	public static void adDidOkay()
	{
		Point pt=mInstance.getAdBannerSize();
		mInstance.setBannerPos();
		ZalreNixActivity.loadAdDidOkay("admob", pt.x, pt.y);
	}
	
	public static void adDidFailed(String pError)
	{
		ZalreNixActivity.loadAdDidFailed("admob",pError);
	}
	
	/**
	 * Sets margins inside the full-screen overlay. With a width of at least 640, slots are 0
	 * bottom-left, 1 bottom-right, 2 bottom-centre, 3 middle-left, 4 middle-right, 5 centre, 6
	 * top-left, 7 top-right and 8 top-centre. For example, slot 2 on an 800x480 screen gives left
	 * 80, top 380 and right 80. Slots outside 0-8 keep zero margins.
	 */
	public void setBannerPos()
	{
		if(mAdmobView!=null)
		{
			RelativeLayout.LayoutParams  layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	        int width = ZalreNixActivity.getScreenWidth();
	        int height = ZalreNixActivity.getScreenHeight();
	        switch(mAdBannerPos)
	        {
	        	case 0:
	        	// On screens narrower than 640, every slot gets these same top-left margins, with
	        	// a negative right margin.
	        	if(width<640){
					layoutParams.setMargins(0, 0, width-640, 100);
				}else
					layoutParams.setMargins(0, height-100, width-640, 0);
	        		break;
	        	case 1:
					if(width<640){
						layoutParams.setMargins(0, 0, width-640, 100);
					}else
					layoutParams.setMargins(width-640, height-100, 0, 0);
	        		break;
	        	case 2:
					if(width<640){
						layoutParams.setMargins(0, 0, width-640, 100);
					}else
					layoutParams.setMargins((width-640)/2, height-100, (width-640)/2, 0);
	        		break;
	        	case 3:
					if(width<640){
						layoutParams.setMargins(0, 0, width-640, 100);
					}else
					layoutParams.setMargins(0, height/2-50, width-640, height/2-50);
	        		break;
	        	case 4:
					if(width<640){
						layoutParams.setMargins(0, 0, width-640, 100);
					}else
					layoutParams.setMargins(width-640, height/2-50, 0, height/2-50);
	        		break;
	        	case 5:
					if(width<640){
						layoutParams.setMargins(0, 0, width-640, 100);
					}else
					layoutParams.setMargins((width-640)/2, height/2-50, (width-640)/2, height/2-50);
	        		break;
	        	case 6:
					if(width<640){
						layoutParams.setMargins(0, 0, width-640, 100);
					}else
					layoutParams.setMargins(0, 0, width-640, 100);	
	        		break;
	        	case 7:
					if(width<640){
						layoutParams.setMargins(0, 0, width-640, 100);
					}else
					layoutParams.setMargins(width-640, 0, 0, 100);
	        		break;
	        	case 8:
					if(width<640){
						layoutParams.setMargins(0, 0, width-640, 100);
					}else
					layoutParams.setMargins((width-640)/2, 0, (width-640)/2, 100);
	        		break;
	        }
	        mAdmobView.setLayoutParams(layoutParams);	
		}
		
	}
	
	// Admob AD listener
    public class AdmobAdListener implements AdListener {

        @Override
        public void onDismissScreen(Ad ad) {
        }

        @Override
        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
        	ZalreNixAdBannerAdmob.adDidFailed(error.toString());
        }

        @Override
        public void onLeaveApplication(Ad ad) {
        }

        @Override
        public void onPresentScreen(Ad ad) {
        }

        @Override
        public void onReceiveAd(Ad ad) {
        	// Runs for each received ad, so size and position are applied again on every load.
        	ZalreNixAdBannerAdmob.adDidOkay();
        }
    }
}
