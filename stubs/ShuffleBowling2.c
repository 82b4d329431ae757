/*
 * Stand-in for the game's native library libShuffleBowling2.so, which is not here.
 * Each native method of the Java layer returns at once and records its call through
 * android.util.Log, tag "ShuffleBowling2": the method's name, then its arguments, separated by
 * single spaces, so that a run shows what reached the game.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void record(JNIEnv *env, const char *name, jstring arg1, jstring arg2)
{
	jstring args[2] = { arg1, arg2 };
	size_t len = strlen(name) + 1;
	const char *chars[2] = { NULL, NULL };
	for (int i = 0; i < 2; i++) {
		if (args[i] != NULL) {
			chars[i] = (*env)->GetStringUTFChars(env, args[i], NULL);
			len += strlen(chars[i]) + 1;
		}
	}
	char *message = malloc(len);
	strcpy(message, name);
	for (int i = 0; i < 2; i++) {
		if (chars[i] != NULL) {
			strcat(message, " ");
			strcat(message, chars[i]);
			(*env)->ReleaseStringUTFChars(env, args[i], chars[i]);
		}
	}
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "ShuffleBowling2"),
			(*env)->NewStringUTF(env, message));
	free(message);
}

JNIEXPORT void JNICALL Java_com_ZalreNix_lib_ZalreNixGLRenderer_nativeInit(JNIEnv *env, jclass cls)
{
	record(env, "nativeInit", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_ZalreNix_lib_ZalreNixGLRenderer_nativeRender(JNIEnv *env, jclass cls)
{
	record(env, "nativeRender", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_ZalreNix_lib_ZalreNixGLRenderer_nativeOnPause(JNIEnv *env, jclass cls)
{
	record(env, "nativeOnPause", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_ZalreNix_lib_ZalreNixGLRenderer_nativeOnResume(JNIEnv *env, jclass cls)
{
	record(env, "nativeOnResume", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_ZalreNix_lib_ZalreNixActivity_nativeSetBundleId(JNIEnv *env, jclass cls, jstring bundleId)
{
	record(env, "nativeSetBundleId", bundleId, NULL);
}

JNIEXPORT void JNICALL Java_com_ZalreNix_lib_ZalreNixActivity_nativeNotify(JNIEnv *env, jclass cls, jstring channel, jstring json)
{
	record(env, "nativeNotify", channel, json);
}
