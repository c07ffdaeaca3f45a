/*
 * Stand-in for the video engine's native library libvchatEngine.so, which cannot be had here. It
 * implements the native methods that com.selmelin.vchatengine.VChatEngineApi declares: it keeps
 * the parameters it is given, keeps the call state (0 idle, 18 in a call) and reports each state
 * change to the engine object through OnMessageNotify, as a started and a stopped call do. It sends
 * and receives no media.
 */
#include <jni.h>
#include <string.h>

#define MAX_PARAM 32
#define STATE_IDLE 0
#define STATE_IN_CALL 18

static jobject engine = NULL;
static int state = STATE_IDLE;
static int int_params[MAX_PARAM];
static char str_params[MAX_PARAM][256];
static char call[4][256];
static jobject remote_renderer = NULL;

static void notify(JNIEnv *env, int code, const char *text) {
    if (engine == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, engine);
    jmethodID m = (*env)->GetMethodID(env, cls, "OnMessageNotify", "(ILjava/lang/String;JJ)V");
    if (m != NULL) {
        (*env)->CallVoidMethod(env, engine, m, code, (*env)->NewStringUTF(env, text), (jlong) 0, (jlong) 0);
    }
}

static void copy(JNIEnv *env, jstring s, char *dst) {
    dst[0] = 0;
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        strncpy(dst, c, 255);
        dst[255] = 0;
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

JNIEXPORT jboolean JNICALL Java_com_selmelin_vchatengine_VChatEngineApi_jNativeInit(JNIEnv *env, jobject thiz, jobject context) {
    if (engine != NULL) {
        (*env)->DeleteGlobalRef(env, engine);
    }
    engine = (*env)->NewGlobalRef(env, thiz);
    state = STATE_IDLE;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_selmelin_vchatengine_VChatEngineApi_jRelease(JNIEnv *env, jobject thiz) {
    state = STATE_IDLE;
    memset(int_params, 0, sizeof(int_params));
    memset(str_params, 0, sizeof(str_params));
    if (remote_renderer != NULL) {
        (*env)->DeleteGlobalRef(env, remote_renderer);
        remote_renderer = NULL;
    }
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_selmelin_vchatengine_VChatEngineApi_jSetVChatParamI(JNIEnv *env, jobject thiz, jint key, jint value) {
    if (key < 0 || key >= MAX_PARAM) {
        return -1;
    }
    int_params[key] = value;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selmelin_vchatengine_VChatEngineApi_jSetVChatParamS(JNIEnv *env, jobject thiz, jint key, jstring value) {
    if (key < 0 || key >= MAX_PARAM) {
        return -1;
    }
    copy(env, value, str_params[key]);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selmelin_vchatengine_VChatEngineApi_jStartVCall(JNIEnv *env, jobject thiz, jstring roomid,
        jstring user, jstring remoteUser, jstring resource) {
    /* a call needs the media server (param 1) and its port (param 2) */
    if (str_params[1][0] == 0 || int_params[2] == 0) {
        return -1;
    }
    copy(env, roomid, call[0]);
    copy(env, user, call[1]);
    copy(env, remoteUser, call[2]);
    copy(env, resource, call[3]);
    state = STATE_IN_CALL;
    notify(env, STATE_IN_CALL, "remote video ready");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selmelin_vchatengine_VChatEngineApi_jStopVCall(JNIEnv *env, jobject thiz) {
    if (state != STATE_IDLE) {
        state = STATE_IDLE;
        notify(env, STATE_IDLE, "call stopped");
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selmelin_vchatengine_VChatEngineApi_jGetVChatState(JNIEnv *env, jobject thiz) {
    return state;
}

JNIEXPORT jint JNICALL Java_com_selmelin_vchatengine_VChatEngineApi_jSetRemoteRenderer(JNIEnv *env, jobject thiz, jobject renderer) {
    if (remote_renderer != NULL) {
        (*env)->DeleteGlobalRef(env, remote_renderer);
        remote_renderer = NULL;
    }
    if (renderer != NULL) {
        remote_renderer = (*env)->NewGlobalRef(env, renderer);
    }
    return 0;
}
