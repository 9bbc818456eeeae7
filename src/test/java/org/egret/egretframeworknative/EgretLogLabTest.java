/*
 * Checks that a game launch posts one report to the server named by the egret.log.url property.
 * The report is built from the device, the runtime version and the log kept on disk. Later runtime
 * entries are written to that file rather than posted.
 */
package org.egret.egretframeworknative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.LogServer;

/** EgretLogLab posts once a JVM: this class runs in a JVM of its own (surefire's reuseForks=false). */
@RunWith(RobolectricTestRunner.class)
public class EgretLogLabTest {
	@Rule
	public TemporaryFolder games = new TemporaryFolder();

	@Test
	public void aRunPostsItsReportOnceAndKeepsTheRest() throws Exception {
		// Port 0 lets the system pick a free port.
		LogServer logServer = new LogServer(0);
		System.setProperty("egret.log.url", "http://localhost:" + logServer.server.getAddress().getPort() + "/post.php");
		File logFile = games.newFile("egret.log");
		// writeUTF stores a length-prefixed string, the same form read back at the end.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(logFile))) {
			out.writeUTF("{\"log\":[\"earlier\"]}");
		}

		EgretRuntimeActivity activity = EgretRuntimeActivityTest.launch(games.getRoot().getPath(), "g1", "").get();
		Thread.sleep(1000);
		// Calls the surface callback directly; the report is expected after it.
		activity.mView.mRenderer.onSurfaceCreated(null, null);
		String body = logServer.bodies.poll(10, TimeUnit.SECONDS);
		// The body is form-encoded: runtime= followed by URL-encoded JSON.
		assertTrue(body, body.startsWith("runtime="));
		JSONObject report = new JSONObject(URLDecoder.decode(body.substring("runtime=".length()), "UTF-8"));
		JSONObject device = report.getJSONObject("device");
		assertTrue(device.has("brand") && device.has("model") && device.has("android"));
		assertEquals(EgretRuntime.getRuntimeVersion(), device.getString("runtime"));
		assertEquals("[\"earlier\"]", report.getJSONArray("log").toString());
		// The earlier file log is carried over, while the runtime list starts empty.
		assertEquals(0, report.getJSONArray("runtime").length());

		EgretLogLab.postRuntime("frame stalled");
		// A second post within a second would show the report went out more than once.
		assertNull(logServer.bodies.poll(1, TimeUnit.SECONDS));
		try (DataInputStream in = new DataInputStream(new FileInputStream(logFile))) {
			assertEquals("[\"frame stalled\"]", new JSONObject(in.readUTF()).getJSONArray("runtime").toString());
		}
		logServer.server.stop(0);
	}
}
