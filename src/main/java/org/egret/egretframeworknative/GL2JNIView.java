package org.egret.egretframeworknative;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int count = event.getPointerCount();
		final int[] ids = new int[count];
		final float[] xs = new float[count];
		final float[] ys = new float[count];
		for (int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		final int index = event.getActionIndex();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.handleActionDown(ids[index], xs[index], ys[index]);
				}
			});
			break;
		case MotionEvent.ACTION_MOVE:
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.handleActionMove(ids, xs, ys);
				}
			});
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.handleActionUp(ids[index], xs[index], ys[index]);
				}
			});
			break;
		case MotionEvent.ACTION_CANCEL:
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.handleActionCancel(ids, xs, ys);
				}
			});
			break;
		}
		return true;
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
