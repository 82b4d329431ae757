/*
 * Android entry activity that loads the native ShuffleBowling2 library once at class load, then
 * sets a bundle string and startup image before base creation.
 */
package com.welvedex.iShuffleBowling2;

import android.os.Bundle;

import com.ZalreNix.lib.ZalreNixActivity;

public class MainActivity extends ZalreNixActivity {
	
	/************
	 * Load library
	 ************/
	static {
        System.loadLibrary("ShuffleBowling2");
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
    	setBundleStringId(R.string.bundle_id);
    	setStartupImgId(R.drawable.startup, 0xFF000000, false);
        // The setters run first so their values are already stored when the base class's onCreate
        // executes.
        super.onCreate(savedInstanceState);
    }
}
