/*
 * A single-line EditText whose IME action is Done, which GL2JNIView.onEditorAction forwards to the
 * renderer as keyboard finish.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class EGTEditText extends EditText {
	public EGTEditText(Context context) {
		super(context);
		setSingleLine();
		setImeOptions(EditorInfo.IME_ACTION_DONE);
	}
}
