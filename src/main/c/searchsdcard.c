/*
 * libsearchsdcard: SearchLocalBooks.getAllBooks walks a folder tree and hands every file whose
 * name ends in one of the kinds (".txt=.epub", compared without case) to fetchFile.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

static int matchesKind(const char *name, const char *kinds)
{
    size_t nameLen = strlen(name);
    const char *kind = kinds;
    while (*kind) {
        const char *end = strchr(kind, '=');
        size_t kindLen = end ? (size_t) (end - kind) : strlen(kind);
        if (kindLen > 0 && kindLen <= nameLen && strncasecmp(name + nameLen - kindLen, kind, kindLen) == 0) {
            return 1;
        }
        if (!end) {
            break;
        }
        kind = end + 1;
    }
    return 0;
}

static void walk(JNIEnv *env, const char *dir, const char *kinds, jobject callback, jmethodID fetchFile)
{
    DIR *d = opendir(dir);
    struct dirent *entry;
    struct stat st;
    if (!d) {
        return;
    }
    while ((entry = readdir(d)) != NULL && !(*env)->ExceptionCheck(env)) {
        char *path;
        if (strcmp(entry->d_name, ".") == 0 || strcmp(entry->d_name, "..") == 0) {
            continue;
        }
        path = malloc(strlen(dir) + strlen(entry->d_name) + 2);
        sprintf(path, "%s%s%s", dir, dir[strlen(dir) - 1] == '/' ? "" : "/", entry->d_name);
        if (lstat(path, &st) == 0) {
            if (S_ISDIR(st.st_mode)) {
                walk(env, path, kinds, callback, fetchFile);
            } else if (S_ISREG(st.st_mode) && matchesKind(entry->d_name, kinds)) {
                jstring jpath = (*env)->NewStringUTF(env, path);
                (*env)->CallVoidMethod(env, callback, fetchFile, jpath);
                (*env)->DeleteLocalRef(env, jpath);
            }
        }
        free(path);
    }
    closedir(d);
}

JNIEXPORT void JNICALL Java_com_zenvario_readerapi_entity_SearchLocalBooks_getAllBooks(
        JNIEnv *env, jobject thiz, jstring path, jstring filetype, jobject fetchFile)
{
    jclass cls = (*env)->GetObjectClass(env, fetchFile);
    jmethodID method = (*env)->GetMethodID(env, cls, "fetchFile", "(Ljava/lang/String;)V");
    const char *root = (*env)->GetStringUTFChars(env, path, NULL);
    const char *kinds = (*env)->GetStringUTFChars(env, filetype, NULL);
    if (method && root[0]) {
        walk(env, root, kinds, fetchFile, method);
    }
    (*env)->ReleaseStringUTFChars(env, filetype, kinds);
    (*env)->ReleaseStringUTFChars(env, path, root);
}
