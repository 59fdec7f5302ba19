/*
 * Stand-in for the native proxy kernel atlas_core (a whole proxy engine that can't be had here).
 * It serves io.atlas.app.core.Core's JNI functions: invokeAction answers the app's requests on a
 * thread of its own (initClash, getConfig, setupConfig, startListener, getProxies), startTun reads
 * IPv4 packets from the TUN fd and counts them, asking resolverProcess once for each new flow.
 */
#include <jni.h>
#include <pthread.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static JavaVM *jvm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* the kernel's state */
static char *home_dir;
static char *config;       /* the loaded config file's text */
static int set_up, listening;

/* the TUN */
static int tun_fd = -1;
static volatile int tun_stop;
static pthread_t tun_thread;
static jobject protect_cb, resolver_cb;
static long long bytes_up, bytes_down;
#define MAX_FLOWS 256
static char flows[MAX_FLOWS][48];
static int flow_count;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    jvm = vm;
    return JNI_VERSION_1_6;
}

/* The string value of "key" in json, unescaped into a new buffer; NULL when absent. */
static char *json_string(const char *json, const char *key) {
    char pattern[64];
    snprintf(pattern, sizeof pattern, "\"%s\":\"", key);
    const char *p = strstr(json, pattern);
    if (!p) return NULL;
    p += strlen(pattern);
    char *out = malloc(strlen(p) + 1), *o = out;
    for (; *p && *p != '"'; p++) {
        if (*p == '\\' && p[1]) {
            p++;
            switch (*p) {
                case 'n': *o++ = '\n'; break;
                case 't': *o++ = '\t'; break;
                case 'r': *o++ = '\r'; break;
                default: *o++ = *p;
            }
        } else {
            *o++ = *p;
        }
    }
    *o = 0;
    return out;
}

/* s as a quoted JSON string, in a new buffer. */
static char *json_quote(const char *s) {
    char *out = malloc(strlen(s) * 2 + 3), *o = out;
    *o++ = '"';
    for (; *s; s++) {
        if (*s == '"' || *s == '\\') { *o++ = '\\'; *o++ = *s; }
        else if (*s == '\n') { *o++ = '\\'; *o++ = 'n'; }
        else if (*s == '\t') { *o++ = '\\'; *o++ = 't'; }
        else if (*s == '\r') { *o++ = '\\'; *o++ = 'r'; }
        else *o++ = *s;
    }
    *o++ = '"';
    *o = 0;
    return out;
}

/* The names under the config's top-level "proxies:" key, as a JSON array. */
static char *proxy_names(void) {
    size_t size = 2, used = 0;
    char *out = malloc(size + 1);
    out[used++] = '[';
    const char *line = config;
    int in_proxies = 0;
    while (line && *line) {
        const char *end = strchr(line, '\n');
        size_t len = end ? (size_t)(end - line) : strlen(line);
        if (len > 0 && line[0] != ' ' && line[0] != '-' && line[0] != '#') {
            in_proxies = strncmp(line, "proxies:", 8) == 0;
        } else if (in_proxies) {
            const char *name = strstr(line, "name:");
            if (name && name < line + len) {
                name += 5;
                while (*name == ' ' || *name == '"' || *name == '\'') name++;
                const char *stop = name;
                while (stop < line + len && *stop != ',' && *stop != '}' && *stop != '"' && *stop != '\'') stop++;
                while (stop > name && stop[-1] == ' ') stop--;
                char *raw = strndup(name, stop - name);
                char *quoted = json_quote(raw);
                size += strlen(quoted) + 1;
                out = realloc(out, size + 1);
                if (used > 1) out[used++] = ',';
                strcpy(out + used, quoted);
                used += strlen(quoted);
                free(raw);
                free(quoted);
            }
        }
        line = end ? end + 1 : NULL;
    }
    out[used++] = ']';
    out[used] = 0;
    return out;
}

static char *read_file(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *text = malloc(n + 1);
    text[fread(text, 1, n, f)] = 0;
    fclose(f);
    return text;
}

