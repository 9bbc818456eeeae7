/*
 * A FrameLayout that adds nothing beyond its Context constructor.
 */
package org.egret.egretframeworknative;

import android.content.Context;
import android.widget.FrameLayout;

public class MainFrameLayout extends FrameLayout {
	public MainFrameLayout(Context context) {
		super(context);
	}
}
