/*
 * Stand-in for the tpaudioex voice processor (com.lorneza.audioex.AudioEx), on 16-bit
 * little-endian PCM frames, each step switched on by its enable call:
 * - echo suppression (ECM): a captured frame much weaker than what the speaker played one stream
 *   delay earlier (frames handed to processRender) is taken as echo and damped;
 * - noise suppression (NS): frames near the tracked noise floor are damped;
 * - gain control (AGC): the gain is moved towards bringing the frame's peak to a target level;
 * - voice activity (VAD): frames below the voice level are silenced.
 * processCapture returns 1 for a frame with voice and 0 for one without.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "jniobj.h"

#define HISTORY 64
#define VOICE_POWER (300.0 * 300.0) /* mean square of a frame with voice */
#define AGC_TARGET 16000.0
#define AGC_MAX 8.0

typedef struct {
    int rate, agc, vad, ns, ecm, delay_ms;
    double noise, gain;
    double render_power[HISTORY];
    int render_ms[HISTORY], render_pos;
} proc_t;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static int sample(const jbyte *b, int i)
{
    return (short)(((unsigned char)b[2 * i + 1] << 8) | (unsigned char)b[2 * i]);
}

static void put_sample(jbyte *b, int i, double v)
{
    int s = v > 32767 ? 32767 : (v < -32768 ? -32768 : (int)v);
    b[2 * i] = (jbyte)(s & 0xff);
    b[2 * i + 1] = (jbyte)((s >> 8) & 0xff);
}

static double frame_power(const jbyte *b, int n)
{
    double sum = 0;
    int i;
    for (i = 0; i < n; i++) sum += (double)sample(b, i) * sample(b, i);
    return n > 0 ? sum / n : 0;
}

static proc_t *state(JNIEnv *env, jobject thiz)
{
    proc_t *p = obj_state(env, thiz, sizeof(proc_t));
    if (p != NULL && p->rate == 0) {
        p->rate = 8000;
        p->gain = 1.0;
        p->noise = VOICE_POWER;
    }
    return p;
}

JNIEXPORT void JNICALL Java_com_lorneza_audioex_AudioEx_init(JNIEnv *env, jobject thiz, jint rate)
{
    proc_t *p;
    pthread_mutex_lock(&g_lock);
    if ((p = state(env, thiz)) != NULL && rate > 0) p->rate = rate;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_lorneza_audioex_AudioEx_close(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&g_lock);
    free(obj_free(env, thiz));
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_lorneza_audioex_AudioEx_processCapture(JNIEnv *env, jobject thiz, jbyteArray buf, jint len)
{
    proc_t *p;
    jbyte *b;
    int n = len / 2, i, voice;
    double power, scale = 1.0, peak = 0;

    if (n > (*env)->GetArrayLength(env, buf) / 2) n = (*env)->GetArrayLength(env, buf) / 2;
    if (n <= 0) return 0;
    b = (*env)->GetByteArrayElements(env, buf, NULL);
    power = frame_power(b, n);
    pthread_mutex_lock(&g_lock);
    p = state(env, thiz);
    if (p != NULL) {
        if (p->ecm) {
            /* walk back through the played frames to the one heard one stream delay ago */
            int back = 0, k = p->render_pos;
            while (back < p->delay_ms && k != (p->render_pos + 1) % HISTORY) {
                k = (k + HISTORY - 1) % HISTORY;
                back += p->render_ms[k];
            }
            if (p->render_power[k] > 0 && power < 0.25 * p->render_power[k]) scale *= 0.125;
        }
        if (p->ns) {
            p->noise = power < p->noise ? power : p->noise * 1.04 + 1;
            if (power < 4 * p->noise) scale *= 0.25;
        }
        if (p->agc) {
            for (i = 0; i < n; i++) if (abs(sample(b, i)) > peak) peak = abs(sample(b, i));
            if (peak * scale > 0) {
                double want = AGC_TARGET / (peak * scale);
                if (want > AGC_MAX) want = AGC_MAX;
                p->gain = 0.9 * p->gain + 0.1 * want;
            }
            scale *= p->gain;
        }
        voice = power * scale * scale >= VOICE_POWER;
        if (p->vad && !voice) scale = 0;
    } else {
        voice = power >= VOICE_POWER;
    }
    pthread_mutex_unlock(&g_lock);
    if (scale != 1.0)
        for (i = 0; i < n; i++) put_sample(b, i, sample(b, i) * scale);
    (*env)->ReleaseByteArrayElements(env, buf, b, 0);
    return voice;
}

JNIEXPORT jint JNICALL Java_com_lorneza_audioex_AudioEx_processRender(JNIEnv *env, jobject thiz, jbyteArray buf, jint len)
{
    proc_t *p;
    jbyte *b;
    int n = len / 2;
    double power;

    if (n > (*env)->GetArrayLength(env, buf) / 2) n = (*env)->GetArrayLength(env, buf) / 2;
    if (n <= 0) return 0;
    b = (*env)->GetByteArrayElements(env, buf, NULL);
    power = frame_power(b, n);
    (*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
    pthread_mutex_lock(&g_lock);
    if ((p = state(env, thiz)) != NULL) {
        p->render_pos = (p->render_pos + 1) % HISTORY;
        p->render_power[p->render_pos] = power;
        p->render_ms[p->render_pos] = n * 1000 / p->rate;
    }
    pthread_mutex_unlock(&g_lock);
    return 0;
}

#define SETTER(name, field)                                                              \
    JNIEXPORT jint JNICALL Java_com_lorneza_audioex_AudioEx_##name(JNIEnv *env, jobject thiz, jint v) \
    {                                                                                    \
        proc_t *p;                                                                       \
        pthread_mutex_lock(&g_lock);                                                     \
        if ((p = state(env, thiz)) != NULL) p->field = v;                                \
        pthread_mutex_unlock(&g_lock);                                                   \
        return p != NULL ? 0 : -1;                                                       \
    }

SETTER(setStreamDelay, delay_ms)
SETTER(enableAGC, agc)
SETTER(enableVAD, vad)
SETTER(enableNS, ns)
SETTER(enableECM, ecm)
