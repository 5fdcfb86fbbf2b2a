/*
 * Plain stand-in for libdysafemodule, the maker's native safety module (it can't be had).
 * Each function returns 0, except: V returns a version number, C returns the command it was
 * given (so a caller can see which command reached native code), GLT returns false, and I keeps
 * the SDKCallback it is given and calls its initCallback(1, ...) before returning 0.
 */
#include <jni.h>

#define STANDIN_VERSION 100

static jobject g_callback = NULL;

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_V(JNIEnv *env, jclass cls) {
    return STANDIN_VERSION;
}

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_U(JNIEnv *env, jclass cls,
        jstring userId, jstring deviceTypeId, jstring another5048UserId) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_I(JNIEnv *env, jclass cls,
        jobject context, jstring appID, jstring appKey, jstring productCode, jstring productVersion,
        jstring channelCode, jstring channelUserID, jstring deviceTypeID, jint isShowFloat,
        jint isFastLogin, jint isLandscape, jint debugLevel, jobject sdkCallback, jobject parmList) {
    if (g_callback != NULL)
        (*env)->DeleteGlobalRef(env, g_callback);
    g_callback = sdkCallback != NULL ? (*env)->NewGlobalRef(env, sdkCallback) : NULL;
    if (g_callback != NULL) {
        jclass cbClass = (*env)->GetObjectClass(env, g_callback);
        jmethodID initCallback = (*env)->GetMethodID(env, cbClass, "initCallback", "(ILjava/lang/String;)V");
        if (initCallback != NULL)
            (*env)->CallVoidMethod(env, g_callback, initCallback, 1, (*env)->NewStringUTF(env, "init ok"));
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_C(JNIEnv *env, jclass cls, jint cmd, jobject param) {
    return cmd;
}

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_CNI(JNIEnv *env, jclass cls, jint cmd) {
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_zallarix_safemodule_MyTools_GLT(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_GD(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_SNR(JNIEnv *env, jclass cls,
        jstring version, jint uuid, jint length, jbyteArray data, jint code) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_ISN(JNIEnv *env, jclass cls,
        jint maxPackSize, jint maxSendDataSize, jint timeout) {
    return 0;
}
