/*
 * Stand-in for libDH3.so, the game's native engine (the C++ game and its renderer), which is not
 * rebuilt here. Every native method that the Java side declares is answered: each call is logged
 * with its arguments through android.util.Log under the tag "DH3", so runs and tests see what
 * reached the engine. The engine's part of the start (GL2JNILib.init) is done on the Java side;
 * queries answer plainly.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define KEYBOARD_MAXIMUM_KEY_COUNT 12

static jclass s_log, s_lib, s_game, s_string;
static jmethodID s_logI, s_valueOf;
static int s_inCharacterCreation = 0;

static void engineLog(JNIEnv *env, const char *fmt, ...)
{
	char buf[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	jstring tag = (*env)->NewStringUTF(env, "DH3");
	jstring msg = (*env)->NewStringUTF(env, buf);
	(*env)->CallStaticIntMethod(env, s_log, s_logI, tag, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, msg);
}

/* Logs name(text) where text is String.valueOf(obj). */
static void logObject(JNIEnv *env, const char *name, jobject obj)
{
	jstring s = (jstring) (*env)->CallStaticObjectMethod(env, s_string, s_valueOf, obj);
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	engineLog(env, "%s(%s)", name, c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	(*env)->DeleteLocalRef(env, s);
}

static jclass globalClass(JNIEnv *env, const char *name)
{
	jclass local = (*env)->FindClass(env, name);
	jclass global = (jclass) (*env)->NewGlobalRef(env, local);
	(*env)->DeleteLocalRef(env, local);
	return global;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	s_log = globalClass(env, "android/util/Log");
	s_logI = (*env)->GetStaticMethodID(env, s_log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	s_string = globalClass(env, "java/lang/String");
	s_valueOf = (*env)->GetStaticMethodID(env, s_string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	s_lib = globalClass(env, "com/solsatra/android/GAND/GloftD3HP/GL2JNILib");
	s_game = globalClass(env, "com/solsatra/android/GAND/GloftD3HP/GLGame");
	return JNI_VERSION_1_6;
}

#define LIB(ret, name) JNIEXPORT ret JNICALL Java_com_solsatra_android_GAND_GloftD3HP_GL2JNILib_##name
#define GAME(ret, name) JNIEXPORT ret JNICALL Java_com_solsatra_android_GAND_GloftD3HP_GLGame_##name
#define FB(name) JNIEXPORT void JNICALL Java_com_solsatra_android_GAND_GloftD3HP_glsociallib_facebook_FacebookAndroidGLSocialLib_##name

/* GL2JNILib */
LIB(void, init)(JNIEnv *env, jclass c)
{
	engineLog(env, "init(): GLGame.getActivityContext()");
	(*env)->CallStaticObjectMethod(env, s_game,
			(*env)->GetStaticMethodID(env, s_game, "getActivityContext", "()Lcom/solsatra/android/GAND/GloftD3HP/GLGame;"));
	engineLog(env, "init(): GL2JNILib.setupPaths()");
	(*env)->CallStaticVoidMethod(env, s_lib, (*env)->GetStaticMethodID(env, s_lib, "setupPaths", "()V"));
	engineLog(env, "init(): GL2JNILib.createView()");
	(*env)->CallStaticVoidMethod(env, s_lib, (*env)->GetStaticMethodID(env, s_lib, "createView", "()V"));
}

LIB(void, setPaths)(JNIEnv *env, jclass c, jstring resource, jstring home, jstring temp)
{
	const char *r = (*env)->GetStringUTFChars(env, resource, NULL);
	const char *h = (*env)->GetStringUTFChars(env, home, NULL);
	const char *t = (*env)->GetStringUTFChars(env, temp, NULL);
	engineLog(env, "setPaths(%s, %s, %s)", r, h, t);
	(*env)->ReleaseStringUTFChars(env, resource, r);
	(*env)->ReleaseStringUTFChars(env, home, h);
	(*env)->ReleaseStringUTFChars(env, temp, t);
}

LIB(void, getViewSettings)(JNIEnv *env, jclass c)
{
	engineLog(env, "getViewSettings()");
	(*env)->CallStaticVoidMethod(env, s_lib, (*env)->GetStaticMethodID(env, s_lib, "setViewSettings", "(IIII)V"),
			16, 16, 0, 0);
}

LIB(void, initGL)(JNIEnv *env, jclass c) { engineLog(env, "initGL()"); }
LIB(void, resize)(JNIEnv *env, jclass c, jint w, jint h) { engineLog(env, "resize(%d, %d)", w, h); }
LIB(void, step)(JNIEnv *env, jclass c) { }
LIB(void, resumeVox)(JNIEnv *env, jclass c) { engineLog(env, "resumeVox()"); }
LIB(void, suspendVox)(JNIEnv *env, jclass c) { engineLog(env, "suspendVox()"); }
LIB(void, suspendGame)(JNIEnv *env, jclass c) { engineLog(env, "suspendGame()"); }
LIB(void, resumeGame)(JNIEnv *env, jclass c) { engineLog(env, "resumeGame()"); }
LIB(void, destroy)(JNIEnv *env, jclass c) { engineLog(env, "destroy()"); }
LIB(void, keyEvent)(JNIEnv *env, jclass c, jint key, jboolean down) { engineLog(env, "keyEvent(%d, %d)", key, down); }
LIB(void, touchEvent)(JNIEnv *env, jclass c, jint a, jint b, jint x, jint y) { engineLog(env, "touchEvent(%d, %d, %d, %d)", a, b, x, y); }
LIB(void, stateChanged)(JNIEnv *env, jclass c, jboolean focus) { engineLog(env, "stateChanged(%d)", focus); }
LIB(void, orientationChanged)(JNIEnv *env, jclass c, jint o) { engineLog(env, "orientationChanged(%d)", o); }
LIB(void, accelerometerEvent)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) { engineLog(env, "accelerometerEvent(%.4f, %.4f, %.4f)", x, y, z); }
LIB(void, setNetworkState)(JNIEnv *env, jclass c, jint a, jint b) { engineLog(env, "setNetworkState(%d, %d)", a, b); }
LIB(jboolean, processTouchpadAsPointer)(JNIEnv *env, jclass c, jint id, jobject view, jboolean enable)
{
	engineLog(env, "processTouchpadAsPointer(%d, %d)", id, enable);
	return JNI_TRUE;
}
LIB(void, nativeOnKeyDown)(JNIEnv *env, jclass c, jint key, jint type) { engineLog(env, "nativeOnKeyDown(%d, %d)", key, type); }
LIB(void, nativeOnKeyUp)(JNIEnv *env, jclass c, jint key, jint type) { engineLog(env, "nativeOnKeyUp(%d, %d)", key, type); }
LIB(void, nativeKeyboardEnabled)(JNIEnv *env, jclass c, jboolean a, jboolean b, jboolean d, jboolean e)
{
	engineLog(env, "nativeKeyboardEnabled(%d, %d, %d, %d)", a, b, d, e);
}
LIB(jboolean, isNativeLoaded)(JNIEnv *env, jclass c) { return JNI_TRUE; }
LIB(void, nativeAddTouchEvent)(JNIEnv *env, jclass c, jint f, jint x, jint y) { engineLog(env, "nativeAddTouchEvent(%d, %d, %d)", f, x, y); }
LIB(void, nativeUpdateTouchEvent)(JNIEnv *env, jclass c, jint f, jint x, jint y) { engineLog(env, "nativeUpdateTouchEvent(%d, %d, %d)", f, x, y); }
LIB(void, nativeRemoveTouchEvent)(JNIEnv *env, jclass c, jint f) { engineLog(env, "nativeRemoveTouchEvent(%d)", f); }
LIB(jint, getNumExtraContext)(JNIEnv *env, jclass c) { engineLog(env, "getNumExtraContext()"); return 0; }
LIB(void, setNumExtraContext)(JNIEnv *env, jclass c, jint n) { engineLog(env, "setNumExtraContext(%d)", n); }
LIB(jint, CanShow)(JNIEnv *env, jclass c) { engineLog(env, "CanShow()"); return 0; }
LIB(jboolean, nativeIsInActionPhase)(JNIEnv *env, jclass c) { return JNI_FALSE; }

/* GLGame: the keyboard is opened by the engine for the hero's name, so the character creation
 * menu lasts from the keyboard message until the text is handed in or the keyboard is hidden. */
GAME(void, Init)(JNIEnv *env, jobject o) { engineLog(env, "Init()"); }
GAME(void, nativeHandleMessage)(JNIEnv *env, jobject o, jobject msg)
{
	s_inCharacterCreation = 1;
	logObject(env, "nativeHandleMessage", msg);
}
GAME(jboolean, nativeonEditorAction)(JNIEnv *env, jobject o, jobject view, jint action, jobject event)
{
	s_inCharacterCreation = 0;
	engineLog(env, "nativeonEditorAction(%d)", action);
	return JNI_TRUE;
}
GAME(void, nativeHideKeyboard)(JNIEnv *env, jobject o)
{
	s_inCharacterCreation = 0;
	engineLog(env, "nativeHideKeyboard()");
}
GAME(void, nativeGetKeyString)(JNIEnv *env, jobject o, jstring text, jint i)
{
	const char *t = (*env)->GetStringUTFChars(env, text, NULL);
	engineLog(env, "nativeGetKeyString(%s, %d)", t, i);
	(*env)->ReleaseStringUTFChars(env, text, t);
}
GAME(void, nativeGetUDID)(JNIEnv *env, jclass c, jstring udid) { logObject(env, "nativeGetUDID", udid); }
GAME(jint, nativeGetKeyboardMaximumKeyCount)(JNIEnv *env, jobject o) { return KEYBOARD_MAXIMUM_KEY_COUNT; }
GAME(jboolean, nativeIsInCharacterCreationMenu)(JNIEnv *env, jobject o) { return s_inCharacterCreation ? JNI_TRUE : JNI_FALSE; }
GAME(void, nativeRetrieveItems)(JNIEnv *env, jobject o) { engineLog(env, "nativeRetrieveItems()"); }

/* Other classes' engine entries */
JNIEXPORT void JNICALL Java_com_solsatra_android_GAND_GloftD3HP_IGPFreemiumActivity_nativeInit(JNIEnv *env, jclass c)
{
	engineLog(env, "IGPFreemiumActivity.nativeInit()");
}
JNIEXPORT void JNICALL Java_com_solsatra_android_GAND_GloftD3HP_PushNotification_C2DMAndroidUtils_nativeInit(JNIEnv *env, jclass c)
{
	engineLog(env, "C2DMAndroidUtils.nativeInit()");
}
FB(nativeInit)(JNIEnv *env, jclass c) { engineLog(env, "FacebookAndroidGLSocialLib.nativeInit()"); }
FB(nativeOnFBDialogDidComplete)(JNIEnv *env, jclass c) { engineLog(env, "nativeOnFBDialogDidComplete()"); }
FB(nativeOnFBDialogDidNotComplete)(JNIEnv *env, jclass c) { engineLog(env, "nativeOnFBDialogDidNotComplete()"); }
FB(nativeOnFBFailWithError)(JNIEnv *env, jclass c) { engineLog(env, "nativeOnFBFailWithError()"); }
FB(nativeOnFBDataLoad)(JNIEnv *env, jclass c, jstring data) { logObject(env, "nativeOnFBDataLoad", data); }
