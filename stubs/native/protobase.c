/*
 * Stand-in for the protobase link library (com.lorneza.protobase.ProtoLink2): each link is a TCP
 * or UDP socket with its own thread. The thread connects (10 s at most) and reports onConnected
 * or onError; then it cuts the received stream into packets ([length][uri][payload], length
 * big-endian and counting itself) and hands each on as onData(uri and payload, their length);
 * a broken link or a bad length reports onError. Timers added to a link fire onTimer(id) every
 * interval ms from the same thread. Link ids start at 1.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <netinet/in.h>
#include <poll.h>
#include <stdarg.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define LINKS 64
#define TIMERS 8
#define CONNECT_MS 10000
#define MAX_PACKET (8 * 1024 * 1024)

typedef struct {
    int used, fd, tcp, closing;
    struct sockaddr_in addr;
    jobject obj;
    jmethodID on_connected, on_error, on_data, on_timer;
    struct { int id, interval; long long due; } timer[TIMERS];
    pthread_mutex_t send_lock;
} link_t;

static link_t g_links[LINKS];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *g_vm;
static pthread_once_t g_once = PTHREAD_ONCE_INIT;

static void init_locks(void)
{
    int i;
    for (i = 0; i < LINKS; i++) pthread_mutex_init(&g_links[i].send_lock, NULL);
}

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static void call(JNIEnv *env, link_t *l, jmethodID m, ...)
{
    va_list args;
    va_start(args, m);
    (*env)->CallVoidMethodV(env, l->obj, m, args);
    va_end(args);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* Fires due timers; returns ms until the next one (at most 50, so new timers are seen soon). */
static int run_timers(JNIEnv *env, link_t *l)
{
    int i, wait = 50;
    for (i = 0; i < TIMERS; i++) {
        int id = -1;
        long long now = now_ms();
        pthread_mutex_lock(&g_lock);
        if (l->timer[i].interval > 0 && now >= l->timer[i].due) {
            id = l->timer[i].id;
            l->timer[i].due = now + l->timer[i].interval;
        }
        if (l->timer[i].interval > 0 && l->timer[i].due - now < wait) wait = (int)(l->timer[i].due - now);
        pthread_mutex_unlock(&g_lock);
        if (id >= 0) call(env, l, l->on_timer, (jint)id);
    }
    return wait < 0 ? 0 : wait;
}

static void deliver(JNIEnv *env, link_t *l, const unsigned char *p, int n)
{
    jbyteArray arr = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *)p);
    call(env, l, l->on_data, arr, (jint)n);
    (*env)->DeleteLocalRef(env, arr);
}

static unsigned int be32(const unsigned char *p)
{
    return ((unsigned int)p[0] << 24) | ((unsigned int)p[1] << 16) | ((unsigned int)p[2] << 8) | p[3];
}

