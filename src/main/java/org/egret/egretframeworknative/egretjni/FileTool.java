/*
 * Holds an AssetManager statically and deletes file trees.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.res.AssetManager;

import java.io.File;

public class FileTool {
	private static AssetManager mAssetManager = null;

	public static void setAssetManager(AssetManager assetManager) {
		mAssetManager = assetManager;
	}

	/**
	 * Deletes children first, since a non-empty directory can't be deleted. Returns true when the
	 * path no longer exists, including when it never did.
	 */
	public static boolean DeleteFolder(String path) {
		File _file = new File(path);
		File[] _children = _file.listFiles();
		if (_children != null) {
			for (File _child : _children) {
				DeleteFolder(_child.getAbsolutePath());
			}
		}
		_file.delete();
		return !_file.exists();
	}
}
