/*
 * Shared by the native engine stand-ins (not a library of its own): keeps each Java object's
 * native state, found again by object identity. A state is created on first use and freed by
 * obj_free; slots of objects the collector took are reused.
 */
#ifndef STUBS_JNIOBJ_H
#define STUBS_JNIOBJ_H

#include <jni.h>
#include <pthread.h>
#include <stdlib.h>

#define OBJ_SLOTS 64

static struct { jweak ref; void *state; } g_obj[OBJ_SLOTS];
static pthread_mutex_t g_obj_lock = PTHREAD_MUTEX_INITIALIZER;

static inline void *obj_state(JNIEnv *env, jobject obj, size_t size)
{
    void *state = NULL;
    int i, free_slot = -1;
    pthread_mutex_lock(&g_obj_lock);
    for (i = 0; i < OBJ_SLOTS && state == NULL; i++) {
        if (g_obj[i].ref == NULL) {
            if (free_slot < 0) free_slot = i;
        } else if ((*env)->IsSameObject(env, g_obj[i].ref, obj)) {
            state = g_obj[i].state;
        } else if ((*env)->IsSameObject(env, g_obj[i].ref, NULL)) {
            (*env)->DeleteWeakGlobalRef(env, g_obj[i].ref);
            free(g_obj[i].state);
            g_obj[i].ref = NULL;
            if (free_slot < 0) free_slot = i;
        }
    }
    if (state == NULL && free_slot >= 0 && (state = calloc(1, size)) != NULL) {
        g_obj[free_slot].ref = (*env)->NewWeakGlobalRef(env, obj);
        g_obj[free_slot].state = state;
    }
    pthread_mutex_unlock(&g_obj_lock);
    return state;
}

/* Forgets obj's state and hands it back (NULL if it had none) for the caller to release. */
static inline void *obj_free(JNIEnv *env, jobject obj)
{
    void *state = NULL;
    int i;
    pthread_mutex_lock(&g_obj_lock);
    for (i = 0; i < OBJ_SLOTS; i++) {
        if (g_obj[i].ref != NULL && (*env)->IsSameObject(env, g_obj[i].ref, obj)) {
            state = g_obj[i].state;
            (*env)->DeleteWeakGlobalRef(env, g_obj[i].ref);
            g_obj[i].ref = NULL;
            break;
        }
    }
    pthread_mutex_unlock(&g_obj_lock);
    return state;
}

static inline unsigned int be32(const unsigned char *p)
{
    return ((unsigned int)p[0] << 24) | ((unsigned int)p[1] << 16) | ((unsigned int)p[2] << 8) | p[3];
}

/*
 * A media packet is a ProtoPacket frame: [length][uri][fields...][count][bytes], ints big-endian.
 * Points *data at the bytes after the fields and returns their count, or -1 for a short packet.
 */
static inline int packet_bytes(const unsigned char *pkt, int len, int header, const unsigned char **data)
{
    unsigned int n;
    if (len < header + 4) return -1;
    n = be32(pkt + header);
    if (n > (unsigned int)(len - header - 4)) return -1;
    *data = pkt + header + 4;
    return (int)n;
}

#endif
