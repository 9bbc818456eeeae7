/*
 * Holds one static listener for runtime crash and exit; setting replaces it and null clears it.
 */
package org.egret.egretframeworknative;

import android.app.Activity;

public class EgretRuntimeCollecter {
	public interface EgretRuntimeListener {
		public void onEgretRuntimeCrash(Activity egretactivity, String crashinfo);

		public void onEgretRuntimeExit(Activity egretactivity);
	}

	private static EgretRuntimeListener runtime_listener = null;

	public static void setEgretRuntimeListener(EgretRuntimeListener listener)
	{
		runtime_listener = listener;
	}

	public static boolean isListenerExists()
	{
		return runtime_listener != null;
	}

	/**
	 * Both notify methods call the listener directly, so callers must check isListenerExists
	 * first, as EgretCrashHandle does for crashes.
	 */
	public static void notifyEgretRuntimeWillExit(Activity egretactivity)
	{
		runtime_listener.onEgretRuntimeExit(egretactivity);
	}

	public static void notifyEgretRuntimeCrash(Activity egretactivity, String crashinfo)
	{
		runtime_listener.onEgretRuntimeCrash(egretactivity, crashinfo);
	}
}
