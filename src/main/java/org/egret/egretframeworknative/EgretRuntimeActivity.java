/*
 * Hosts one Egret game in an activity. onCreate sets up the runtime, resolves the root, id and
 * URL, and adds the shared edit text and then the GL view to a frame layout. Lifecycle events and
 * back/menu keys are forwarded to the GL view, and onDestroy tears the layout down before calling
 * EgretRuntime.destroy. The activity also serves as the runtime listener and finishes the current
 * activity when the runtime reports exit.
 */
package org.egret.egretframeworknative;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.egret.egretframeworknative.egretjni.EGTEditText;

public class EgretRuntimeActivity extends Activity implements EgretRuntimeCollecter.EgretRuntimeListener {
	public static final String LOG_TAG = "EgretRuntimeActivity";

	public static final int LOCAL_GAME   = 0;
	public static final int RUNTIME_GAME = 1;

	public static final String EXTRA_GAME_CENTER_ROOT = "egret_root_fold" ;
	public static final String EXTRA_GAME_ID          = "egret_game_fold" ;
	public static final String EXTRA_GAME_URL         = "EXTRA_GAME_URL"  ;
	
	
	private static String egret_game_root ;
	private static String egret_game_id ;
	private static String game_load_file_url ;
	private static int    _current_game_mode = LOCAL_GAME; // 当前的游戏模式
	
	GL2JNIView mView;
	FrameLayout framelayout = null ;
	
	private static void setParentActivityClass(Class<?> activity) {
		
	}
	
	static 
	{
		// Loads the native library when the class is first loaded, which the native
		// getRuntimeVersion call in onCreate relies on.
		System.loadLibrary("EgretFrameworkNative");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i(LOG_TAG, "Runtime Version = "+EgretRuntime.getRuntimeVersion());
		
		// Must run first: it records this activity, which the delayed EgretLogLab.init reads.
		EgretRuntime.initEgretRuntime(this, this);
		
		egret_game_root    = EgretRuntime.getEgretRootFolder();
		egret_game_id      = EgretRuntime.getEgretGameId();
		game_load_file_url = EgretRuntime.getGameLaunchUrl();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Each extra falls back to the value from EgretRuntime when its key is absent, so a
			// launch intent may override any subset.
			egret_game_root    = extras.getString(EXTRA_GAME_CENTER_ROOT, egret_game_root);
			egret_game_id      = extras.getString(EXTRA_GAME_ID, egret_game_id);
			game_load_file_url = extras.getString(EXTRA_GAME_URL, game_load_file_url);
		}
		Log.i(LOG_TAG, " root = " + egret_game_root + ";id=" + egret_game_id + ";url=" + game_load_file_url);
		EgretRuntime.configEgretRuntime(egret_game_root, egret_game_id, game_load_file_url);

		ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		framelayout = new MainFrameLayout(this);
		framelayout.setLayoutParams(framelayout_params);
		// The edit text is created and added before the GL view because getEgretRuntimeGLView
		// returns null when no edit text exists.
		EGTEditText edittext = EgretRuntime.getEgretEditText(this);
		framelayout.addView(edittext);

		mView = EgretRuntime.getEgretRuntimeGLView(this);
		mView.setId(99999);
		framelayout.addView(mView);
		setContentView(framelayout);
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
		Log.i(LOG_TAG, "onKeyDown");
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_MENU:
		// With a view present, the view's result is returned; with none, control falls through to
		// the default case and the superclass handles the key.
		case KeyEvent.KEYCODE_BACK:
			if (mView != null) {
				return mView.postReturnKeyOrMenuKeyDown(pKeyCode);
			}
		default:
			return super.onKeyDown(pKeyCode, pKeyEvent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "  onResume egret_game_root = " + egret_game_root
				+ "; egret_game_id = " + egret_game_id + ";game_load_file_url = "
				+ game_load_file_url);
		mView.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The views are detached before EgretRuntime.destroy releases the GL view and nulls the
		// shared references.
		mView.clearFocus();
		framelayout.removeView(mView);
		framelayout.removeAllViews();
		framelayout.removeAllViewsInLayout() ;
		framelayout  = null ;
		
		EgretRuntime.destroy();
		mView        = null ;
		System.gc();
		Log.i(LOG_TAG, "onDestroy");
	}

	public void finalize() throws Throwable {
		super.finalize();
		Log.i(LOG_TAG, "EgretRuntimeActivity finalize");
	}

	public static void setMode(int mode) {
		_current_game_mode = mode;
	}
	
	public void onEgretRuntimeCrash(Activity egretactivity ,String crashinfo) {
	}

	public void onEgretRuntimeExit(Activity egretactivity) {
		// Finishes whatever activity EgretRuntime last recorded, which need not be the
		// egretactivity argument.
		EgretRuntime.getCurActivity().finish() ;
	}

}
