/*
 * Stand-in for the tpaudio voice engine (com.lorneza.audio.engine.AudioEngine).
 * Codec: G.711 mu-law, one byte per 16-bit little-endian PCM sample.
 * Jitter buffer: addPacket takes a received stream packet (PMPStreamData: sid, from, seq, voice),
 * keeps its voice frame per sender ordered by seq and answers the first missing seq to ask for
 * again (0 when none); getPacket plays the next frame of every sender, mixed, as PCM.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "jniobj.h"

#define SLOTS 64      /* frames kept per sender */
#define SENDERS 8
#define PREFILL 3     /* frames buffered before a sender starts playing */
#define MAX_FRAME 640 /* mu-law bytes in one frame */
#define IDLE_MS 5000  /* a sender silent this long is dropped */
#define HEADER 20     /* length, uri, sid, from, seq */

typedef struct { int used, seq, len; unsigned char data[MAX_FRAME]; } frame_t;
typedef struct { int active, from, next, maxseq, started; jlong heard; frame_t slot[SLOTS]; } sender_t;
typedef struct { sender_t snd[SENDERS]; } engine_t;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static unsigned char lin2ulaw(int pcm)
{
    int sign = 0, exp = 7, mask;
    if (pcm < 0) { sign = 0x80; pcm = -pcm; }
    if (pcm > 32635) pcm = 32635;
    pcm += 0x84;
    for (mask = 0x4000; (pcm & mask) == 0 && exp > 0; mask >>= 1) exp--;
    return (unsigned char)~(sign | (exp << 4) | ((pcm >> (exp + 3)) & 0x0f));
}

static int ulaw2lin(unsigned char u)
{
    int t;
    u = ~u;
    t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
    return (u & 0x80) ? (0x84 - t) : (t - 0x84);
}

static void reset_sender(sender_t *s, int from, int seq)
{
    memset(s, 0, sizeof(*s));
    s->active = 1;
    s->from = from;
    s->next = seq;
    s->maxseq = seq - 1;
}

