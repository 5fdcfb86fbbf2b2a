/*
 * Plain stand-in for libcrashReport, the maker's native crash catcher behind DyCrashReport (it
 * can't be had). InstallJNI keeps the crash folder and file postfix and returns 0; CrashJNI, the
 * test crash, writes a dump file <folder>/<postfix>-<n>.dmp with the crashing thread's frame
 * addresses (backtrace(), one a line between <frames> and </frames>), appends the text that
 * jniGetAppendInfoCallback() returns, then calls jniOnCrashCallback and returns 0 (the process
 * goes on; -1 and nothing written when not installed); UninstallJNI forgets the folder;
 * GetThreadsInfo(dump) reads the frame addresses back from the dump and resolves each with dladdr
 * into one line of JSON a frame ({"offsetValue","symbolName","soName"}, "::??" when no symbol),
 * "" for a dump without frames or a missing file.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <execinfo.h>
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

static char *g_dir = NULL;
static char *g_postfix = NULL;
static int g_count = 0;

static char *copy_string(JNIEnv *env, jstring s) {
    if (s == NULL)
        return strdup("");
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void forget(void) {
    free(g_dir);
    free(g_postfix);
    g_dir = NULL;
    g_postfix = NULL;
}

JNIEXPORT jint JNICALL Java_com_zallarix_dycrashcatcher_DyCrashReport_InstallJNI(JNIEnv *env, jobject thiz,
        jstring crashDir, jstring crashFilePostfix) {
    forget();
    g_dir = copy_string(env, crashDir);
    g_postfix = copy_string(env, crashFilePostfix);
    return 0;
}

JNIEXPORT void JNICALL Java_com_zallarix_dycrashcatcher_DyCrashReport_UninstallJNI(JNIEnv *env, jobject thiz) {
    forget();
}

JNIEXPORT jint JNICALL Java_com_zallarix_dycrashcatcher_DyCrashReport_CrashJNI(JNIEnv *env, jobject thiz) {
    if (g_dir == NULL)
        return -1;
    char path[4096];
    snprintf(path, sizeof(path), "%s/%s-%d.dmp", g_dir, g_postfix, ++g_count);
    FILE *f = fopen(path, "w");
    if (f == NULL)
        return -1;
    fprintf(f, "native crash dump\npid: %d\nsignal: SIGSEGV (test crash)\ntime: %ld\n",
            (int) getpid(), (long) time(NULL));
    void *frames[64];
    int depth = backtrace(frames, 64);
    fputs("<frames>\n", f);
    for (int i = 0; i < depth; i++)
        fprintf(f, "%p\n", frames[i]);
    fputs("</frames>\n", f);

    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID appendInfo = (*env)->GetMethodID(env, cls, "jniGetAppendInfoCallback", "()Ljava/lang/String;");
    jstring info = appendInfo != NULL ? (jstring) (*env)->CallObjectMethod(env, thiz, appendInfo) : NULL;
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    if (info != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, info, NULL);
        fputs(chars, f);
        (*env)->ReleaseStringUTFChars(env, info, chars);
    }
    fclose(f);

    jmethodID onCrash = (*env)->GetMethodID(env, cls, "jniOnCrashCallback", "(Ljava/lang/String;)V");
    if (onCrash != NULL)
        (*env)->CallVoidMethod(env, thiz, onCrash, (*env)->NewStringUTF(env, ""));
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_zallarix_dycrashcatcher_DyCrashReport_GetThreadsInfo(JNIEnv *env, jclass cls,
        jstring dmpPath) {
    char *path = copy_string(env, dmpPath);
    FILE *f = fopen(path, "r");
    free(path);
    if (f == NULL)
        return (*env)->NewStringUTF(env, "");
    char *out = NULL;
    size_t size = 0;
    FILE *json = open_memstream(&out, &size);
    char line[4096];
    int inFrames = 0;
    void *addr;
    while (fgets(line, sizeof(line), f) != NULL) {
        if (strcmp(line, "<frames>\n") == 0) {
            inFrames = 1;
        } else if (inFrames && strcmp(line, "</frames>\n") == 0) {
            break;
        } else if (inFrames && sscanf(line, "%p", &addr) == 1) {
            Dl_info info;
            if (dladdr(addr, &info) == 0)
                memset(&info, 0, sizeof(info));
            fprintf(json, "{\"offsetValue\":\"0x%lx\",\"symbolName\":\"%s\",\"soName\":\"%s\"}\n",
                    (unsigned long) addr - (unsigned long) info.dli_fbase,
                    info.dli_sname != NULL ? info.dli_sname : "::??",
                    info.dli_fname != NULL ? info.dli_fname : "??");
        }
    }
    fclose(f);
    fclose(json);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
