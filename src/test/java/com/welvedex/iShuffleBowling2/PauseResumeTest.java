/*
 * Checks what a pause and resume of MainActivity do around the game: once the GL surface has drawn
 * a frame, the resume shows the resume dialog, whose text follows the default locale, until the GL
 * thread has run nativeOnPause and nativeOnResume. Without a surface, or on a new activity's first
 * resume, no dialog shows.
 */
package com.welvedex.iShuffleBowling2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ZalreNix.lib.ZalreNixResumeDialog;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PauseResumeTest extends GameTest {

	@After
	public void restoreLocale() {
		// Locale.setDefault changes the whole process, so each test resets it to US for the tests
		// that follow.
		Locale.setDefault(Locale.US);
	}

	// Pauses and resumes the game; the dialog shown by the resume, if any.
	private Dialog pauseAndResume() {
		Dialog before = ShadowDialog.getLatestDialog();
		mController.pause().resume();
		Dialog latest = ShadowDialog.getLatestDialog();
		// A latest dialog unchanged from before means the resume showed none, reported as null.
		return latest == before ? null : latest;
	}

	private static String text(Dialog pDialog) {
		// The dialog's content view holds a layout whose first child is the TextView with the
		// message.
		ViewGroup layout = (ViewGroup) ((ViewGroup) pDialog.findViewById(android.R.id.content)).getChildAt(0);
		return ((TextView) layout.getChildAt(0)).getText().toString();
	}

	@Test
	public void pauseAndResumeReachTheGameWhileTheResumeDialogShows() throws Exception {
		Locale.setDefault(Locale.US);
		createSurface(1);
		Dialog resumeDlg = pauseAndResume();
		assertTrue(resumeDlg instanceof ZalreNixResumeDialog && resumeDlg.isShowing());
		assertEquals("Reloading, Please Wait...", text(resumeDlg));
		waitForGLThread();
		assertFalse(resumeDlg.isShowing());
		assertEquals(Arrays.asList("nativeOnPause", "nativeOnResume"),
				nativeLog().subList(nativeLog().size() - 2, nativeLog().size()));
	}

	@Test
	public void resumeDialogTextFollowsTheCountry() throws Exception {
		createSurface(1);
		Locale.setDefault(Locale.CHINA);
		assertEquals("\ufeff正在重建数据，请稍后...", text(pauseAndResume()));
		Locale.setDefault(Locale.TAIWAN);
		assertEquals("正在重建數據，請稍后...", text(pauseAndResume()));
	}

	@Test
	public void beforeTheSurfaceNothingReachesTheGame() throws Exception {
		assertEquals(null, pauseAndResume());
		waitForGLThread();
		// Only the line from before remains: neither nativeOnPause nor nativeOnResume ran.
		assertEquals(1, nativeLog().size());
	}

	@Test
	public void firstResumeOfANewActivityShowsNoDialog() throws Exception {
		createSurface(1);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(ShadowDialog.getLatestDialog() instanceof ZalreNixResumeDialog);
	}
}
