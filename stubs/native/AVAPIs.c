/* Stand-in for the IP camera's connection library (AVAPIs) behind com.evtebex.ipc.ipcam: it answers as a camera
   that is reachable, comes online after Wi-Fi setup and accepts login, live view, talk and recording, but sends no
   picture. It holds three recordings of a minute each, from a few hours before it is first reached (closer together
   just after midnight, so that they fall on that day), which a history query lists and which play back with no
   picture. */
#include <jni.h>
#include <string.h>
#include <time.h>

#define FN(cls, name) JNICALL Java_com_evtebex_ipc_ipcam_##cls##_native_1##name

static int logged_in, playing;

#define RECORDINGS 3
static char rec_begin[RECORDINGS][15], rec_end[RECORDINGS][15];
static char query_begin[15], query_end[15];
static int made, next_rec = RECORDINGS;

static void stamp(char *out, time_t t) {
    struct tm tm;
    strftime(out, 15, "%Y%m%d%H%M%S", localtime_r(&t, &tm));
}

/* The recordings end an hour apart, the last an hour before now, or closer when the day began less than 4 h ago. */
static void make_recordings(void) {
    time_t now = time(NULL), midnight;
    struct tm tm;
    localtime_r(&now, &tm);
    tm.tm_hour = tm.tm_min = tm.tm_sec = 0;
    midnight = mktime(&tm);
    long step = (now - midnight) / (RECORDINGS + 1);
    if (step > 3600) step = 3600;
    long length = step < 120 ? step / 2 : 60;
    for (int i = 0; i < RECORDINGS; i++) {
        time_t end = now - (RECORDINGS - i) * step;
        stamp(rec_begin[i], end - length);
        stamp(rec_end[i], end);
    }
    made = 1;
}

static void get_string(JNIEnv *env, jobject obj, const char *field, char *out) {
    jstring s = (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "Ljava/lang/String;"));
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    strncpy(out, c ? c : "", 14);
    out[14] = 0;
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void set_string(JNIEnv *env, jobject obj, const char *field, const char *value) {
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "Ljava/lang/String;"),
            (*env)->NewStringUTF(env, value));
}

#define METHOD(name, sig) (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), name, sig)

/* DeviceLogin */
JNIEXPORT jint FN(DeviceLogin, Device_1Login)(JNIEnv *env, jobject thiz, jstring tutkid, jint init) {
    if (!made) make_recordings();
    logged_in = 1;
    return 0;
}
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

/* HistoryStreamPreview: a query lists the recordings that begin within its times, one a QueryNext (0), then the end (1) */
JNIEXPORT jint FN(HistoryStreamPreview, QueryStart)(JNIEnv *env, jobject thiz, jstring user, jstring pwd, jobject f) {
    if (!logged_in) return 11;
    get_string(env, f, "cBeginTime", query_begin);
    get_string(env, f, "cEndTime", query_end);
    next_rec = 0;
    return 0;
}
JNIEXPORT jint FN(HistoryStreamPreview, QueryNext)(JNIEnv *env, jobject thiz, jobject result) {
    for (; next_rec < RECORDINGS; next_rec++) {
        if (strcmp(rec_begin[next_rec], query_begin) >= 0 && strcmp(rec_begin[next_rec], query_end) <= 0) {
            set_string(env, result, "cBeginTime", rec_begin[next_rec]);
            set_string(env, result, "cEndTime", rec_end[next_rec++]);
            return 0;
        }
    }
    return 1;
}
JNIEXPORT void FN(HistoryStreamPreview, QueryStop)(JNIEnv *env, jobject thiz) { next_rec = RECORDINGS; }
JNIEXPORT jint FN(HistoryStreamPreview, PlayStart)(JNIEnv *env, jobject thiz, jstring user, jstring pwd, jobject para) { return logged_in ? 0 : 11; }
JNIEXPORT jint FN(HistoryStreamPreview, PlayStop)(JNIEnv *env, jobject thiz) { return 0; }
