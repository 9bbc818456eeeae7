/*
 * Stand-in for the native engine libEgretFrameworkNative: it runs no game and draws nothing.
 * Each native method of EgretRuntime and MyRenderer logs its call with its arguments through
 * android.util.Log under the tag "EgretEngine"; the keyboard calls work on a text buffer kept
 * here; the back key ends the game through MyRenderer.exitApp(), as the engine does.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define RENDERER(name) JNICALL Java_org_egret_egretframeworknative_MyRenderer_##name
#define KEYCODE_BACK 4

static char content_text[1024];

static void say(JNIEnv *env, const char *format, ...)
{
	char msg[2048];
	va_list args;
	va_start(args, format);
	vsnprintf(msg, sizeof msg, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "EgretEngine"), (*env)->NewStringUTF(env, msg));
}

static const char *utf(JNIEnv *env, jstring s, char *buf, size_t size)
{
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

static void game(JNIEnv *env, const char *call, jstring root, jstring id, jstring url)
{
	char r[512], i[512], u[512];
	say(env, "%s %s %s %s", call, utf(env, root, r, sizeof r), utf(env, id, i, sizeof i), utf(env, url, u, sizeof u));
}

static void touches(JNIEnv *env, const char *call, jintArray ids, jfloatArray xs, jfloatArray ys)
{
	char msg[1024];
	jsize n = (*env)->GetArrayLength(env, ids);
	jint id[n];
	jfloat x[n], y[n];
	(*env)->GetIntArrayRegion(env, ids, 0, n, id);
	(*env)->GetFloatArrayRegion(env, xs, 0, n, x);
	(*env)->GetFloatArrayRegion(env, ys, 0, n, y);
	int len = snprintf(msg, sizeof msg, "%s", call);
	for (jsize k = 0; k < n && len < (int) sizeof msg; k++)
		len += snprintf(msg + len, sizeof msg - len, " %d:(%.1f,%.1f)", id[k], x[k], y[k]);
	say(env, "%s", msg);
}

JNIEXPORT jstring JNICALL Java_org_egret_egretframeworknative_EgretRuntime_nativeGetRuntimeVersion(JNIEnv *env, jclass cls)
{
	say(env, "nativeGetRuntimeVersion");
	return (*env)->NewStringUTF(env, "stand-in 1.0");
}

JNIEXPORT void RENDERER(mainloop)(JNIEnv *env, jclass cls) { say(env, "mainloop"); }
JNIEXPORT void RENDERER(nativeOnPause)(JNIEnv *env, jclass cls) { say(env, "nativeOnPause"); }
JNIEXPORT void RENDERER(nativeOnResume)(JNIEnv *env, jclass cls) { say(env, "nativeOnResume"); }
JNIEXPORT void RENDERER(nativeKeyboardDidShow)(JNIEnv *env, jclass cls) { say(env, "nativeKeyboardDidShow"); }
JNIEXPORT void RENDERER(nativeKeyboardDidHide)(JNIEnv *env, jclass cls) { say(env, "nativeKeyboardDidHide"); }
JNIEXPORT void RENDERER(nativeKeyboardFinish)(JNIEnv *env, jclass cls) { say(env, "nativeKeyboardFinish"); }
JNIEXPORT void RENDERER(nativeStopGame)(JNIEnv *env, jclass cls) { say(env, "nativeStopGame"); }

JNIEXPORT void RENDERER(nativeInit)(JNIEnv *env, jclass cls, jint w, jint h, jstring root, jstring id, jstring url)
{
	char call[64];
	snprintf(call, sizeof call, "nativeInit %d %d", w, h);
	game(env, call, root, id, url);
}

JNIEXPORT void RENDERER(nativeStartNewGame)(JNIEnv *env, jclass cls, jstring root, jstring id, jstring url)
{
	game(env, "nativeStartNewGame", root, id, url);
}

JNIEXPORT void RENDERER(nativeTouchesBegin)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y)
{
	say(env, "nativeTouchesBegin %d:(%.1f,%.1f)", id, x, y);
}

JNIEXPORT void RENDERER(nativeTouchesEnd)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y)
{
	say(env, "nativeTouchesEnd %d:(%.1f,%.1f)", id, x, y);
}

JNIEXPORT void RENDERER(nativeTouchesMove)(JNIEnv *env, jclass cls, jintArray ids, jfloatArray xs, jfloatArray ys)
{
	touches(env, "nativeTouchesMove", ids, xs, ys);
}

JNIEXPORT void RENDERER(nativeTouchesCancel)(JNIEnv *env, jclass cls, jintArray ids, jfloatArray xs, jfloatArray ys)
{
	touches(env, "nativeTouchesCancel", ids, xs, ys);
}

JNIEXPORT void RENDERER(nativeReturnOrMenuKeyDown)(JNIEnv *env, jclass cls, jint key)
{
	say(env, "nativeReturnOrMenuKeyDown %d", key);
	if (key == KEYCODE_BACK)
		(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "exitApp", "()V"));
}

JNIEXPORT void RENDERER(nativeInsertText)(JNIEnv *env, jclass cls, jstring text)
{
	char t[512];
	utf(env, text, t, sizeof t);
	strncat(content_text, t, sizeof content_text - strlen(content_text) - 1);
	say(env, "nativeInsertText %s", t);
}

JNIEXPORT void RENDERER(nativeDeleteBackward)(JNIEnv *env, jclass cls)
{
	size_t len = strlen(content_text);
	while (len > 0 && (content_text[len - 1] & 0xC0) == 0x80)
		len--;
	content_text[len > 0 ? len - 1 : 0] = '\0';
	say(env, "nativeDeleteBackward");
}

JNIEXPORT jstring RENDERER(nativeGetContentText)(JNIEnv *env, jclass cls)
{
	say(env, "nativeGetContentText %s", content_text);
	return (*env)->NewStringUTF(env, content_text);
}
