/*
 * Stand-in for the native library QZBF (libQZBF.so), which can't be had. It decodes nothing and
 * holds no key: decEncOP returns the text it is given.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_qz_utils_qzbf_decEncOP(JNIEnv *env, jobject thiz, jstring src, jstring key, jint a, jint b) {
	return src;
}
