package tv.ip.myheart.core;

/**
 * Asks the native library checkcpu which CPU family the device has and which features it offers.
 * MyHeartJni picks the engine library from the answers (families: 1 ARM, 2 X86, 3 MIPS, 4 ARM64,
 * 5 X86_64, 6 MIPS64; feature bits: 1 ARMv7, 4 NEON). Loading fails with UnsatisfiedLinkError
 * when the library is missing, on the first use of this class.
 */
public class CheckCpu {
    static {
        System.loadLibrary("checkcpu");
    }

    public native int getcpufamily();

    public native int getcpufeatures();
}
