/*
 * Keeps the Context passed to initEGTAudioEngine in a static field, replacing any earlier one.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.Context;

public class EGTAudioEngine {
	private static Context mContext = null;

	public static void initEGTAudioEngine(Context context) {
		mContext = context;
	}
}
