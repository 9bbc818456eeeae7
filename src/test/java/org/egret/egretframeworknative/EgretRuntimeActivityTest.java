/*
 * Drives EgretRuntimeActivity through Robolectric and checks what reaches the engine by reading
 * messages logged under the EgretEngine tag. Each test launches with a temporary game root, id and
 * URL, then feeds in lifecycle, touch, key, keyboard and surface calls. It then waits with await
 * for the expected engine call, because the view hands work to the GL thread and the UI thread.
 * The controller is torn down after each test.
 */
package org.egret.egretframeworknative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.egret.egretframeworknative.egretjni.EGTEditText;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EgretRuntimeActivityTest {
	@Rule
	public TemporaryFolder games = new TemporaryFolder();
	private ActivityController<EgretRuntimeActivity> controller;

	/**
	 * setup() takes the activity through create, start and resume; EgretLogLabTest launches the
	 * same way.
	 */
	static ActivityController<EgretRuntimeActivity> launch(String root, String id, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EgretRuntimeActivity.class)
				.putExtra(EgretRuntimeActivity.EXTRA_GAME_CENTER_ROOT, root)
				.putExtra(EgretRuntimeActivity.EXTRA_GAME_ID, id)
				.putExtra(EgretRuntimeActivity.EXTRA_GAME_URL, url);
		return Robolectric.buildActivity(EgretRuntimeActivity.class, intent).setup();
	}

	private GL2JNIView start(String root, String id, String url) {
		controller = launch(root, id, url);
		return controller.get().mView;
	}

	/**
	 * Tears down the controller from the latest start, so each test must call start before it
	 * ends.
	 */
	@After
	public void destroy() {
		controller.pause().stop().destroy();
	}

	static List<String> engineLog() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EgretEngine")) {
			calls.add(item.msg);
		}
		return calls;
	}

	/**
	 * Polls up to 500 times at 10 ms, about five seconds, idling the main looper on each pass so
	 * posted UI runnables run. If the call never appears, it fails with the log so far.
	 */
	static void await(String call) throws InterruptedException {
		for (int i = 0; i < 500 && !engineLog().contains(call); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(call + " not in " + engineLog(), engineLog().contains(call));
	}

	@Test
	public void launchStartsTheGameItNamesAndAgainAfterDestroy() throws Exception {
		String root = games.getRoot().getPath();
		GL2JNIView view = start(root, "g1", "host/g1");
		// 99999 is the id the view is found by; the edit text sits first in the same parent.
		assertSame(view, controller.get().findViewById(99999));
		assertTrue(((ViewGroup) view.getParent()).getChildAt(0) instanceof EGTEditText);
		view.mRenderer.onSurfaceCreated(null, null);
		await("nativeInit " + view.getWidth() + " " + view.getHeight() + " " + root + "/ g1 http://host/g1/");
		await("nativeStartNewGame " + root + "/ g1 http://host/g1/");

		controller.pause().stop().destroy();
		view = start(root + "/", "local", "");
		view.mRenderer.onSurfaceCreated(null, null);
		await("nativeStartNewGame " + root + "/ local ");
	}

	/**
	 * mainloop is logged for a frame only while a game runs: none after stopGame, and again after
	 * startNewGame.
	 */
	@Test
	public void framesRunUntilTheGameStopsAndAgainInANewGame() throws Exception {
		String root = games.getRoot().getPath();
		MyRenderer renderer = start(root, "g1", "https://host/g1").mRenderer;
		renderer.onSurfaceCreated(null, null);
		await("nativeStartNewGame " + root + "/ g1 https://host/g1/");
		renderer.onDrawFrame(null);
		await("mainloop");
		EgretRuntime.stopGame();
		await("nativeStopGame");
		// Clearing the log first lets the absence check see only the frame drawn after stopping.
		ShadowLog.clear();
		renderer.onDrawFrame(null);
		assertFalse(engineLog().contains("mainloop"));
		renderer.startNewGame();
		renderer.onDrawFrame(null);
		await("mainloop");
	}

	@Test
	public void backKeyEndsTheGameAndFinishesTheActivity() throws Exception {
		start(games.getRoot().getPath(), "g1", "");
		assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// 4 is KEYCODE_BACK, passed through unchanged.
		await("nativeReturnOrMenuKeyDown 4");
		// Finishing is not immediate, so this polls for up to about a second.
		for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) {
			Thread.sleep(10);
		}
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void pauseAndResumeReachTheEngine() throws Exception {
		start(games.getRoot().getPath(), "g1", "");
		ShadowLog.clear();
		controller.pause();
		await("nativeOnPause");
		controller.resume();
		await("nativeOnResume");
	}

	/**
	 * Builds an event from x,y pairs with pointer ids starting at 5, so the first pointer is 5 and
	 * the second is 6.
	 */
	private static MotionEvent touch(int action, float... xys) {
		int count = xys.length / 2;
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = i + 5;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xys[2 * i];
			coords[i].y = xys[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineInOrder() throws Exception {
		GL2JNIView view = start(games.getRoot().getPath(), "g1", "");
		// Puts pointer index 1 into the action bits, so getActionIndex picks the second pointer
		// for pointer down and pointer up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20)));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 11, 21));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 12, 22));
		// Waiting for the last event is enough, since the GL queue runs events in order.
		await("nativeTouchesCancel 5:(12.0,22.0)");
		List<String> touches = engineLog();
		touches.removeIf(call -> !call.startsWith("nativeTouches"));
		assertEquals(Arrays.asList("nativeTouchesBegin 5:(10.0,20.0)", "nativeTouchesBegin 6:(30.0,40.0)",
				"nativeTouchesMove 5:(11.0,21.0) 6:(31.0,41.0)", "nativeTouchesEnd 6:(31.0,41.0)",
				"nativeTouchesEnd 5:(11.0,21.0)", "nativeTouchesCancel 5:(12.0,22.0)"), touches);
	}

	/**
	 * Text set with handleInsertText appears in the edit text on open. The subList starts at
	 * nativeKeyboardDidShow, so that earlier insert is left out.
	 */
	@Test
	public void keyboardEditsTheEngineText() throws Exception {
		GL2JNIView view = start(games.getRoot().getPath(), "g1", "");
		view.mRenderer.handleInsertText("hi");
		GL2JNIView.openIMEKeyboard();
		await("nativeKeyboardDidShow");
		// Runs the posted UI runnable that fills the edit text.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hi", view.mEditText.getText().toString());
		view.mEditText.getText().append("a");
		view.mEditText.getText().append("b");
		// Removes the b of hiab, which reaches the engine as one deleteBackward and leaves hia.
		view.mEditText.getText().delete(3, 4);
		view.mEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		GL2JNIView.closeIMEKeyboard();
		await("nativeKeyboardDidHide");
		List<String> calls = engineLog();
		assertEquals(Arrays.asList("nativeKeyboardDidShow", "nativeInsertText a", "nativeInsertText b", "nativeDeleteBackward",
				"nativeKeyboardFinish", "nativeKeyboardDidHide"), calls.subList(calls.indexOf("nativeKeyboardDidShow"), calls.size()));
		assertEquals("hia", view.mRenderer.getContentText());
	}

	/**
	 * Both deletes answer THERE_IS_NO_GAME when there is nothing to delete. deleteGame removes one
	 * game's whole tree and spares the others, and deleteAllGame removes the root itself.
	 */
	@Test
	public void deleteGamesAnswersEachResult() throws Exception {
		File root = games.getRoot();
		start(root.getPath(), "g1", "");
		assertEquals(EgretRuntime.THERE_IS_NO_GAME, EgretRuntime.deleteAllGame());
		File save = new File(root, "g1/save/data");
		save.getParentFile().mkdirs();
		save.createNewFile();
		new File(root, "g2").mkdirs();

		assertEquals(EgretRuntime.THERE_IS_NO_GAME, EgretRuntime.deleteGame("g3"));
		assertEquals(EgretRuntime.DELETE_SUCCESS, EgretRuntime.deleteGame("g1"));
		assertFalse(new File(root, "g1").exists());
		assertTrue(new File(root, "g2").exists());
		assertEquals(EgretRuntime.DELETE_SUCCESS, EgretRuntime.deleteAllGame());
		assertFalse(root.exists());
	}

	@Test
	public void uncaughtExceptionReachesTheListener() throws Exception {
		start(games.getRoot().getPath(), "g1", "");
		final AtomicReference<String> crash = new AtomicReference<>();
		EgretRuntime.setEgretRuntimeListener(new EgretRuntimeCollecter.EgretRuntimeListener() {
			public void onEgretRuntimeCrash(Activity egretactivity, String crashinfo) {
				crash.set(crashinfo);
			}

			public void onEgretRuntimeExit(Activity egretactivity) {
			}
		});
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("engine lost");
		});
		thread.start();
		// join returns only after the thread's uncaught-exception handling has run, so the
		// listener has been called by then.
		thread.join();
		// The crash text is printStackTrace output: class and message, then tab-indented at lines.
		assertTrue(crash.get(), crash.get().startsWith("java.lang.IllegalStateException: engine lost\n\tat "));
	}
}
