/* Stand-in for the IP camera's connection library (AVAPIs) behind com.evtebex.ipc.ipcam: it answers as a camera
   that is reachable, comes online after Wi-Fi setup and accepts login, live view, talk and recording, but sends no
   picture and holds no recordings. */
#include <jni.h>

#define FN(cls, name) JNICALL Java_com_evtebex_ipc_ipcam_##cls##_native_1##name

static int logged_in, playing;

#define METHOD(name, sig) (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), name, sig)

/* DeviceLogin */
JNIEXPORT jint FN(DeviceLogin, Device_1Login)(JNIEnv *env, jobject thiz, jstring tutkid, jint init) { logged_in = 1; return 0; }
JNIEXPORT jint FN(DeviceLogin, Device_1Logout)(JNIEnv *env, jobject thiz, jint init) { logged_in = playing = 0; return 0; }

/* WIFIConfig: the smart connection is taken by the camera at once */
JNIEXPORT jint FN(WIFIConfig, InitSmartConnection)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(WIFIConfig, UninitSmartConnection)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(WIFIConfig, StartSmartConnection)(JNIEnv *env, jobject thiz, jobject info) { return 0; }
JNIEXPORT jint FN(WIFIConfig, StopSmartConnection)(JNIEnv *env, jobject thiz) { return 0; }

/* DeviceCheck: the camera answers every online check and takes every configuration */
JNIEXPORT jint FN(DeviceCheck, InitDeviceCheck)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(DeviceCheck, DeInitDeviceCheck)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(DeviceCheck, CheckDeviceOnLine)(JNIEnv *env, jobject thiz, jstring mac) {
    (*env)->CallVoidMethod(env, thiz, METHOD("CallbackCheckResult", "(Ljava/lang/String;)V"), mac);
    return 0;
}
JNIEXPORT jint FN(DeviceCheck, SetDeviceConfig)(JNIEnv *env, jobject thiz, jstring mac, jobject para) {
    (*env)->CallVoidMethod(env, thiz, METHOD("CallbackConfigResult", "(Ljava/lang/String;I)V"), mac, 0);
    return 0;
}

/* RealStreamPreview: the start result (0, or 11 when not logged in) comes as MEDIA_STARTED (6) */
JNIEXPORT jint FN(RealStreamPreview, PlayStart)(JNIEnv *env, jobject thiz, jstring user, jstring pwd, jint ch, jint q) {
    playing = logged_in;
    (*env)->CallVoidMethod(env, thiz, METHOD("postEventFromNative", "(II)V"), 6, logged_in ? 0 : 11);
    return 0;
}
JNIEXPORT void FN(RealStreamPreview, PlayStop)(JNIEnv *env, jobject thiz) { playing = 0; }
JNIEXPORT jint FN(RealStreamPreview, RecordStart)(JNIEnv *env, jobject thiz, jstring path, jint type) { return playing ? 0 : 9; }
JNIEXPORT jint FN(RealStreamPreview, RecordStop)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint FN(RealStreamPreview, VoiceStart)(JNIEnv *env, jobject thiz) { return playing ? 0 : 9; }
JNIEXPORT jint FN(RealStreamPreview, VoiceStop)(JNIEnv *env, jobject thiz) { return 0; }

/* HistoryStreamPreview: no recordings, so a query ends at once (1) */
JNIEXPORT jint FN(HistoryStreamPreview, QueryStart)(JNIEnv *env, jobject thiz, jstring user, jstring pwd, jobject f) { return logged_in ? 0 : 11; }
JNIEXPORT jint FN(HistoryStreamPreview, QueryNext)(JNIEnv *env, jobject thiz, jobject result) { return 1; }
JNIEXPORT void FN(HistoryStreamPreview, QueryStop)(JNIEnv *env, jobject thiz) {}
JNIEXPORT jint FN(HistoryStreamPreview, PlayStart)(JNIEnv *env, jobject thiz, jstring user, jstring pwd, jobject para) { return logged_in ? 0 : 11; }
JNIEXPORT jint FN(HistoryStreamPreview, PlayStop)(JNIEnv *env, jobject thiz) { return 0; }