JNIEXPORT jint JNICALL Java_com_lorneza_audio_engine_AudioEngine_open(JNIEnv *env, jobject thiz, jint rate, jint quality)
{
    engine_t *e;
    pthread_mutex_lock(&g_lock);
    e = obj_state(env, thiz, sizeof(engine_t));
    if (e != NULL) memset(e, 0, sizeof(*e));
    pthread_mutex_unlock(&g_lock);
    return e != NULL ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_lorneza_audio_engine_AudioEngine_close(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&g_lock);
    free(obj_free(env, thiz));
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_lorneza_audio_engine_AudioEngine_addPacket(JNIEnv *env, jobject thiz, jlong now, jbyteArray packet, jint len)
{
    unsigned char pkt[HEADER + 4 + MAX_FRAME];
    const unsigned char *voice = NULL;
    int n, from, seq, i, resend = 0;
    engine_t *e;
    sender_t *s = NULL, *oldest = NULL;
    frame_t *f;

    if (len < HEADER || len > (jint)sizeof(pkt) || len > (*env)->GetArrayLength(env, packet)) return 0;
    (*env)->GetByteArrayRegion(env, packet, 0, len, (jbyte *)pkt);
    from = (int)be32(pkt + 12);
    seq = (int)be32(pkt + 16);
    n = packet_bytes(pkt, len, HEADER, &voice);
    if (n <= 0 || n > MAX_FRAME) return 0;

    pthread_mutex_lock(&g_lock);
    e = obj_state(env, thiz, sizeof(engine_t));
    for (i = 0; e != NULL && i < SENDERS; i++) {
        sender_t *c = &e->snd[i];
        if (c->active && c->from == from) { s = c; break; }
        if (oldest == NULL || !c->active || (oldest->active && c->heard < oldest->heard)) oldest = c;
    }
    if (e != NULL) {
        if (s == NULL) { s = oldest; reset_sender(s, from, seq); }
        /* far outside the window: the sender started a new stream */
        if (seq >= s->next + SLOTS || seq < s->next - SLOTS) reset_sender(s, from, seq);
        s->heard = now;
        if (seq >= s->next) {
            f = &s->slot[seq % SLOTS];
            f->used = 1;
            f->seq = seq;
            f->len = n;
            memcpy(f->data, voice, n);
            if (seq > s->maxseq + 1) resend = s->maxseq + 1;
            if (seq > s->maxseq) s->maxseq = seq;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return resend;
}

JNIEXPORT jint JNICALL Java_com_lorneza_audio_engine_AudioEngine_getPacket(JNIEnv *env, jobject thiz, jlong now, jbyteArray out, jint out_len)
{
    int mix[MAX_FRAME], samples = 0, i, j;
    unsigned char pcm[2 * MAX_FRAME];
    engine_t *e;

    memset(mix, 0, sizeof(mix));
    pthread_mutex_lock(&g_lock);
    e = obj_state(env, thiz, sizeof(engine_t));
    for (i = 0; e != NULL && i < SENDERS; i++) {
        sender_t *s = &e->snd[i];
        frame_t *f;
        if (!s->active) continue;
        if (now - s->heard > IDLE_MS) { s->active = 0; continue; }
        if (!s->started) {
            if (s->maxseq - s->next + 1 < PREFILL) continue;
            s->started = 1;
        }
        /* a frame still missing once later ones are buffered is given up as lost */
        while (s->next <= s->maxseq) {
            f = &s->slot[s->next % SLOTS];
            if (f->used && f->seq == s->next) break;
            if (s->maxseq - s->next < PREFILL) break;
            s->next++;
        }
        f = &s->slot[s->next % SLOTS];
        if (!(f->used && f->seq == s->next)) {
            if (s->next > s->maxseq) s->started = 0;
            continue;
        }
        for (j = 0; j < f->len; j++) mix[j] += ulaw2lin(f->data[j]);
        if (f->len > samples) samples = f->len;
        f->used = 0;
        s->next++;
    }
    pthread_mutex_unlock(&g_lock);

    if (samples > out_len / 2) samples = out_len / 2;
    for (j = 0; j < samples; j++) {
        int v = mix[j] > 32767 ? 32767 : (mix[j] < -32768 ? -32768 : mix[j]);
        pcm[2 * j] = (unsigned char)(v & 0xff);
        pcm[2 * j + 1] = (unsigned char)((v >> 8) & 0xff);
    }
    if (samples > 0) (*env)->SetByteArrayRegion(env, out, 0, samples * 2, (jbyte *)pcm);
    return samples * 2;
}

JNIEXPORT jint JNICALL Java_com_lorneza_audio_engine_AudioEngine_decode(JNIEnv *env, jobject thiz, jbyteArray in, jint in_len, jbyteArray out, jint out_len)
{
    jbyte *src, *dst;
    int n = in_len, i;
    if (n > (*env)->GetArrayLength(env, in)) n = (*env)->GetArrayLength(env, in);
    if (n > out_len / 2) n = out_len / 2;
    if (n > (*env)->GetArrayLength(env, out) / 2) n = (*env)->GetArrayLength(env, out) / 2;
    if (n <= 0) return 0;
    src = (*env)->GetByteArrayElements(env, in, NULL);
    dst = (*env)->GetByteArrayElements(env, out, NULL);
    for (i = 0; i < n; i++) {
        int v = ulaw2lin((unsigned char)src[i]);
        dst[2 * i] = (jbyte)(v & 0xff);
        dst[2 * i + 1] = (jbyte)((v >> 8) & 0xff);
    }
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    return n * 2;
}

JNIEXPORT jint JNICALL Java_com_lorneza_audio_engine_AudioEngine_encode(JNIEnv *env, jobject thiz, jbyteArray in, jint pcm_len, jbyteArray out, jint out_len)
{
    jbyte *src, *dst;
    int n = pcm_len / 2, i;
    if (n > (*env)->GetArrayLength(env, in) / 2) n = (*env)->GetArrayLength(env, in) / 2;
    if (n > out_len) n = out_len;
    if (n > (*env)->GetArrayLength(env, out)) n = (*env)->GetArrayLength(env, out);
    if (n <= 0) return 0;
    src = (*env)->GetByteArrayElements(env, in, NULL);
    dst = (*env)->GetByteArrayElements(env, out, NULL);
    for (i = 0; i < n; i++)
        dst[i] = (jbyte)lin2ulaw((short)(((unsigned char)src[2 * i + 1] << 8) | (unsigned char)src[2 * i]));
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    return n;
}
