/*
 * Renders the game on a GLSurfaceView and forwards touch, key, keyboard and lifecycle events to
 * native functions. When the GL surface is created, it normalizes the root folder and launch URL,
 * initializes the native side with the stored screen size, triggers the log upload and starts the
 * game. After that, each frame runs the native main loop while isGameRun is set. stopGame and
 * startNewGame toggle that flag around the matching native calls.
 */
package org.egret.egretframeworknative;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer implements GLSurfaceView.Renderer
{
	private static final String LOG_TAG = "MyRenderer";
	private        boolean isGameRun = true;
	private static boolean is_native_init = false ;
	
	/**
	 * Set through setScreenWidthAndHeight; they stay 0 if that was not called before the surface
	 * was created.
	 */
	int _screenw = 0;
	int _screenh = 0;

	public void onDrawFrame(GL10 gl) {
		// Skipped while stopped, so no native frame work runs between stopGame and the next start.
		if (isGameRun) mainloop();
	}

	public void setScreenWidthAndHeight(int w, int h) {
		_screenw = w;
		_screenh = h;
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {

	}
	
	public void finalize() throws Throwable {
		Log.i(LOG_TAG, "MyRenderer finalize " );
		super.finalize();
	}
	

	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
        
        Log.i(LOG_TAG, "MyRenderer::onSurfaceCreated ("+_screenw+","+_screenh+")");
        
		String _root = EgretRuntime.getEgretRootFolder();
		// Native code receives the root with a trailing slash, e.g. /data/games becomes
		// /data/games/.
		if (!_root.endsWith("/")) _root += "/" ;
		
		String _cur = EgretRuntime.getGameLaunchUrl();
		if (_cur.length() > 0) 
		{
			if (!_cur.startsWith("http://") && !_cur.startsWith("https://")) _cur = "http://" + _cur ;
			if (!_cur.endsWith("/"))        _cur = _cur + "/" ;
		}
		
        nativeInit(_screenw, 
        		   _screenh, 
        		   _root ,
        		   EgretRuntime.getEgretGameId() ,
        		   _cur
        		   );
        
        /* post log to server */
        EgretLogLab.get().postLog(null);
        
        isGameRun = true ;
        nativeStartNewGame(_root ,EgretRuntime.getEgretGameId() ,_cur);
        
	}

	public void handleActionDown(int id, float x, float y) 
	{
		nativeTouchesBegin(id, x, y);
	}

	public void handleActionMove(int[] ids, float[] xs, float[] ys) {
		  	nativeTouchesMove(ids, xs, ys);
	}

	public void handleActionUp(int id, float x, float y) {
		nativeTouchesEnd(id, x, y);
	}

	public void handleActionCancel(int[] ids, float[] xs, float[] ys) {
		nativeTouchesCancel(ids, xs, ys);
	}

	public void handleOnPause() {
		nativeOnPause();
	}

	public void handleOnResume() {
		nativeOnResume();
	}

	public void handleReturnOrMenuKeyDown(int pKeyCode) {
		Log.i(LOG_TAG,"handleReturnOrMenuKeyDown");
		nativeReturnOrMenuKeyDown(pKeyCode);
	}

	public static void exitApp()
	{
		// Without a registered listener, an exit request does nothing here.
		if (EgretRuntimeCollecter.isListenerExists()) 
		{
			EgretRuntimeCollecter.notifyEgretRuntimeWillExit(EgretRuntime.getCurActivity());
		}
	}

	public void handleInsertText(String pText) {
		nativeInsertText(pText);
	}

	public void handleDeleteBackward() {
		nativeDeleteBackward();
	}

	public void handleKeyboardDidShow()
    {
        nativeKeyboardDidShow();
    }
    
    public void handleKeyboardDidHide()
    {
        nativeKeyboardDidHide();
    }
    
    public void handleKeyboardFinish()
    {
        nativeKeyboardFinish();
    }
    
    public String getContentText()
    {
        return nativeGetContentText();
    }
	
	// ===========================================================
	// Methods
	// ===========================================================
	public void startNewGame()
	{
		// Repeats the path and URL normalization of onSurfaceCreated, then restarts the game
		// without calling nativeInit again.
		String _root = EgretRuntime.getEgretRootFolder();
		if (!_root.endsWith("/")) _root += "/" ;
		
		String _cur = EgretRuntime.getGameLaunchUrl();
		if (!_cur.isEmpty()) 
		{
			if (!_cur.startsWith("http://") && !_cur.startsWith("https://")) _cur = "http://" + _cur ;
			if (!_cur.endsWith("/"))        _cur = _cur + "/" ;
		}
		isGameRun = true ;
		nativeStartNewGame(_root ,EgretRuntime.getEgretGameId() ,_cur);
	}
	
	public void stopGame()
	{
		Log.i(LOG_TAG,"MyRenderer stopGame");
		// The flag is cleared before nativeStopGame, so frames drawn after this point no longer
		// enter mainloop.
		isGameRun = false ;
		nativeStopGame();
	}
	
	private static native void mainloop();

	private static native void nativeInit(int w, int h ,
			String gameRoot , String gameId , String url);

	private static native void nativeOnPause();

	private static native void nativeOnResume();

	private static native void nativeTouchesBegin(final int id, final float x, final float y);

	private static native void nativeTouchesEnd(final int id, final float x, final float y);

	private static native void nativeTouchesMove(int[] ids, float[] xs,
			float[] ys);

	private static native void nativeTouchesCancel(int[] ids, float[] xs,
			float[] ys);

	private static native void nativeReturnOrMenuKeyDown(int keyCode);

	private static native void nativeInsertText(final String text);

	private static native void nativeDeleteBackward();

	private static native String nativeGetContentText();

	private static native void nativeKeyboardDidShow();

	private static native void nativeKeyboardDidHide();

	private static native void nativeKeyboardFinish();
	
	private static native void nativeStartNewGame(String gameRoot,String gameId ,String url);
	
	private static native void nativeStopGame();
}
