package com.ZalreNix.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.Locale;

/**
 * The game's activity: shows the startup image until the native layer is initialized, runs
 * ZalreNixGLRenderer in a GLSurfaceView, keeps the plugins and passes the lifecycle on to them.
 */
public class ZalreNixActivity extends Activity {

	public static ZalreNixActivity mActivity = null;

	private int mBundleStringId = 0;
	private int mStartupImgId = 0;
	private int mStartupBgColor = 0xFF000000;
	private boolean mStartupImgStretch = false;
	private Dialog mStartupDlg = null;
	private GLSurfaceView mGLView = null;
	private ZalreNixGLRenderer mRenderer = null;
	private boolean mIsFirstResume = true;
	private ZalreNixPlugin[] mPlugins = null;

	public static ZalreNixActivity getInstance() {
		return mActivity;
	}

	// Set before onCreate: the string resource that names the bundle to the native layer.
	public void setBundleStringId(int pResId) {
		mBundleStringId = pResId;
	}

	// Set before onCreate: the startup image, its background colour, and whether the image is
	// stretched over the screen (true) or shown centred at its own size (false).
	public void setStartupImgId(int pResId, int pBgColor, boolean pStretch) {
		mStartupImgId = pResId;
		mStartupBgColor = pBgColor;
		mStartupImgStretch = pStretch;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		// The startup dialog stays until the renderer calls hideStartupDlg.
		ImageView imgView = new ImageView(this);
		imgView.setImageResource(mStartupImgId);
		imgView.setBackgroundColor(mStartupBgColor);
		imgView.setScaleType(mStartupImgStretch ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER);
		mStartupDlg = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
		mStartupDlg.setContentView(imgView);
		mStartupDlg.show();

		nativeSetBundleId(getString(mBundleStringId));

		mPlugins = new ZalreNixPlugin[] { new ZalreNixBillingV3(), new ZalreNixAdvertiseVungle(),
				new ZalreNixAnalyticsFlurry() };

		mRenderer = new ZalreNixGLRenderer();
		mGLView = new GLSurfaceView(this);
		mGLView.setRenderer(mRenderer);
		setContentView(mGLView);
	}

	/**
	 * Called on the GL thread once the native layer is initialized.
	 */
	public void hideStartupDlg() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mStartupDlg.dismiss();
			}
		});
	}

	/**
	 * The plugin of that category ("Billing", "Advertise", "Analytics") and type name, or null.
	 */
	public ZalreNixPlugin getPlugin(String pCategory, String pTypeName) {
		for (ZalreNixPlugin plugin : mPlugins) {
			if (plugin.getCategory().equals(pCategory) && plugin.getTypeName().equals(pTypeName)) {
				return plugin;
			}
		}
		return null;
	}

	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	public void sendNativeNotify(String pChannel, String pJson) {
		nativeNotify(pChannel, pJson);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		// After a pause an initialized game rebuilds its data in nativeOnResume; the resume dialog
		// shows until that has returned. The first resume follows onCreate and shows none.
		final ZalreNixResumeDialog resumeDlg = (!mIsFirstResume && ZalreNixGLRenderer.isInitialized())
				? new ZalreNixResumeDialog(this) : null;
		mIsFirstResume = false;
		if (resumeDlg != null) {
			resumeDlg.show();
		}
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleOnResume();
				if (resumeDlg != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							resumeDlg.dismiss();
						}
					});
				}
			}
		});
		for (ZalreNixPlugin plugin : mPlugins) {
			plugin.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleOnPause();
			}
		});
		mGLView.onPause();
		for (ZalreNixPlugin plugin : mPlugins) {
			plugin.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		for (ZalreNixPlugin plugin : mPlugins) {
			plugin.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (ZalreNixPlugin plugin : mPlugins) {
			plugin.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (ZalreNixPlugin plugin : mPlugins) {
			plugin.handleActivityResult(requestCode, resultCode, data);
		}
	}

	private static native void nativeSetBundleId(String pBundleId);
	private static native void nativeNotify(String pChannel, String pJson);
}
