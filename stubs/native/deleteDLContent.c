/*
 * Stand-in for the native library deleteDLContent that DeleteDLContentManager loads.
 * JNI_deleteStorageData(path) deletes the stored data at path: a single file, or a folder with
 * everything below it (a title's or a content's download folder, a thumbnail). It answers true
 * once nothing is left there, false when something could not be removed.
 */
#define _XOPEN_SOURCE 500
#include <jni.h>
#include <ftw.h>
#include <stdio.h>

static int remove_entry(const char *path, const struct stat *sb, int flag, struct FTW *ftw)
{
    (void) sb; (void) flag; (void) ftw;
    return remove(path);
}

JNIEXPORT jboolean JNICALL
Java_jp_co_solrodex_cmoatab_file_DeleteDLContentManager_JNI_1deleteStorageData(JNIEnv *env, jobject self, jstring path)
{
    (void) self;
    if (path == NULL) {
        return JNI_FALSE;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    /* depth first, so a folder is removed after its contents; links are removed, not followed */
    int rc = nftw(p, remove_entry, 16, FTW_DEPTH | FTW_PHYS);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return rc == 0 ? JNI_TRUE : JNI_FALSE;
}
