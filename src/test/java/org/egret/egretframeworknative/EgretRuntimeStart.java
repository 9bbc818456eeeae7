package org.egret.egretframeworknative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (see README): launches EgretRuntimeActivity in Robolectric for the game that
 * -Degret.root, -Degret.id and -Degret.url name, plays the GL host's part (surface created at
 * the view's size, a few frames) and prints the log, the engine stand-in's among it.
 */
@RunWith(RobolectricTestRunner.class)
public class EgretRuntimeStart {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		EgretRuntimeActivity activity = EgretRuntimeActivityTest.launch(System.getProperty("egret.root", "target/egret"),
				System.getProperty("egret.id", "demo"), System.getProperty("egret.url", "")).get();
		Thread.sleep(500);
		MyRenderer renderer = activity.mView.mRenderer;
		renderer.onSurfaceCreated(null, null);
		for (int i = 0; i < 3; i++) {
			renderer.onDrawFrame(null);
		}
		Thread.sleep(500);
	}
}