/* Runs one request against the kernel's state; the answer's "data" or "error" as JSON. */
static char *handle(const char *method, const char *data, int *failed) {
    char *answer = NULL;
    *failed = 0;
    pthread_mutex_lock(&lock);
    if (strcmp(method, "initClash") == 0) {
        char *dir = json_string(data, "home-dir");
        free(home_dir);
        home_dir = dir ? dir : strdup("");
        answer = json_quote(home_dir);
    } else if (strcmp(method, "getConfig") == 0) {
        char *text = read_file(data);
        if (text) {
            free(config);
            config = text;
            set_up = listening = 0;
            answer = json_quote(config);
        } else {
            char message[512];
            snprintf(message, sizeof message, "can't read config: %s", data);
            answer = json_quote(message);
            *failed = 1;
        }
    } else if (strcmp(method, "setupConfig") == 0 || strcmp(method, "startListener") == 0) {
        if (!config) {
            answer = json_quote("no config loaded");
            *failed = 1;
        } else {
            if (method[0] == 's' && method[1] == 'e') set_up = 1; else listening = 1;
            answer = strdup("true");
        }
    } else if (strcmp(method, "getProxies") == 0) {
        answer = config ? proxy_names() : strdup("[]");
    } else {
        char message[256];
        snprintf(message, sizeof message, "unknown method: %s", method);
        answer = json_quote(message);
        *failed = 1;
    }
    pthread_mutex_unlock(&lock);
    return answer;
}

struct call { char *request; jobject cb; };

static void *answer_call(void *arg) {
    struct call *call = arg;
    JNIEnv *env;
    (*jvm)->AttachCurrentThread(jvm, (void **)&env, NULL);
    char *id = json_string(call->request, "id");
    char *method = json_string(call->request, "method");
    char *data = json_string(call->request, "data");
    int failed;
    char *value = handle(method ? method : "", data ? data : "", &failed);
    char *qid = json_quote(id ? id : ""), *qmethod = json_quote(method ? method : "");
    char *response = malloc(strlen(qid) + strlen(qmethod) + strlen(value) + 40);
    sprintf(response, "{\"id\":%s,\"method\":%s,\"%s\":%s}", qid, qmethod, failed ? "error" : "data", value);

    jclass cls = (*env)->GetObjectClass(env, call->cb);
    jmethodID invoke = (*env)->GetMethodID(env, cls, "invoke", "(Ljava/lang/Object;)Ljava/lang/Object;");
    jstring jresponse = (*env)->NewStringUTF(env, response);
    (*env)->CallObjectMethod(env, call->cb, invoke, jresponse);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteGlobalRef(env, call->cb);
    free(id); free(method); free(data); free(value); free(qid); free(qmethod); free(response);
    free(call->request);
    free(call);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

JNIEXPORT void JNICALL Java_io_atlas_app_core_Core_invokeAction(JNIEnv *env, jobject self, jstring request, jobject cb) {
    struct call *call = malloc(sizeof *call);
    const char *chars = (*env)->GetStringUTFChars(env, request, NULL);
    call->request = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, request, chars);
    call->cb = (*env)->NewGlobalRef(env, cb);
    pthread_t thread;
    pthread_create(&thread, NULL, answer_call, call);
    pthread_detach(thread);
}

JNIEXPORT jstring JNICALL Java_io_atlas_app_core_Core_getTraffic(JNIEnv *env, jobject self, jboolean only_proxy) {
    char json[96];
    pthread_mutex_lock(&lock);
    snprintf(json, sizeof json, "{\"up\":%lld,\"down\":%lld}", bytes_up, bytes_down);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, json);
}

JNIEXPORT void JNICALL Java_io_atlas_app_core_Core_forceGC(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    free(config);
    config = NULL;
    set_up = listening = 0;
    pthread_mutex_unlock(&lock);
}

static jobject boxed_int(JNIEnv *env, int value) {
    jclass cls = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID of = (*env)->GetStaticMethodID(env, cls, "valueOf", "(I)Ljava/lang/Integer;");
    return (*env)->CallStaticObjectMethod(env, cls, of, value);
}

