/*
 * Stand-in for libmiguhui, the app's native library, which can't be had. The app, FrameActivity and
 * FrameService call its onAfterCreate once they are made; this stand-in lets that call return and
 * does nothing else.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_cn_zendarel_miguhui_app_MiguApplication_onAfterCreate(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL Java_elmero_uiframe_baseactivity_FrameActivity_onAfterCreate(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL Java_elmero_uiframe_service_FrameService_onAfterCreate(JNIEnv *env, jobject self) {}
