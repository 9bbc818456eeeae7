/*
 * Holds the process-wide runtime state in static fields: the game root folder, game id, launch
 * URL, current activity, the shared edit text and the GL view. initEgretRuntime records the
 * activity and sets up crash handling, assets, fonts, bitmaps and audio. configEgretRuntime stores
 * the paths and hands them to EgretLogLab, and destroy releases the managers and nulls the
 * references. The edit text has to exist before the GL view can be made, because the view is built
 * around it.
 */
package org.egret.egretframeworknative;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.io.File;

import org.egret.egretframeworknative.egretjni.EGTAudioEngine;
import org.egret.egretframeworknative.egretjni.EGTBitmap;
import org.egret.egretframeworknative.egretjni.EGTEditText;
import org.egret.egretframeworknative.egretjni.FileTool;
import org.egret.egretframeworknative.egretjni.TTFUtil;
import org.egret.egretframeworknative.egretjni.net.HttpRequestManager;

public class EgretRuntime {
	public static final int THERE_IS_NO_GAME = -1;
	public static final int DELETE_FAIL      = 0 ;
	public static final int DELETE_SUCCESS   = 1 ;
	
	private static String  LOG_TAG = "EgretRuntime";
	
	/**
	 * These defaults stay in effect until configEgretRuntime replaces them; the root default is a
	 * relative path.
	 */
	private static String  egret_game_root    = "egret_root_fold";
	private static String  egret_game_id      = "gameID";
	private static String  game_load_file_url = ""; 
	private static Activity run_activity      = null;
	
	private static GL2JNIView mView;
	private static EGTEditText edittext = null ;
	
	public static Activity getCurActivity()
	{
		return run_activity;
	}
	
	/**
	 ********************** 释放 runtime 运行时环境功能 ************
	 */
	public static void destroy()
	{
		HttpRequestManager.releaseRequestManager();
		GL2JNIView.releaseGL2JNIView();
		EgretCrashHandle.releaseCrashHandle();
		run_activity = null ;
		mView        = null ;
		edittext     = null ;
	}
	
	public static void stopGame()
	{
		// Throws if called before getEgretRuntimeGLView has built the view or after destroy.
		mView.stopGame();
	}
	
	public static String getEgretRootFolder()
	{
		return egret_game_root;
	}
	
	public static String getEgretGameId()
	{
		return egret_game_id;
	}
	
	public static String getGameLaunchUrl()
	{
		return game_load_file_url;
	}	
	
	public static int deleteGame(String gameId)
	{
		File _file = new File(egret_game_root + "/" + gameId);
		// Returns THERE_IS_NO_GAME when the path is missing or is a plain file; otherwise
		// DELETE_SUCCESS or DELETE_FAIL follows the boolean from FileTool.DeleteFolder.
		if (!_file.exists() || !_file.isDirectory()) return THERE_IS_NO_GAME;
		
		return FileTool.DeleteFolder(_file.getAbsolutePath()) == true ? DELETE_SUCCESS : DELETE_FAIL;
	}
	
	public static int deleteAllGame()
	{
		File _file = new File(egret_game_root);
		if (!_file.exists() || !_file.isDirectory()) return THERE_IS_NO_GAME;
		
		File[] _game_folds = _file.listFiles();
		// An existing but empty root also counts as no game; otherwise the whole root path is
		// handed to DeleteFolder.
		if (_game_folds.length < 1) return THERE_IS_NO_GAME;
		
		return FileTool.DeleteFolder(_file.getAbsolutePath()) == true ? DELETE_SUCCESS : DELETE_FAIL;
	}
	
	/**
	 * 
	 * @param egret_root_folder 游戏和信息的根目录
	 * @param game_id           游戏的ID
	 * @param launch_url        游戏的端口url 
	 */
	public static void configEgretRuntime(String egret_root_folder , String game_id , String launch_url)
	{
		egret_game_root    = egret_root_folder;
		egret_game_id      = game_id;
		game_load_file_url = launch_url;
		
		// getRuntimeVersion is native, so the EgretFrameworkNative library must already be loaded
		// when this runs.
		EgretLogLab.get().setEgretLogLab(getEgretRootFolder(),getRuntimeVersion());
	}
	
	
	public static void setEgretRuntimeListener(EgretRuntimeCollecter.EgretRuntimeListener listener)
	{
		EgretRuntimeCollecter.setEgretRuntimeListener(listener);
	}
	
	
	public static void initEgretRuntime(Activity activity , EgretRuntimeCollecter.EgretRuntimeListener listener)
	{
		setEgretRuntimeListener(listener);
		run_activity = activity ;
        Thread.setDefaultUncaughtExceptionHandler(EgretCrashHandle.getInstance(run_activity));
        FileTool.setAssetManager(activity.getApplication().getAssets());
        TTFUtil.getSystemFontName();
        EGTBitmap.setContext(activity);
        EGTAudioEngine.initEGTAudioEngine(activity);
        
		// EgretLogLab.init runs about 100 ms later off the calling thread, and any exception there
		// is only printed.
		new Thread( new Runnable() {

			public void run() {
				try {
					Thread.sleep(100);
					EgretLogLab.get().init(run_activity.getApplicationContext());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}
	
    static public EGTEditText getEgretEditText(Context context)
    {
    	// Created once and reused, so later contexts are ignored until destroy clears it.
    	if (edittext == null) 
    	{
			ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			edittext = new EGTEditText(context);
			edittext.setLayoutParams(edittext_layout_params);
		}
		return edittext ;
    }
    
    static public GL2JNIView getEgretRuntimeGLView(Context context)
    {
        if (mView == null) 
        {
        	// Without an edit text no view is built and this returns null, so call
        	// getEgretEditText first.
        	if (edittext != null) 
        	{
        		mView = new GL2JNIView(context);
        		mView.setEGTEditText(edittext);
			}
		}
        return mView ;
    }
    
    /**
     * ******************************** 获取版本相关的 ***************************************
     */
	public static String getRuntimeVersion() {
		return nativeGetRuntimeVersion();
	}
    
	public static boolean isLocalGame()
	{
		// A null or empty launch URL counts as a local game.
		return game_load_file_url == null || game_load_file_url.isEmpty() ;
	}
	
    private static native String nativeGetRuntimeVersion();

}
