/*
 * Stand-in for libelmero, the UI framework's native library, which can't be had. SDKLib loads it;
 * no Java class declares a native method of it, so this stand-in only lets the load succeed.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) { return JNI_VERSION_1_6; }
