/*
 * Stand-in for libjseJni, the maker's native timetable engine, which is not to be had.
 * CommonUtility loads it with System.loadLibrary("jseJni"). This thin JNI layer implements the
 * three natives CommonUtility declares by calling the static methods of the Java class
 * jse.JseEngine (stubs/jse/jse/JseEngine.java), which answers from the sample data in
 * stubs/jse/jse/network.txt. FindClass runs from the native method, so it uses the class loader
 * that loaded CommonUtility.
 */
#include <jni.h>

/* The static method of jse.JseEngine, or NULL with the Java exception pending. */
static jmethodID engine(JNIEnv *env, jclass *c, const char *name, const char *sig)
{
    *c = (*env)->FindClass(env, "jse/JseEngine");
    return *c == NULL ? NULL : (*env)->GetStaticMethodID(env, *c, name, sig);
}

JNIEXPORT jstring JNICALL
Java_jp_co_zallador_digitaljrtimetablesp_function_CommonUtility_callJse(
        JNIEnv *env, jclass cls, jstring path, jstring query)
{
    jclass c;
    jmethodID m = engine(env, &c, "callJse", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return m == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, c, m, path, query);
}

JNIEXPORT jstring JNICALL
Java_jp_co_zallador_digitaljrtimetablesp_function_CommonUtility_callJseGetDownloadSize(
        JNIEnv *env, jclass cls, jstring path)
{
    jclass c;
    jmethodID m = engine(env, &c, "callJseGetDownloadSize", "(Ljava/lang/String;)Ljava/lang/String;");
    return m == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, c, m, path);
}

JNIEXPORT jint JNICALL
Java_jp_co_zallador_digitaljrtimetablesp_function_CommonUtility_getHoliday(
        JNIEnv *env, jclass cls, jstring path, jint year, jint month, jint day)
{
    jclass c;
    jmethodID m = engine(env, &c, "getHoliday", "(Ljava/lang/String;III)I");
    return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, c, m, path, year, month, day);
}
