/* Stand-in for the native library checkcpu (outside code, not in the tree): tells tv.ip.myheart.core.CheckCpu the
 * CPU family and features of the machine it is built for, so that MyHeartJni picks the engine library of this machine.
 * Families: 1 ARM, 2 X86, 3 MIPS, 4 ARM64, 5 X86_64, 6 MIPS64; feature bits: 1 ARMv7, 4 NEON. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_tv_ip_myheart_core_CheckCpu_getcpufamily(JNIEnv *env, jobject self) {
#if defined(__x86_64__)
    return 5;
#elif defined(__aarch64__)
    return 4;
#elif defined(__i386__)
    return 2;
#elif defined(__arm__)
    return 1;
#elif defined(__mips64)
    return 6;
#elif defined(__mips__)
    return 3;
#else
    return 0;
#endif
}

JNIEXPORT jint JNICALL Java_tv_ip_myheart_core_CheckCpu_getcpufeatures(JNIEnv *env, jobject self) {
    jint features = 0;
#if defined(__ARM_ARCH_7A__)
    features |= 1;
#endif
#if defined(__ARM_NEON) || defined(__ARM_NEON__)
    features |= 4;
#endif
    return features;
}
