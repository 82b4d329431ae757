package com.ZalreNix.lib;

import android.content.Intent;
import android.os.Bundle;

/**
 * What every plugin shares: its name, its set-up by the game, and the activity's lifecycle.
 */
public interface ZalreNixPlugin {
	String getCategory();
	String getTypeName();
	void initPlugin(String configParams); // configParams is a JSON object of the plugin's keys
	void flushData();
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);
	void onSaveInstanceState(Bundle outState);
	void onResume();
	void onPause();
	void onDestroy();
}
