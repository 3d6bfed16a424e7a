/*
 * Stand-in for the tpaudiotx voice changer (com.lorneza.audiotx.AudioTx) on 16-bit little-endian
 * PCM. Rate, tempo and pitch are changes in percent: rate speeds the voice up and raises it
 * (resampling), tempo changes only the speed and pitch only the height. Pitch resamples too and
 * then stretches the time back; stretching cuts the resampled voice into 20 ms grains laid out
 * at the new spacing, each joined to the last with a short crossfade.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "jniobj.h"

#define GRAIN 160
#define FADE 32

typedef struct { float rate, tempo, pitch; } tx_t;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static double at(const double *y, int m, double pos)
{
    int i = (int)pos;
    double f = pos - i;
    if (m <= 0) return 0;
    if (i >= m - 1) return y[m - 1];
    return y[i] * (1 - f) + y[i + 1] * f;
}

JNIEXPORT void JNICALL Java_com_lorneza_audiotx_AudioTx_open(JNIEnv *env, jobject thiz)
{
    tx_t *t;
    pthread_mutex_lock(&g_lock);
    if ((t = obj_state(env, thiz, sizeof(tx_t))) != NULL) memset(t, 0, sizeof(*t));
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_lorneza_audiotx_AudioTx_close(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&g_lock);
    free(obj_free(env, thiz));
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_lorneza_audiotx_AudioTx_process(JNIEnv *env, jobject thiz, jbyteArray input, jint ilen, jbyteArray output, jint olen)
{
    tx_t cfg = { 0, 0, 0 }, *t;
    double speed, stretch, *x, *y;
    jbyte *b, *o;
    int n = ilen / 2, m, total, i, k, prev = 0;

    pthread_mutex_lock(&g_lock);
    if ((t = obj_state(env, thiz, sizeof(tx_t))) != NULL) cfg = *t;
    pthread_mutex_unlock(&g_lock);
    speed = (1 + cfg.rate / 100.0) * (1 + cfg.pitch / 100.0);
    stretch = (1 + cfg.pitch / 100.0) / (1 + cfg.tempo / 100.0);
    if (n > (*env)->GetArrayLength(env, input) / 2) n = (*env)->GetArrayLength(env, input) / 2;
    if (n <= 0 || speed <= 0 || stretch <= 0) return 0;

    x = malloc(sizeof(double) * n);
    b = (*env)->GetByteArrayElements(env, input, NULL);
    for (i = 0; i < n; i++) x[i] = (short)(((unsigned char)b[2 * i + 1] << 8) | (unsigned char)b[2 * i]);
    (*env)->ReleaseByteArrayElements(env, input, b, JNI_ABORT);

    m = (int)(n / speed);
    y = malloc(sizeof(double) * (m > 0 ? m : 1));
    for (i = 0; i < m; i++) y[i] = at(x, n, i * speed);

    total = (int)(m * stretch);
    if (total > olen / 2) total = olen / 2;
    if (total > (*env)->GetArrayLength(env, output) / 2) total = (*env)->GetArrayLength(env, output) / 2;
    o = total > 0 ? (*env)->GetByteArrayElements(env, output, NULL) : NULL;
    for (k = 0; k * GRAIN < total; k++) {
        int start = (int)(k * GRAIN / stretch), j;
        for (j = 0; j < GRAIN && k * GRAIN + j < total; j++) {
            double v = at(y, m, start + j);
            int s;
            if (k > 0 && j < FADE) v = (at(y, m, prev + GRAIN + j) * (FADE - j) + v * j) / FADE;
            s = v > 32767 ? 32767 : (v < -32768 ? -32768 : (int)v);
            o[2 * (k * GRAIN + j)] = (jbyte)(s & 0xff);
            o[2 * (k * GRAIN + j) + 1] = (jbyte)((s >> 8) & 0xff);
        }
        prev = start;
    }
    if (o != NULL) (*env)->ReleaseByteArrayElements(env, output, o, 0);
    free(x);
    free(y);
    return total > 0 ? total * 2 : 0;
}

#define SETTER(name, field)                                                                 \
    JNIEXPORT void JNICALL Java_com_lorneza_audiotx_AudioTx_##name(JNIEnv *env, jobject thiz, jfloat v) \
    {                                                                                       \
        tx_t *t;                                                                            \
        pthread_mutex_lock(&g_lock);                                                        \
        if ((t = obj_state(env, thiz, sizeof(tx_t))) != NULL) t->field = v;                 \
        pthread_mutex_unlock(&g_lock);                                                      \
    }

SETTER(setRate, rate)
SETTER(setTempo, tempo)
SETTER(setPitch, pitch)
