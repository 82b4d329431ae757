/*
 * Starts the game and checks its first steps: the startup dialog shows the startup image, the
 * native side first gets the bundle id, and creating a surface hides the dialog and renders, while
 * a later surface does not initialise again.
 */
package com.welvedex.iShuffleBowling2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's start. Run alone, it is the README's start command: it prints the log as it goes.
 */
public class StartTest extends GameTest {

	@Override
	public void startGame() throws Exception {
		// Set before super.startGame so the start-up log is printed too; stopPrinting clears it so
		// later tests stay quiet.
		ShadowLog.stream = System.out;
		super.startGame();
	}

	@After
	public void stopPrinting() {
		ShadowLog.stream = null;
	}

	@Test
	public void startsAndRunsTheGame() throws Exception {
		Dialog startupDlg = ShadowDialog.getLatestDialog();
		assertTrue(startupDlg.isShowing());
		ImageView image = (ImageView) ((ViewGroup) startupDlg.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.startup, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals("[nativeSetBundleId com.welvedex.iShuffleBowling2]", nativeLog().toString());

		createSurface(3);
		assertFalse(startupDlg.isShowing());
		// subList(2, 5) takes entries 2 to 4, so the three frames drawn follow the first two
		// entries.
		assertEquals(Collections.nCopies(3, "nativeRender"), nativeLog().subList(2, 5));
		createSurface(1);
		// After a second surface, nativeInit still appears just once in the whole log.
		assertEquals(1, Collections.frequency(nativeLog(), "nativeInit"));
	}
}
