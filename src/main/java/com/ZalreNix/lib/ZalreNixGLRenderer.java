/*
 * Drives the native game loop from a GLSurfaceView. It initialises native code on the first
 * surface, renders once per frame and throttles to about 60 frames per second. The activity
 * forwards pause and resume through handleOnPause and handleOnResume, which reach native code only
 * after initialisation.
 */
package com.ZalreNix.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ZalreNixGLRenderer implements GLSurfaceView.Renderer {
	
	// ===========================================================
	// Constants
	// ===========================================================
	
	private static final long NANOSECONDSPERSECOND = 1000000000L;
	private static final long NANOSECONDSPERMILLISECOND = 1000000;
	/**
	 * One sixtieth of a second in nanoseconds, about 16,666,666.
	 */
	private static long animationInterval = (long)(1.0 / 60 * ZalreNixGLRenderer.NANOSECONDSPERSECOND);
	
	// ===========================================================
	// Fields
	// ===========================================================
	
    private static boolean mInitialized=false;
	private long last;
	
	@Override
	public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		// init native side only once
		if (!mInitialized)
		{
			// The flag is static, so native init runs once per process even when the surface is
			// recreated.
			this.nativeInit();
			this.last = System.nanoTime();
			
			//clear to black
			gl.glClearColor(0, 0, 0, 1);
        	gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        	
        	ZalreNixActivity.mActivity.hideStartupDlg();//hide startup dlg
			mInitialized=true;
		}		
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		//clear to black
		gl.glClearColor(0, 0, 0, 1);
    	gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	}
	
	public void handleOnPause() 
	{
        if (mInitialized) {
        	nativeOnPause();
        }
    }
	
	public void handleOnResume() {
		if (mInitialized) {
            nativeOnResume();
    		// Resetting the timestamp keeps the time spent paused from counting as frame time.
    		this.last = System.nanoTime();

        }
    }

	@Override
	public void onDrawFrame(GL10 gl) {
		final long now = System.nanoTime();
		final long interval = now - this.last; 
		this.nativeRender();
		
		if (interval < animationInterval){
			try {
				// Sleeps twice the shortfall, in milliseconds. A 10 ms frame sleeps (16,666,666 -
				// 10,000,000) * 2 / 1,000,000 = 13 ms. Any exception from the sleep is ignored.
				Thread.sleep((animationInterval - interval) * 2 / ZalreNixGLRenderer.NANOSECONDSPERMILLISECOND);
			} catch (Exception e){
				
			}
		}
		this.last = now;
	}

	private static native void nativeRender();
	private static native void nativeOnPause();
	private static native void nativeOnResume();
	private static native void nativeInit();
	//===========================================================
	// set & get
	// ===========================================================
	
	static boolean isInitialized() {
		return mInitialized;
	}

    	
}
