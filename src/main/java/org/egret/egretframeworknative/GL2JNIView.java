package org.egret.egretframeworknative;

import android.content.Context;
import android.opengl.GLSurfaceView;

import org.egret.egretframeworknative.egretjni.EGTEditText;

public class GL2JNIView extends GLSurfaceView {
	private static GL2JNIView mGL2JNIView = null;

	MyRenderer mRenderer;
	EGTEditText mEditText;

	public GL2JNIView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		mRenderer = new MyRenderer();
		setRenderer(mRenderer);
		mGL2JNIView = this;
	}

	public static void releaseGL2JNIView() {
		mGL2JNIView = null;
	}

	public void setEGTEditText(EGTEditText edittext) {
		mEditText = edittext;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRenderer.setScreenWidthAndHeight(w, h);
	}

	@Override
	public void onPause() {
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.handleOnPause();
			}
		});
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.handleOnResume();
			}
		});
	}

	public boolean postReturnKeyOrMenuKeyDown(final int pKeyCode) {
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.handleReturnOrMenuKeyDown(pKeyCode);
			}
		});
		return true;
	}

	public void stopGame() {
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.stopGame();
			}
		});
	}
}
