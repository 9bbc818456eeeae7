/*
 * Hosts the OpenGL ES 2 surface. Touches, keys, text edits, lifecycle events and game stops arrive
 * on the UI thread and are queued with queueEvent to run on the GL thread against MyRenderer. The
 * static keyboard methods act on the most recently built view and hop between the GL thread
 * (engine text, keyboard notices) and the UI thread (EGTEditText, soft keyboard).
 */
package org.egret.egretframeworknative;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.egret.egretframeworknative.egretjni.EGTEditText;

public class GL2JNIView extends GLSurfaceView implements TextWatcher, TextView.OnEditorActionListener {
	/**
	 * Set by each constructor and cleared by releaseGL2JNIView.
	 */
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
		mEditText.setOnEditorActionListener(this);
	}

	public static void openIMEKeyboard() {
		final GL2JNIView view = mGL2JNIView;
		// The watcher is removed around setText so that filling the box with the engine's text is
		// not sent back as insertions.
		view.queueEvent(new Runnable() {
			public void run() {
				final String text = view.mRenderer.getContentText();
				view.post(new Runnable() {
					public void run() {
						view.mEditText.removeTextChangedListener(view);
						view.mEditText.setText(text);
						view.mEditText.addTextChangedListener(view);
						view.mEditText.requestFocus();
						((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
								.showSoftInput(view.mEditText, 0);
					}
				});
				// Queued without waiting for the posted UI work.
				view.mRenderer.handleKeyboardDidShow();
			}
		});
	}

	public static void closeIMEKeyboard() {
		final GL2JNIView view = mGL2JNIView;
		view.post(new Runnable() {
			public void run() {
				// The watcher stays off until openIMEKeyboard adds it back.
				view.mEditText.removeTextChangedListener(view);
				((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(view.mEditText.getWindowToken(), 0);
				view.queueEvent(new Runnable() {
					public void run() {
						view.mRenderer.handleKeyboardDidHide();
					}
				});
			}
		});
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, final int before, final int count) {
		// The text is taken now because s keeps changing. Deleting the b of hiab gives start 3,
		// before 1, count 0: one deleteBackward and no insert. Replacing two characters with three
		// sends two deletes, then one insert.
		final String text = s.subSequence(start, start + count).toString();
		queueEvent(new Runnable() {
			public void run() {
				for (int i = 0; i < before; i++) {
					mRenderer.handleDeleteBackward();
				}
				if (count > 0) {
					mRenderer.handleInsertText(text);
				}
			}
		});
	}

	public void afterTextChanged(Editable s) {
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.handleKeyboardFinish();
				}
			});
		}
		// Returning false lets the edit text's own handling of the action run too.
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRenderer.setScreenWidthAndHeight(w, h);
	}

	@Override
	public void onPause() {
		// Queued before super.onPause pauses the GL thread.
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
		// Queued after super.onResume restarts the GL thread.
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.handleOnResume();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pointer data is copied here because the MotionEvent may be recycled once dispatch
		// returns. Down and up send only the pointer at the action index; move and cancel send all
		// pointers.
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
		final int action = event.getActionMasked();

		queueEvent(new Runnable() {
			public void run() {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					mRenderer.handleActionDown(ids[index], xs[index], ys[index]);
					break;
				case MotionEvent.ACTION_MOVE:
					mRenderer.handleActionMove(ids, xs, ys);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					mRenderer.handleActionUp(ids[index], xs[index], ys[index]);
					break;
				case MotionEvent.ACTION_CANCEL:
					mRenderer.handleActionCancel(ids, xs, ys);
					break;
				}
			}
		});
		// Returning true claims the gesture so its later events keep arriving.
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