static void *run(void *arg)
{
    link_t *l = arg;
    JNIEnv *env;
    unsigned char *buf = NULL;
    int have = 0, cap = 0, connected = 0, failed = 0;
    long long start = now_ms();

    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL);
    if (connect(l->fd, (struct sockaddr *)&l->addr, sizeof(l->addr)) < 0 && errno != EINPROGRESS) failed = 1;
    while (!l->closing && !failed) {
        struct pollfd pfd = { l->fd, connected ? POLLIN : POLLOUT, 0 };
        int wait = run_timers(env, l), n;
        if (poll(&pfd, 1, wait) < 0 && errno != EINTR) { failed = 1; break; }
        if (l->closing) break;
        if (!connected) {
            int err = 0;
            socklen_t len = sizeof(err);
            if (pfd.revents != 0) {
                getsockopt(l->fd, SOL_SOCKET, SO_ERROR, &err, &len);
                if (err != 0) { failed = 1; break; }
                connected = 1;
                call(env, l, l->on_connected);
            } else if (now_ms() - start > CONNECT_MS) {
                failed = 1;
            }
            continue;
        }
        if (!(pfd.revents & (POLLIN | POLLERR | POLLHUP))) continue;
        if (cap - have < 65536) {
            cap = cap ? cap * 2 : 65536 * 2;
            buf = realloc(buf, cap);
        }
        n = recv(l->fd, buf + have, cap - have, 0);
        if (n <= 0) {
            if (n < 0 && (errno == EINTR || errno == EAGAIN)) continue;
            failed = 1;
            break;
        }
        if (!l->tcp) {
            /* a datagram is one whole packet */
            if (n >= 8 && be32(buf) == (unsigned int)n) deliver(env, l, buf + 4, n - 4);
            continue;
        }
        have += n;
        while (have >= 8) {
            unsigned int len = be32(buf);
            if (len < 8 || len > MAX_PACKET) { failed = 1; break; }
            if (have < (int)len) {
                if ((int)len > cap) buf = realloc(buf, cap = len);
                break;
            }
            deliver(env, l, buf + 4, len - 4);
            memmove(buf, buf + len, have - len);
            have -= len;
        }
    }
    if (failed && !l->closing) call(env, l, l->on_error);

    pthread_mutex_lock(&l->send_lock);
    close(l->fd);
    l->fd = -1;
    pthread_mutex_unlock(&l->send_lock);
    (*env)->DeleteGlobalRef(env, l->obj);
    pthread_mutex_lock(&g_lock);
    l->used = 0;
    pthread_mutex_unlock(&g_lock);
    free(buf);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_lorneza_protobase_ProtoLink2_nativeConnect(JNIEnv *env, jobject thiz, jboolean tcp, jstring ip, jshort port)
{
    struct addrinfo hints, *res = NULL;
    const char *host;
    jclass cls;
    pthread_t thread;
    link_t *l = NULL;
    int id, ok;

    if (ip == NULL) return 0;
    pthread_once(&g_once, init_locks);
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_INET;
    host = (*env)->GetStringUTFChars(env, ip, NULL);
    ok = getaddrinfo(host, NULL, &hints, &res) == 0 && res != NULL;
    (*env)->ReleaseStringUTFChars(env, ip, host);
    if (!ok) return 0;

    pthread_mutex_lock(&g_lock);
    for (id = 1; id < LINKS && l == NULL; id++)
        if (!g_links[id].used) l = &g_links[id];
    if (l != NULL) {
        id--;
        memset(l->timer, 0, sizeof(l->timer));
        l->used = 1;
        l->closing = 0;
        l->tcp = tcp;
        l->addr = *(struct sockaddr_in *)res->ai_addr;
        l->addr.sin_port = htons((unsigned short)port);
    }
    pthread_mutex_unlock(&g_lock);
    freeaddrinfo(res);
    if (l == NULL) return 0;

    (*env)->GetJavaVM(env, &g_vm);
    cls = (*env)->GetObjectClass(env, thiz);
    l->on_connected = (*env)->GetMethodID(env, cls, "onConnected", "()V");
    l->on_error = (*env)->GetMethodID(env, cls, "onError", "()V");
    l->on_data = (*env)->GetMethodID(env, cls, "onData", "([BI)V");
    l->on_timer = (*env)->GetMethodID(env, cls, "onTimer", "(I)V");
    l->obj = (*env)->NewGlobalRef(env, thiz);
    l->fd = socket(AF_INET, tcp ? SOCK_STREAM : SOCK_DGRAM, 0);
    if (l->fd >= 0) fcntl(l->fd, F_SETFL, fcntl(l->fd, F_GETFL) | O_NONBLOCK);
    if (l->fd < 0 || pthread_create(&thread, NULL, run, l) != 0) {
        if (l->fd >= 0) close(l->fd);
        (*env)->DeleteGlobalRef(env, l->obj);
        l->used = 0;
        return 0;
    }
    pthread_detach(thread);
    return id;
}

static link_t *find(int id)
{
    return id > 0 && id < LINKS && g_links[id].used && !g_links[id].closing ? &g_links[id] : NULL;
}

JNIEXPORT void JNICALL Java_com_lorneza_protobase_ProtoLink2_nativeClose(JNIEnv *env, jobject thiz, jint id)
{
    link_t *l;
    pthread_mutex_lock(&g_lock);
    if ((l = find(id)) != NULL) l->closing = 1;
    pthread_mutex_unlock(&g_lock);
    if (l != NULL) {
        pthread_mutex_lock(&l->send_lock);
        if (l->fd >= 0) shutdown(l->fd, SHUT_RDWR);
        pthread_mutex_unlock(&l->send_lock);
    }
}

JNIEXPORT void JNICALL Java_com_lorneza_protobase_ProtoLink2_nativeSend(JNIEnv *env, jobject thiz, jint id, jbyteArray data, jint length)
{
    link_t *l;
    jbyte *b;
    int off = 0, n;

    if (length <= 0 || length > (*env)->GetArrayLength(env, data)) return;
    pthread_mutex_lock(&g_lock);
    l = find(id);
    pthread_mutex_unlock(&g_lock);
    if (l == NULL) return;
    b = (*env)->GetByteArrayElements(env, data, NULL);
    pthread_mutex_lock(&l->send_lock);
    while (l->fd >= 0 && off < length) {
        n = send(l->fd, b + off, length - off, MSG_NOSIGNAL);
        if (n > 0) off += n;
        else if (n < 0 && (errno == EAGAIN || errno == EINTR)) {
            struct pollfd pfd = { l->fd, POLLOUT, 0 };
            poll(&pfd, 1, 100);
        } else break;
        if (!l->tcp) break;
    }
    pthread_mutex_unlock(&l->send_lock);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_lorneza_protobase_ProtoLink2_nativeAddTimer(JNIEnv *env, jobject thiz, jint id, jint timer, jint interval)
{
    link_t *l;
    int i, slot = -1;
    if (interval <= 0) return;
    pthread_mutex_lock(&g_lock);
    if ((l = find(id)) != NULL) {
        for (i = 0; i < TIMERS; i++) {
            if (l->timer[i].interval > 0 && l->timer[i].id == timer) { slot = i; break; }
            if (l->timer[i].interval == 0 && slot < 0) slot = i;
        }
        if (slot >= 0) {
            l->timer[slot].id = timer;
            l->timer[slot].interval = interval;
            l->timer[slot].due = now_ms() + interval;
        }
    }
    pthread_mutex_unlock(&g_lock);
}
