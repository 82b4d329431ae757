package com.welvedex.iShuffleBowling2;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import com.ZalreNix.lib.ZalreNixGLRenderer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts MainActivity as the launcher would, and drives what the host does that Robolectric
 * does not: the GL surface and its frames. Every test class runs on this one configuration, so
 * that the native stand-in is loaded once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	protected ActivityController<MainActivity> mController;
	protected MainActivity mActivity;

	@Before
	public void startGame() throws Exception {
		// nativeInit runs once a process: each test starts as a new process would.
		Field initialized = ZalreNixGLRenderer.class.getDeclaredField("mInitialized");
		initialized.setAccessible(true);
		initialized.set(null, false);
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
	}

	protected static List<String> log(String pTag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(pTag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	protected static List<String> nativeLog() {
		return log("ShuffleBowling2");
	}

	protected GLSurfaceView glView() {
		return (GLSurfaceView) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
	}

	// The host's first creation of the GL surface, a size and pFrames frames.
	protected void createSurface(int pFrames) throws Exception {
		Field rendererField = GLSurfaceView.class.getDeclaredField("mRenderer");
		rendererField.setAccessible(true);
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) rendererField.get(glView());
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> null);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 800, 480);
		for (int i = 0; i < pFrames; i++) {
			renderer.onDrawFrame(gl);
		}
		idleMain();
	}

	// Waits until the GL thread has run what was queued before, then runs what it posted to the UI.
	protected void waitForGLThread() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		glView().queueEvent(done::countDown);
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("the GL thread did not run");
		}
		idleMain();
	}

	// Waits until what background threads posted to the UI thread has run, as far as pWhat.
	protected static void idleMainUntil(String pTag, String pWhat) throws Exception {
		for (int i = 0; i < 1000 && !String.join("\n", log(pTag)).contains(pWhat); i++) {
			Thread.sleep(10);
			idleMain();
		}
	}

	protected static void idleMain() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