static jobject socket_address(JNIEnv *env, const unsigned char *ip, int port) {
    char host[16];
    snprintf(host, sizeof host, "%d.%d.%d.%d", ip[0], ip[1], ip[2], ip[3]);
    jclass cls = (*env)->FindClass(env, "java/net/InetSocketAddress");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;I)V");
    return (*env)->NewObject(env, cls, init, (*env)->NewStringUTF(env, host), port);
}

/* Asks resolverProcess about a packet's flow the first time it is seen. */
static void track_flow(JNIEnv *env, const unsigned char *packet, size_t len) {
    int protocol = packet[9], header = (packet[0] & 0x0f) * 4;
    int has_ports = (protocol == 6 || protocol == 17) && len >= (size_t)header + 4;
    int source_port = has_ports ? (packet[header] << 8 | packet[header + 1]) : 0;
    int target_port = has_ports ? (packet[header + 2] << 8 | packet[header + 3]) : 0;
    char key[48];
    snprintf(key, sizeof key, "%d %02x%02x%02x%02x:%d %02x%02x%02x%02x:%d", protocol,
             packet[12], packet[13], packet[14], packet[15], source_port,
             packet[16], packet[17], packet[18], packet[19], target_port);
    for (int i = 0; i < flow_count; i++) {
        if (strcmp(flows[i], key) == 0) return;
    }
    if (flow_count < MAX_FLOWS) strcpy(flows[flow_count++], key);
    jclass cls = (*env)->GetObjectClass(env, resolver_cb);
    jmethodID invoke = (*env)->GetMethodID(env, cls, "invoke",
        "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    (*env)->CallObjectMethod(env, resolver_cb, invoke, boxed_int(env, protocol),
        socket_address(env, packet + 12, source_port), socket_address(env, packet + 16, target_port),
        boxed_int(env, -1));
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

static void *read_tun(void *arg) {
    JNIEnv *env;
    (*jvm)->AttachCurrentThread(jvm, (void **)&env, NULL);
    unsigned char buffer[65536];
    size_t have = 0;
    struct pollfd pfd = { .fd = tun_fd, .events = POLLIN };
    while (!tun_stop) {
        if (poll(&pfd, 1, 50) <= 0) continue;
        ssize_t n = read(tun_fd, buffer + have, sizeof buffer - have);
        if (n <= 0) break;
        have += n;
        /* packets arrive as a byte stream here: split them by the IPv4 total length */
        while (have >= 20) {
            size_t total = buffer[2] << 8 | buffer[3];
            if ((buffer[0] >> 4) != 4 || total < 20) { have = 0; break; }
            if (have < total) break;
            pthread_mutex_lock(&lock);
            bytes_up += total;
            pthread_mutex_unlock(&lock);
            (*env)->PushLocalFrame(env, 16);
            track_flow(env, buffer, total);
            (*env)->PopLocalFrame(env, NULL);
            memmove(buffer, buffer + total, have - total);
            have -= total;
        }
    }
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

JNIEXPORT void JNICALL Java_io_atlas_app_core_Core_startTun(JNIEnv *env, jobject self, jint fd, jobject protect,
        jobject resolver, jstring stack, jstring address, jstring dns) {
    protect_cb = (*env)->NewGlobalRef(env, protect);
    resolver_cb = (*env)->NewGlobalRef(env, resolver);
    pthread_mutex_lock(&lock);
    bytes_up = bytes_down = 0;
    flow_count = 0;
    pthread_mutex_unlock(&lock);
    tun_fd = fd;
    tun_stop = 0;
    pthread_create(&tun_thread, NULL, read_tun, NULL);
}

JNIEXPORT void JNICALL Java_io_atlas_app_core_Core_stopTun(JNIEnv *env, jobject self) {
    if (tun_fd < 0) return;
    tun_stop = 1;
    pthread_join(tun_thread, NULL);
    close(tun_fd);
    tun_fd = -1;
    (*env)->DeleteGlobalRef(env, protect_cb);
    (*env)->DeleteGlobalRef(env, resolver_cb);
}
