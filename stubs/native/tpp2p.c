/*
 * Stand-in for the tpp2p NAT traversal library (com.lorneza.p2p.pjnath.PJNATH): one UDP socket.
 * open() binds it to the loopback address (the stand-in servers and peers all run on this
 * machine) and, from its own thread, reports onPrepared; the local SDP lists that address as its
 * host candidate. After setRemoteSDP and punch() the thread sends probes to every remote
 * candidate; the first probe or probe answer that comes back picks the peer and reports
 * onConnected. Data goes to and comes from that peer as plain datagrams;
 * 20 s without a datagram from it reports onDisconnected. Callbacks are PJNATH's static on*.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define MAX_CAND 16
#define PROBE "P2PQ"
#define ANSWER "P2PA"
#define PUNCH_MS 10000
#define SILENT_MS 20000

static struct {
    int fd, running, punching, connected, nremote;
    long long punch_start, heard;
    struct sockaddr_in remote[MAX_CAND], peer;
    char sdp[2048];
    pthread_t thread;
    JavaVM *vm;
    jclass cls;
    jmethodID on_prepared, on_connected, on_disconnected, on_data;
} g = { -1 };
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static void call(JNIEnv *env, jmethodID m, ...)
{
    va_list args;
    va_start(args, m);
    (*env)->CallStaticVoidMethodV(env, g.cls, m, args);
    va_end(args);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void *run(void *unused)
{
    JNIEnv *env;
    unsigned char buf[65536];
    long long last_probe = 0;
    (*g.vm)->AttachCurrentThreadAsDaemon(g.vm, (void **)&env, NULL);
    call(env, g.on_prepared);
    while (g.running) {
        struct pollfd pfd = { g.fd, POLLIN, 0 };
        struct sockaddr_in from;
        socklen_t flen = sizeof(from);
        long long now = now_ms();
        int n, i, fresh = 0, lost = 0;

        pthread_mutex_lock(&g_lock);
        if (g.punching && !g.connected && now - last_probe >= 100) {
            for (i = 0; i < g.nremote; i++)
                sendto(g.fd, PROBE, 4, 0, (struct sockaddr *)&g.remote[i], sizeof(g.remote[i]));
            last_probe = now;
            if (now - g.punch_start > PUNCH_MS) g.punching = 0;
        }
        if (g.connected && now - g.heard > SILENT_MS) g.connected = 0, lost = 1;
        pthread_mutex_unlock(&g_lock);
        if (lost) call(env, g.on_disconnected);

        if (poll(&pfd, 1, 50) <= 0) continue;
        n = recvfrom(g.fd, buf, sizeof(buf), 0, (struct sockaddr *)&from, &flen);
        if (n <= 0) continue;
        pthread_mutex_lock(&g_lock);
        if (n == 4 && (memcmp(buf, PROBE, 4) == 0 || memcmp(buf, ANSWER, 4) == 0)) {
            if (memcmp(buf, PROBE, 4) == 0) sendto(g.fd, ANSWER, 4, 0, (struct sockaddr *)&from, flen);
            if (!g.connected) {
                g.connected = fresh = 1;
                g.punching = 0;
                g.peer = from;
            }
            n = 0;
        } else if (!g.connected || from.sin_addr.s_addr != g.peer.sin_addr.s_addr || from.sin_port != g.peer.sin_port) {
            n = 0;
        }
        if (g.connected && from.sin_addr.s_addr == g.peer.sin_addr.s_addr && from.sin_port == g.peer.sin_port) g.heard = now_ms();
        pthread_mutex_unlock(&g_lock);
        if (fresh) call(env, g.on_connected);
        if (n > 0) {
            jbyteArray arr = (*env)->NewByteArray(env, n);
            (*env)->SetByteArrayRegion(env, arr, 0, n, (jbyte *)buf);
            call(env, g.on_data, arr);
            (*env)->DeleteLocalRef(env, arr);
        }
    }
    (*g.vm)->DetachCurrentThread(g.vm);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_lorneza_p2p_pjnath_PJNATH_close(JNIEnv *env, jobject thiz)
{
    if (!g.running) return;
    g.running = 0;
    pthread_join(g.thread, NULL);
    close(g.fd);
    g.fd = -1;
    g.connected = g.punching = g.nremote = 0;
    (*env)->DeleteGlobalRef(env, g.cls);
    g.cls = NULL;
}

JNIEXPORT void JNICALL Java_com_lorneza_p2p_pjnath_PJNATH_open(JNIEnv *env, jobject thiz)
{
    struct sockaddr_in addr;
    socklen_t len = sizeof(addr);
    int port;
    jclass cls;

    Java_com_lorneza_p2p_pjnath_PJNATH_close(env, thiz);
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if ((g.fd = socket(AF_INET, SOCK_DGRAM, 0)) < 0) return;
    if (bind(g.fd, (struct sockaddr *)&addr, sizeof(addr)) < 0 || getsockname(g.fd, (struct sockaddr *)&addr, &len) < 0) {
        close(g.fd);
        g.fd = -1;
        return;
    }
    port = ntohs(addr.sin_port);

    snprintf(g.sdp, sizeof(g.sdp), "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=p2p\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
             "m=application %d udp 0\r\na=candidate:H1 1 UDP 2130706431 127.0.0.1 %d typ host\r\n", port, port);

    (*env)->GetJavaVM(env, &g.vm);
    cls = (*env)->GetObjectClass(env, thiz);
    g.cls = (*env)->NewGlobalRef(env, cls);
    g.on_prepared = (*env)->GetStaticMethodID(env, cls, "onPrepared", "()V");
    g.on_connected = (*env)->GetStaticMethodID(env, cls, "onConnected", "()V");
    g.on_disconnected = (*env)->GetStaticMethodID(env, cls, "onDisconnected", "()V");
    g.on_data = (*env)->GetStaticMethodID(env, cls, "onData", "([B)V");
    g.running = 1;
    if (pthread_create(&g.thread, NULL, run, NULL) != 0) {
        g.running = 0;
        close(g.fd);
        g.fd = -1;
    }
}

JNIEXPORT jstring JNICALL Java_com_lorneza_p2p_pjnath_PJNATH_getLocalSDP(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, g.fd >= 0 ? g.sdp : "");
}

JNIEXPORT void JNICALL Java_com_lorneza_p2p_pjnath_PJNATH_setRemoteSDP(JNIEnv *env, jobject thiz, jstring sdp, jint len)
{
    const char *text, *line;
    char ip[64];
    int port;
    if (sdp == NULL) return;
    text = (*env)->GetStringUTFChars(env, sdp, NULL);
    pthread_mutex_lock(&g_lock);
    g.nremote = 0;
    for (line = text; line != NULL && *line; line = strchr(line, '\n'), line = line ? line + 1 : NULL) {
        struct sockaddr_in *a = &g.remote[g.nremote];
        if (g.nremote >= MAX_CAND || sscanf(line, "a=candidate:%*s %*d %*s %*u %63s %d", ip, &port) != 2) continue;
        memset(a, 0, sizeof(*a));
        a->sin_family = AF_INET;
        a->sin_port = htons(port);
        if (inet_pton(AF_INET, ip, &a->sin_addr) == 1) g.nremote++;
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, sdp, text);
}

JNIEXPORT void JNICALL Java_com_lorneza_p2p_pjnath_PJNATH_punch(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&g_lock);
    g.punching = g.nremote > 0;
    g.punch_start = now_ms();
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_lorneza_p2p_pjnath_PJNATH_send(JNIEnv *env, jobject thiz, jbyteArray buf, jint len)
{
    jbyte *b;
    if (len <= 0 || len > (*env)->GetArrayLength(env, buf)) return;
    b = (*env)->GetByteArrayElements(env, buf, NULL);
    pthread_mutex_lock(&g_lock);
    if (g.connected && g.fd >= 0) sendto(g.fd, b, len, 0, (struct sockaddr *)&g.peer, sizeof(g.peer));
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
}
