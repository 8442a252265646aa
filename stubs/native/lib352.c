/*
 * Stand-in for the native library "352" that vng.com.gtsdk.core.helper.nH loads.
 * The real library can't be had. This one implements only the natives nH's callers reach, and each
 * computes a signature from its input: the MD5 (through Utils.md5) of the pieces joined.
 * It decodes nothing.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static jstring md5(JNIEnv *env, const char *text) {
    jclass utils = (*env)->FindClass(env, "vng/com/gtsdk/core/helper/Utils");
    if (utils == NULL) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, utils, "md5", "(Ljava/lang/String;)Ljava/lang/String;");
    if (m == NULL) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, utils, m, (*env)->NewStringUTF(env, text));
}

/* Joins the given strings (NULL taken as empty) and hashes them. */
static jstring join_md5(JNIEnv *env, jstring *parts, int count) {
    size_t len = 1;
    const char *chars[count > 0 ? count : 1];
    for (int i = 0; i < count; i++) {
        chars[i] = parts[i] ? (*env)->GetStringUTFChars(env, parts[i], NULL) : "";
        len += strlen(chars[i]);
    }
    char *joined = calloc(len, 1);
    for (int i = 0; i < count; i++) {
        strcat(joined, chars[i]);
        if (parts[i]) (*env)->ReleaseStringUTFChars(env, parts[i], chars[i]);
    }
    jstring result = md5(env, joined);
    free(joined);
    return result;
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_nH_a(JNIEnv *env, jclass cls, jstring str) {
    return join_md5(env, &str, 1);
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_nH_b(JNIEnv *env, jclass cls, jobjectArray keys) {
    int count = keys ? (*env)->GetArrayLength(env, keys) : 0;
    jstring parts[count > 0 ? count : 1];
    for (int i = 0; i < count; i++) parts[i] = (jstring) (*env)->GetObjectArrayElement(env, keys, i);
    return join_md5(env, parts, count);
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_nH_f(JNIEnv *env, jclass cls, jstring path, jstring str) {
    jstring parts[2] = {path, str};
    return join_md5(env, parts, 2);
}
