/*
 * Chains an uncaught-exception handler in front of the default handler that existed when the
 * singleton was built. Each crash's stack trace goes to the log, then to the runtime listener if
 * one is set, and last to that earlier handler.
 */
package org.egret.egretframeworknative;

import android.app.Activity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class EgretCrashHandle implements Thread.UncaughtExceptionHandler {
	private static EgretCrashHandle instance = null;

	private Activity activity;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private EgretCrashHandle(Activity activity) {
		this.activity = activity;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Later calls return the first instance and ignore their activity until releaseCrashHandle
	 * clears it.
	 */
	public static EgretCrashHandle getInstance(Activity activity) {
		if (instance == null) {
			instance = new EgretCrashHandle(activity);
		}
		return instance;
	}

	public static void releaseCrashHandle() {
		if (instance != null) {
			Thread.setDefaultUncaughtExceptionHandler(instance.defaultHandler);
			instance = null;
		}
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter crashinfo = new StringWriter();
		ex.printStackTrace(new PrintWriter(crashinfo));

		EgretLogLab.get().postLog(crashinfo.toString());
		if (EgretRuntimeCollecter.isListenerExists()) {
			EgretRuntimeCollecter.notifyEgretRuntimeCrash(activity, crashinfo.toString());
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
