/*
 * Keeps the Context from setContext in a static field, replacing any earlier one.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.Context;

public class EGTBitmap {
	private static Context mContext = null;

	public static void setContext(Context context) {
		mContext = context;
	}
}
