package org.egret.egretframeworknative.egretjni;

import android.content.Context;
import android.widget.EditText;

public class EGTEditText extends EditText {
	public EGTEditText(Context context) {
		super(context);
	}
}
