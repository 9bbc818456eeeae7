/*
 * Only lets the static instance reference be cleared.
 */
package org.egret.egretframeworknative.egretjni.net;

public class HttpRequestManager {
	private static HttpRequestManager instance = null;

	public static void releaseRequestManager() {
		instance = null;
	}
}
