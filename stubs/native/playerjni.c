/* Stand-in for the IP camera's player library (playerjni) behind com.evtebex.ipc.ipcam: the stream carries no
   picture, so the player never decodes a frame (nothing to draw or snapshot), and the transcoder, having no codec,
   writes the clip to the new file as it is. */
#include <jni.h>
#include <stdio.h>

#define FN(cls, name) JNICALL Java_com_evtebex_ipc_ipcam_##cls##_native_1##name

static void set_context(JNIEnv *env, jobject thiz, jint v) {
    jclass c = (*env)->GetObjectClass(env, thiz);
    (*env)->SetIntField(env, thiz, (*env)->GetFieldID(env, c, "mNativeContext", "I"), v);
}

/* StreamPlayer */
JNIEXPORT void FN(StreamPlayer, setup)(JNIEnv *env, jobject thiz, jobject ref, jboolean hard) { set_context(env, thiz, 1); }
JNIEXPORT void FN(StreamPlayer, finalize)(JNIEnv *env, jobject thiz) { set_context(env, thiz, 0); }
JNIEXPORT void FN(StreamPlayer, UseDataCallback)(JNIEnv *env, jobject thiz, jboolean cb, jboolean hard) {}
JNIEXPORT void FN(StreamPlayer, Stop)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void FN(StreamPlayer, Mute)(JNIEnv *env, jobject thiz, jboolean mute) {}
JNIEXPORT jint FN(StreamPlayer, SnapShot)(JNIEnv *env, jobject thiz, jstring path, jint quality) { return -1; }
JNIEXPORT void FN(StreamPlayer, SetPlayback)(JNIEnv *env, jobject thiz, jboolean playback) {}
JNIEXPORT jint FN(StreamPlayer, getCurrentPosition)(JNIEnv *env, jobject thiz) { return 0; }

/* AlarmStream */
JNIEXPORT void FN(AlarmStream, setup)(JNIEnv *env, jobject thiz, jobject ref) { set_context(env, thiz, 1); }
JNIEXPORT jint FN(AlarmStream, PlayStop)(JNIEnv *env, jobject thiz) { return 0; }

/* Plays nothing (no picture); a transcode copies localPath to transfilePath, then posts
   MEDIA_TRANSLATECODE_SUCCESS (305) through AlarmStream.postEventFromNative. */
JNIEXPORT jint FN(AlarmStream, PlayStart)(JNIEnv *env, jobject thiz, jstring localPath, jboolean play, jstring transfilePath) {
    if (play) return 0;
    const char *src = (*env)->GetStringUTFChars(env, localPath, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, transfilePath, NULL);
    FILE *in = fopen(src, "rb"), *out = in ? fopen(dst, "wb") : NULL;
    char buf[8192];
    size_t n;
    int ok = out != NULL;
    while (ok && (n = fread(buf, 1, sizeof buf, in)) > 0) ok = fwrite(buf, 1, n, out) == n;
    if (in) fclose(in);
    if (out && fclose(out)) ok = 0;
    (*env)->ReleaseStringUTFChars(env, localPath, src);
    (*env)->ReleaseStringUTFChars(env, transfilePath, dst);
    if (!ok) return 7;
    jclass c = (*env)->GetObjectClass(env, thiz), wc = (*env)->FindClass(env, "java/lang/ref/WeakReference");
    jobject ref = (*env)->NewObject(env, wc, (*env)->GetMethodID(env, wc, "<init>", "(Ljava/lang/Object;)V"), thiz);
    jmethodID post = (*env)->GetStaticMethodID(env, c, "postEventFromNative", "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, c, post, ref, 305, 0, 0, NULL);
    return 0;
}
