/*
 * Stand-in for the tpvideo engine: VideoEngine, H264Encoder, H264Decoder and TSWriter
 * (FFMpeg only loads this library). No H.264 is made: a coded frame is the picture itself,
 * NV21 at the call size 176x144.
 * - H264Encoder scales a camera frame (NV21 at the size it is opened with) to the call size;
 *   H264Decoder hands a frame of its opened size through.
 * - VideoEngine: encode/decode copy the frame. addPacket takes a received video packet
 *   (PMPStreamData2: sid, from, seq, bit_flag, key, packets, begin, bytes) and puts its frame back
 *   together; it answers the first missing packet seq to ask for again, or -1. getPacket hands
 *   out the next whole frame in order; a frame still incomplete once a later one is whole and it
 *   is 300 ms old (or two frames behind) is counted lost.
 * - TSWriter writes the frames into an MPEG transport stream (PAT, PMT, one PES per frame).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "jniobj.h"

#define OUT_W 176
#define OUT_H 144
#define FRAMES 8
#define MAX_PARTS 1024
#define HEADER 36 /* length, uri, sid, from, seq, bit_flag, key, packets, begin */

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* ---------------------------------------------------------------- codecs */

typedef struct { int w, h; } size_t2;

JNIEXPORT jint JNICALL Java_com_lorneza_video_codec_H264Encoder_nativeOpen(JNIEnv *env, jobject thiz, jint width, jint height)
{
    size_t2 *s;
    if (width <= 0 || height <= 0) return -1;
    pthread_mutex_lock(&g_lock);
    if ((s = obj_state(env, thiz, sizeof(size_t2))) != NULL) { s->w = width; s->h = height; }
    pthread_mutex_unlock(&g_lock);
    return s != NULL ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_lorneza_video_codec_H264Encoder_nativeClose(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&g_lock);
    free(obj_free(env, thiz));
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_lorneza_video_codec_H264Encoder_nativeEncode(JNIEnv *env, jobject thiz, jbyteArray src, jint srclen, jbyteArray dest, jint outlen, jint cameraType)
{
    size_t2 sz = { 0, 0 }, *s;
    unsigned char *in, out[OUT_W * OUT_H * 3 / 2];
    int x, y;

    pthread_mutex_lock(&g_lock);
    if ((s = obj_state(env, thiz, sizeof(size_t2))) != NULL) sz = *s;
    pthread_mutex_unlock(&g_lock);
    if (sz.w <= 0 || srclen < sz.w * sz.h * 3 / 2 || srclen > (*env)->GetArrayLength(env, src)) return -1;
    if (outlen < (int)sizeof(out) || (*env)->GetArrayLength(env, dest) < (int)sizeof(out)) return -1;
    in = (unsigned char *)(*env)->GetByteArrayElements(env, src, NULL);
    for (y = 0; y < OUT_H; y++)
        for (x = 0; x < OUT_W; x++)
            out[y * OUT_W + x] = in[(y * sz.h / OUT_H) * sz.w + x * sz.w / OUT_W];
    for (y = 0; y < OUT_H / 2; y++)
        for (x = 0; x < OUT_W / 2; x++) {
            int from = sz.w * sz.h + (y * (sz.h / 2) / (OUT_H / 2)) * sz.w + 2 * (x * (sz.w / 2) / (OUT_W / 2));
            out[OUT_W * OUT_H + y * OUT_W + 2 * x] = in[from];
            out[OUT_W * OUT_H + y * OUT_W + 2 * x + 1] = in[from + 1];
        }
    (*env)->ReleaseByteArrayElements(env, src, (jbyte *)in, JNI_ABORT);
    (*env)->SetByteArrayRegion(env, dest, 0, sizeof(out), (jbyte *)out);
    return sizeof(out);
}

JNIEXPORT jint JNICALL Java_com_lorneza_video_codec_H264Decoder_nativeOpen(JNIEnv *env, jobject thiz, jint width, jint height)
{
    size_t2 *s;
    if (width <= 0 || height <= 0) return -1;
    pthread_mutex_lock(&g_lock);
    if ((s = obj_state(env, thiz, sizeof(size_t2))) != NULL) { s->w = width; s->h = height; }
    pthread_mutex_unlock(&g_lock);
    return s != NULL ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_lorneza_video_codec_H264Decoder_nativeClose(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&g_lock);
    free(obj_free(env, thiz));
    pthread_mutex_unlock(&g_lock);
}

static jint copy_frame(JNIEnv *env, jbyteArray src, jint srclen, jbyteArray dest, jint outlen)
{
    jbyte *b;
    if (srclen <= 0 || srclen > (*env)->GetArrayLength(env, src)) return -1;
    if (srclen > outlen || srclen > (*env)->GetArrayLength(env, dest)) return -1;
    b = (*env)->GetByteArrayElements(env, src, NULL);
    (*env)->SetByteArrayRegion(env, dest, 0, srclen, b);
    (*env)->ReleaseByteArrayElements(env, src, b, JNI_ABORT);
    return srclen;
}

JNIEXPORT jint JNICALL Java_com_lorneza_video_codec_H264Decoder_nativeDecode(JNIEnv *env, jobject thiz, jbyteArray src, jint srclen, jbyteArray dest, jint outlen)
{
    size_t2 sz = { 0, 0 }, *s;
    pthread_mutex_lock(&g_lock);
    if ((s = obj_state(env, thiz, sizeof(size_t2))) != NULL) sz = *s;
    pthread_mutex_unlock(&g_lock);
    if (srclen != sz.w * sz.h * 3 / 2) return -1;
    return copy_frame(env, src, srclen, dest, outlen);
}

JNIEXPORT jint JNICALL Java_com_lorneza_video_engine_VideoEngine_encode(JNIEnv *env, jobject thiz, jbyteArray src, jint srclen, jbyteArray dest, jint outlen)
{
    return copy_frame(env, src, srclen, dest, outlen);
}

JNIEXPORT jint JNICALL Java_com_lorneza_video_engine_VideoEngine_decode(JNIEnv *env, jobject thiz, jbyteArray src, jint srclen, jbyteArray dest, jint outlen)
{
    return copy_frame(env, src, srclen, dest, outlen);
}

/* ---------------------------------------------------------------- frame reassembly */

typedef struct {
    int used, key, begin, packets, got;
    long long first_ms;
    unsigned char *part[MAX_PARTS];
    int len[MAX_PARTS];
} vframe_t;

typedef struct {
    int has_from, from, next_key, recv_max, play_max, lost;
    long long heard_ms;
    vframe_t f[FRAMES];
} vengine_t;

static void drop_frame(vframe_t *f)
{
    int i;
    for (i = 0; i < f->packets && i < MAX_PARTS; i++) free(f->part[i]);
    memset(f, 0, sizeof(*f));
}

static void reset_engine(vengine_t *e)
{
    int i;
    for (i = 0; i < FRAMES; i++) drop_frame(&e->f[i]);
    memset(e, 0, sizeof(*e));
    e->recv_max = -1;
    e->play_max = -1;
}

JNIEXPORT jint JNICALL Java_com_lorneza_video_engine_VideoEngine_open(JNIEnv *env, jobject thiz)
{
    vengine_t *e;
    pthread_mutex_lock(&g_lock);
    if ((e = obj_state(env, thiz, sizeof(vengine_t))) != NULL) reset_engine(e);
    pthread_mutex_unlock(&g_lock);
    return e != NULL ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_lorneza_video_engine_VideoEngine_close(JNIEnv *env, jobject thiz)
{
    vengine_t *e;
    pthread_mutex_lock(&g_lock);
    if ((e = obj_free(env, thiz)) != NULL) {
        reset_engine(e);
        free(e);
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_lorneza_video_engine_VideoEngine_addPacket(JNIEnv *env, jobject thiz, jlong stamp, jbyteArray data, jint length)
{
    unsigned char *pkt;
    const unsigned char *bytes = NULL;
    int n, from, seq, key, packets, begin, resend = -1;
    long long now = now_ms();
    vengine_t *e;
    vframe_t *f;

    if (length < HEADER || length > (*env)->GetArrayLength(env, data)) return -1;
    pkt = malloc(length);
    (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *)pkt);
    from = (int)be32(pkt + 12);
    seq = (int)be32(pkt + 16);
    key = (int)be32(pkt + 24);
    packets = (int)be32(pkt + 28);
    begin = (int)be32(pkt + 32);
    n = packet_bytes(pkt, length, HEADER, &bytes);

    pthread_mutex_lock(&g_lock);
    e = obj_state(env, thiz, sizeof(vengine_t));
    if (e == NULL || key < 0 || packets <= 0 || packets > MAX_PARTS || seq < begin || seq >= begin + packets || n < 0) goto out;
    /* one sender at a time; another one takes over once the current one is quiet for 3 s */
    if (!e->has_from || (e->from != from && now - e->heard_ms > 3000)) {
        reset_engine(e);
        e->has_from = 1;
        e->from = from;
        e->next_key = key;
    }
    if (e->from != from || key < e->next_key) goto out;
    e->heard_ms = now;
    f = &e->f[key % FRAMES];
    if (f->used && f->key != key) {
        if (f->key > key) goto out;
        drop_frame(f);
        e->lost++;
    }
    if (!f->used) {
        f->used = 1;
        f->key = key;
        f->begin = begin;
        f->packets = packets;
        f->first_ms = now;
    }
    if (f->packets == packets && f->part[seq - begin] == NULL) {
        f->part[seq - begin] = malloc(n > 0 ? n : 1);
        memcpy(f->part[seq - begin], bytes, n);
        f->len[seq - begin] = n;
        f->got++;
    }
    if (e->recv_max >= 0 && seq > e->recv_max + 1) resend = e->recv_max + 1;
    if (seq > e->recv_max) e->recv_max = seq;
out:
    pthread_mutex_unlock(&g_lock);
    free(pkt);
    return resend;
}

JNIEXPORT jint JNICALL Java_com_lorneza_video_engine_VideoEngine_getPacket(JNIEnv *env, jobject thiz, jlong stamp, jbyteArray out, jint length)
{
    int total = 0, i, k, whole = -1;
    vengine_t *e;
    vframe_t *f;

    pthread_mutex_lock(&g_lock);
    e = obj_state(env, thiz, sizeof(vengine_t));
    for (k = 0; e != NULL && k < FRAMES && whole < 0; k++) {
        f = &e->f[(e->next_key + k) % FRAMES];
        if (f->used && f->key == e->next_key + k && f->got == f->packets) whole = e->next_key + k;
    }
    if (e != NULL && whole > e->next_key) {
        f = &e->f[e->next_key % FRAMES];
        if (whole - e->next_key < 2 && f->used && f->key == e->next_key && now_ms() - f->first_ms < 300) whole = -1;
    }
    if (whole >= 0) {
        for (; e->next_key < whole; e->next_key++) {
            f = &e->f[e->next_key % FRAMES];
            if (f->used && f->key == e->next_key) drop_frame(f);
            e->lost++;
        }
        f = &e->f[whole % FRAMES];
        for (i = 0; i < f->packets; i++) total += f->len[i];
        if (total <= length && total <= (*env)->GetArrayLength(env, out)) {
            for (i = 0, total = 0; i < f->packets; total += f->len[i], i++)
                (*env)->SetByteArrayRegion(env, out, total, f->len[i], (jbyte *)f->part[i]);
        } else {
            total = 0;
            e->lost++;
        }
        if (f->begin + f->packets - 1 > e->play_max) e->play_max = f->begin + f->packets - 1;
        drop_frame(f);
        e->next_key = whole + 1;
    }
    pthread_mutex_unlock(&g_lock);
    return total;
}

JNIEXPORT jint JNICALL Java_com_lorneza_video_engine_VideoEngine_getLossFrames(JNIEnv *env, jobject thiz, jint uid)
{
    vengine_t *e;
    int lost = 0;
    pthread_mutex_lock(&g_lock);
    if ((e = obj_state(env, thiz, sizeof(vengine_t))) != NULL && e->has_from && e->from == uid) lost = e->lost;
    pthread_mutex_unlock(&g_lock);
    return lost;
}

JNIEXPORT jint JNICALL Java_com_lorneza_video_engine_VideoEngine_getMaxPlayPktSeq(JNIEnv *env, jobject thiz, jint uid)
{
    vengine_t *e;
    int max = -1;
    pthread_mutex_lock(&g_lock);
    if ((e = obj_state(env, thiz, sizeof(vengine_t))) != NULL && e->has_from && e->from == uid) max = e->play_max;
    pthread_mutex_unlock(&g_lock);
    return max;
}

/* ---------------------------------------------------------------- transport stream */

#define PID_PMT 0x1000
#define PID_VIDEO 0x100

typedef struct { FILE *file; int cc_pat, cc_pmt, cc_video, frames; jlong first; } ts_t;

static unsigned int crc32_mpeg(const unsigned char *p, int n)
{
    unsigned int crc = 0xffffffff;
    int i;
    while (n-- > 0) {
        crc ^= (unsigned int)*p++ << 24;
        for (i = 0; i < 8; i++) crc = (crc & 0x80000000) ? (crc << 1) ^ 0x04c11db7 : crc << 1;
    }
    return crc;
}

/* Writes one 188-byte packet carrying as much of data as fits; returns how much that was. */
static int ts_packet(ts_t *t, int pid, int start, int *cc, long long pcr, const unsigned char *data, int len)
{
    unsigned char p[188];
    int af = pcr >= 0 ? 8 : 0, n;
    n = len < 184 - af ? len : 184 - af;
    if (n < 184 - af || af) af = 184 - n;
    memset(p, 0xff, sizeof(p));
    p[0] = 0x47;
    p[1] = (start ? 0x40 : 0) | ((pid >> 8) & 0x1f);
    p[2] = pid & 0xff;
    p[3] = (af ? 0x30 : 0x10) | (*cc & 0x0f);
    *cc = (*cc + 1) & 0x0f;
    if (af) {
        p[4] = af - 1;
        if (af > 1) p[5] = pcr >= 0 ? 0x10 : 0x00;
        if (pcr >= 0) {
            p[6] = (pcr >> 25) & 0xff;
            p[7] = (pcr >> 17) & 0xff;
            p[8] = (pcr >> 9) & 0xff;
            p[9] = (pcr >> 1) & 0xff;
            p[10] = ((pcr & 1) << 7) | 0x7e;
            p[11] = 0;
        }
    }
    memcpy(p + 4 + af, data, n);
    fwrite(p, 1, sizeof(p), t->file);
    return n;
}

static void ts_section(ts_t *t, int pid, int *cc, const unsigned char *body, int len)
{
    unsigned char s[64];
    unsigned int crc;
    s[0] = 0; /* pointer field */
    memcpy(s + 1, body, len);
    crc = crc32_mpeg(s + 1, len);
    s[len + 1] = crc >> 24;
    s[len + 2] = (crc >> 16) & 0xff;
    s[len + 3] = (crc >> 8) & 0xff;
    s[len + 4] = crc & 0xff;
    ts_packet(t, pid, 1, cc, -1, s, len + 5);
}

static void ts_tables(ts_t *t)
{
    static const unsigned char pat[] = { 0x00, 0xb0, 13, 0x00, 0x01, 0xc1, 0, 0, 0x00, 0x01, 0xe0 | (PID_PMT >> 8), PID_PMT & 0xff };
    static const unsigned char pmt[] = { 0x02, 0xb0, 18, 0x00, 0x01, 0xc1, 0, 0, 0xe0 | (PID_VIDEO >> 8), PID_VIDEO & 0xff, 0xf0, 0,
                                         0x1b, 0xe0 | (PID_VIDEO >> 8), PID_VIDEO & 0xff, 0xf0, 0 };
    ts_section(t, 0, &t->cc_pat, pat, sizeof(pat));
    ts_section(t, PID_PMT, &t->cc_pmt, pmt, sizeof(pmt));
}

JNIEXPORT jint JNICALL Java_com_lorneza_video_codec_TSWriter_nativeOpen(JNIEnv *env, jobject thiz, jstring filename)
{
    const char *name;
    ts_t *t;
    FILE *file;
    if (filename == NULL) return -1;
    name = (*env)->GetStringUTFChars(env, filename, NULL);
    file = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, filename, name);
    if (file == NULL) return -1;
    pthread_mutex_lock(&g_lock);
    t = obj_state(env, thiz, sizeof(ts_t));
    if (t != NULL) {
        if (t->file != NULL) fclose(t->file);
        memset(t, 0, sizeof(*t));
        t->file = file;
    } else {
        fclose(file);
    }
    pthread_mutex_unlock(&g_lock);
    return t != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_lorneza_video_codec_TSWriter_nativeClose(JNIEnv *env, jobject thiz)
{
    ts_t *t;
    int ret = -1;
    pthread_mutex_lock(&g_lock);
    if ((t = obj_free(env, thiz)) != NULL) {
        ret = t->file != NULL ? fclose(t->file) : -1;
        free(t);
    }
    pthread_mutex_unlock(&g_lock);
    return ret == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_lorneza_video_codec_TSWriter_nativeWrite(JNIEnv *env, jobject thiz, jlong stamp, jbyteArray data, jint length)
{
    unsigned char *pes;
    long long pts;
    int off, first = 1;
    ts_t *t;

    if (length <= 0 || length > (*env)->GetArrayLength(env, data)) return -1;
    pes = malloc(length + 14);
    (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *)(pes + 14));
    pthread_mutex_lock(&g_lock);
    t = obj_state(env, thiz, sizeof(ts_t));
    if (t == NULL || t->file == NULL) {
        pthread_mutex_unlock(&g_lock);
        free(pes);
        return -1;
    }
    if (t->frames == 0) t->first = stamp;
    if (t->frames++ % 25 == 0) ts_tables(t);
    pts = (stamp - t->first) * 90 + 9000;
    pes[0] = 0; pes[1] = 0; pes[2] = 1; pes[3] = 0xe0;
    pes[4] = 0; pes[5] = 0; /* unbounded video PES */
    pes[6] = 0x80; pes[7] = 0x80; pes[8] = 5;
    pes[9] = 0x21 | ((pts >> 29) & 0x0e);
    pes[10] = (pts >> 22) & 0xff;
    pes[11] = ((pts >> 14) & 0xfe) | 1;
    pes[12] = (pts >> 7) & 0xff;
    pes[13] = ((pts << 1) & 0xfe) | 1;
    for (off = 0; off < length + 14; first = 0)
        off += ts_packet(t, PID_VIDEO, first, &t->cc_video, first ? pts - 9000 : -1, pes + off, length + 14 - off);
    pthread_mutex_unlock(&g_lock);
    free(pes);
    return 0;
}
