/* Stand-in for the native engine libraries (myheart-x86_64, myheart-v8a ..., irmfiletransferjni): outside code that is
 * not in the tree. It is no engine: when loaded, it binds every native method of the classes named in STANDIN_CLASSES
 * to a plain body that returns at once (0 for numbers, true for booleans, a new handle for longs, "" for strings,
 * null for other objects), so that the app's code around the engine runs. It has three media profiles, 0 to 2, of
 * 256, 512 and 1024 kbps: profileExist answers whether the index is one of them, profileBitrate gives its rate. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static jlong last_handle = 0;

static void r_void(JNIEnv *env, jobject self) {}
static jint r_int(JNIEnv *env, jobject self) { return 0; }
static jboolean r_boolean(JNIEnv *env, jobject self) { return JNI_TRUE; }
static jlong r_long(JNIEnv *env, jobject self) { return ++last_handle; }
static jfloat r_float(JNIEnv *env, jobject self) { return 0; }
static jdouble r_double(JNIEnv *env, jobject self) { return 0; }
static jobject r_null(JNIEnv *env, jobject self) { return NULL; }
static jstring r_string(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, ""); }
static jboolean r_profile_exist(JNIEnv *env, jobject self, jint profile) { return profile >= 0 && profile < 3; }
static jint r_profile_bitrate(JNIEnv *env, jobject self, jint profile) { return 256 << profile; }

/* Appends the JNI descriptor of a java.lang.Class to out. */
static void descriptor(JNIEnv *env, jobject type, char *out) {
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jboolean primitive = (*env)->CallBooleanMethod(env, type, (*env)->GetMethodID(env, classClass, "isPrimitive", "()Z"));
    jboolean array = (*env)->CallBooleanMethod(env, type, (*env)->GetMethodID(env, classClass, "isArray", "()Z"));
    jstring name = (*env)->CallObjectMethod(env, type, (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;"));
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    char *o = out + strlen(out);
    if (primitive) {
        static const char *names[] = {"void", "V", "int", "I", "long", "J", "boolean", "Z", "byte", "B", "char", "C",
                                      "short", "S", "float", "F", "double", "D"};
        for (int i = 0; i < 18; i += 2) if (!strcmp(n, names[i])) strcpy(o, names[i + 1]);
    } else {
        if (!array) *o++ = 'L';
        for (const char *c = n; *c; c++) *o++ = *c == '.' ? '/' : *c;
        if (!array) *o++ = ';';
        *o = 0;
    }
    (*env)->ReleaseStringUTFChars(env, name, n);
}

static void *body(const char *returns) {
    switch (returns[0]) {
        case 'V': return r_void;
        case 'J': return r_long;
        case 'Z': return r_boolean;
        case 'F': return r_float;
        case 'D': return r_double;
        case 'L': return strcmp(returns, "Ljava/lang/String;") ? (void *) r_null : (void *) r_string;
        case '[': return r_null;
        default: return r_int;
    }
}

static void bind(JNIEnv *env, const char *className) {
    jclass cls = (*env)->FindClass(env, className);
    if (cls == NULL) { (*env)->ExceptionClear(env); return; }
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jclass methodClass = (*env)->FindClass(env, "java/lang/reflect/Method");
    jobjectArray methods = (*env)->CallObjectMethod(env, cls,
            (*env)->GetMethodID(env, classClass, "getDeclaredMethods", "()[Ljava/lang/reflect/Method;"));
    jmethodID getModifiers = (*env)->GetMethodID(env, methodClass, "getModifiers", "()I");
    jmethodID getName = (*env)->GetMethodID(env, methodClass, "getName", "()Ljava/lang/String;");
    jmethodID getParameterTypes = (*env)->GetMethodID(env, methodClass, "getParameterTypes", "()[Ljava/lang/Class;");
    jmethodID getReturnType = (*env)->GetMethodID(env, methodClass, "getReturnType", "()Ljava/lang/Class;");
    jsize count = (*env)->GetArrayLength(env, methods);
    for (jsize i = 0; i < count; i++) {
        jobject m = (*env)->GetObjectArrayElement(env, methods, i);
        if (!((*env)->CallIntMethod(env, m, getModifiers) & 0x100)) continue; /* Modifier.NATIVE */
        char signature[4096] = "(", returns[1024] = "";
        jobjectArray params = (*env)->CallObjectMethod(env, m, getParameterTypes);
        for (jsize p = 0; p < (*env)->GetArrayLength(env, params); p++)
            descriptor(env, (*env)->GetObjectArrayElement(env, params, p), signature);
        strcat(signature, ")");
        descriptor(env, (*env)->CallObjectMethod(env, m, getReturnType), returns);
        strcat(signature, returns);
        jstring name = (*env)->CallObjectMethod(env, m, getName);
        const char *n = (*env)->GetStringUTFChars(env, name, NULL);
        void *fn = !strcmp(n, "profileExist") ? (void *) r_profile_exist
                 : !strcmp(n, "profileBitrate") ? (void *) r_profile_bitrate : body(returns);
        JNINativeMethod native = {(char *) n, signature, fn};
        (*env)->RegisterNatives(env, cls, &native, 1);
        (*env)->ReleaseStringUTFChars(env, name, n);
    }
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    char classes[] = STANDIN_CLASSES;
    for (char *c = strtok(classes, " "); c; c = strtok(NULL, " ")) bind(env, c);
    return JNI_VERSION_1_6;
}
