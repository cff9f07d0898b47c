/*
 * Stand-in for libkhmigu, the sign-in SDK's native key store (com.cmcc.migusso.auth.http.KeyHandlerNative),
 * which can't be had. It holds none of the values the original hides: every getSecret and getPaySecret
 * returns null. It keeps a key file per user under the folder given to initNative (made there if missing): the generateKey
 * calls write it, deleteUserInfoNative removes it, and getTokenNative answers only for a user who has
 * one, with "uname|sourceid|timestamp" and one trailing character, which KeyHandlerNative.getToken drops.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static char keyDir[1024] = ".";

static void keyPath(JNIEnv *env, jstring name, char *out, size_t size) {
    const char *n = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    snprintf(out, size, "%s/%s", keyDir, n ? n : "");
    if (n) (*env)->ReleaseStringUTFChars(env, name, n);
}

static jboolean writeKey(JNIEnv *env, jstring uname, jstring appid, jstring sourceid) {
    char path[2048];
    keyPath(env, uname, path, sizeof path);
    FILE *f = fopen(path, "w");
    if (!f) return JNI_FALSE;
    const char *a = appid ? (*env)->GetStringUTFChars(env, appid, NULL) : NULL;
    const char *s = sourceid ? (*env)->GetStringUTFChars(env, sourceid, NULL) : NULL;
    fprintf(f, "%s\n%s\n", a ? a : "", s ? s : "");
    if (a) (*env)->ReleaseStringUTFChars(env, appid, a);
    if (s) (*env)->ReleaseStringUTFChars(env, sourceid, s);
    fclose(f);
    return JNI_TRUE;
}

#define SECRET(name) \
    JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_##name(JNIEnv *env, jclass c) { return NULL; }
SECRET(getPaySecret1) SECRET(getPaySecret2) SECRET(getPaySecretE) SECRET(getPaySecretG1) SECRET(getPaySecretG2)
SECRET(getPaySecretG3) SECRET(getPaySecretG4) SECRET(getPaySecretG5) SECRET(getSecret1) SECRET(getSecret2)
SECRET(getSecret3) SECRET(getSecret4) SECRET(getSecret5) SECRET(getSecret6) SECRET(getSecret7) SECRET(getSecret8)
SECRET(getSecret9) SECRET(getSecretA) SECRET(getSecretB) SECRET(getSecretC) SECRET(getSecretD) SECRET(getSecretE)

JNIEXPORT void JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_initNative(JNIEnv *env, jclass c, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(keyDir, sizeof keyDir, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    mkdir(keyDir, 0700);
}

JNIEXPORT jstring JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_getTokenNative(JNIEnv *env, jclass c,
        jstring keyFile, jstring uname, jstring sourceid, jlong timestamp) {
    char path[2048], token[1024];
    keyPath(env, keyFile, path, sizeof path);
    if (access(path, R_OK) != 0) return NULL;
    const char *u = (*env)->GetStringUTFChars(env, uname, NULL);
    const char *s = sourceid ? (*env)->GetStringUTFChars(env, sourceid, NULL) : NULL;
    snprintf(token, sizeof token, "%s|%s|%lld;", u, s ? s : "", (long long) timestamp);
    (*env)->ReleaseStringUTFChars(env, uname, u);
    if (s) (*env)->ReleaseStringUTFChars(env, sourceid, s);
    return (*env)->NewStringUTF(env, token);
}

JNIEXPORT jboolean JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_generateKeyHTTPSms(JNIEnv *env, jclass c,
        jstring uname, jstring appid, jstring appkey, jlong imsi, jstring sourceid, jlong ts, jstring cmd, jstring devinfo) {
    return writeKey(env, uname, appid, sourceid);
}

JNIEXPORT jboolean JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_generateKeyHTTPNative(JNIEnv *env, jclass c,
        jstring uname, jstring appid, jstring appkey, jstring qdasid, jlong imsi, jstring sourceid, jlong ts, jstring cmd,
        jstring devinfo) {
    return writeKey(env, uname, appid, sourceid);
}

JNIEXPORT jboolean JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_generateKeyWap(JNIEnv *env, jclass c,
        jstring uname, jstring appid, jstring appkey, jlong imsi, jstring sourceid, jlong ts, jstring cmd, jstring devinfo) {
    return writeKey(env, uname, appid, sourceid);
}

JNIEXPORT jboolean JNICALL Java_com_cmcc_migusso_auth_http_KeyHandlerNative_deleteUserInfoNative(JNIEnv *env, jclass c,
        jstring uname) {
    char path[2048];
    keyPath(env, uname, path, sizeof path);
    return unlink(path) == 0 ? JNI_TRUE : JNI_FALSE;
}
