/*
 * Stand-in for the native library jpeg_code (JpegCodeManager.JNI_getJpegCode), which is not in
 * the first commit. It returns test keys made for this project: the AES-128 key of tk and of the
 * stored data at index 0, the HMAC-SHA256 key of the outside sign-in at index 3, and an empty
 * string at any other index. The stand-in server holds the same two keys (stubs/server/data.json).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_jp_co_solrodex_cmoatab_file_JpegCodeManager_JNI_1getJpegCode(JNIEnv *env, jobject self, jint index)
{
    switch (index) {
    case 0:
        return (*env)->NewStringUTF(env, "Qx7mT2pLw9Rk4vZc");
    case 3:
        return (*env)->NewStringUTF(env, "stub-hmac-key-for-tests-3f9a");
    default:
        return (*env)->NewStringUTF(env, "");
    }
}
