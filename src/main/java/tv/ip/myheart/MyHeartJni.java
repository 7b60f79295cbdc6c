/*
 * Picks and loads the native library that matches the device CPU when the class is first
 * initialised, and records the outcome in two static fields. A CheckCpu probe reports a CPU family
 * and feature bits; ARM, ARM64, x86 and x86-64 each map to their own library, while MIPS, MIPS64
 * and any unknown family load nothing. Every failure path sets global_failure to 1, and nothing
 * here resets it, so callers can test it once before using native methods. instance holds the
 * object made by the constructor for reuse through getInstance.
 */
package tv.ip.myheart;

import android.util.Log;

import tv.ip.myheart.core.CheckCpu;

public class MyHeartJni {
    public static MyHeartJni instance;
    /**
     * 0 until any probe or load step fails, then 1.
     */
    public static int global_failure;
    /**
     * Stays UNKNOWN when the family is unrecognised; for ARM64, x86 and x86-64 it is set before
     * the load is tried, so it can name a platform whose library failed to load.
     */
    public static String platform = "UNKNOWN";

    static {
        // Defaults of 0 fall through to the final else, so a failed probe ends in global_failure =
        // 1 and no library load.
        int family = 0;
        int features = 0;
        try {
            CheckCpu check = new CheckCpu();
            family = check.getcpufamily();
            features = check.getcpufeatures();
        } catch (UnsatisfiedLinkError e) {
            Log.e("MyHeartJni", "native library is missing // re-install the application...");
            e.printStackTrace();
            global_failure = 1;
        } catch (Exception e) {
            Log.e("MyHeartJni", "problem loading checkcpu.so?");
            e.printStackTrace();
            global_failure = 1;
        }
        // CPU families: 1 ARM, 2 X86, 3 MIPS, 4 ARM64, 5 X86_64, 6 MIPS64
        if (1 == family) {
            // ARMv7 / ARMv7-neon
            try {
                // Bit value 1 must be set for either 32-bit ARM library to load, and bit value 4
                // then picks between them: features 5 loads the neon build, 1 the plain one, and 4
                // alone fails. Here platform is assigned only after loadLibrary returns.
                if ((features & 1) == 1) {
                    // Load optimized for neon if available or regular
                    if ((features & 4) == 4) {
                        System.loadLibrary("myheart-v7a-neon");
                        platform = "ARMv7a-neon";
                    } else {
                        System.loadLibrary("myheart-v7a");
                        platform = "ARMv7a";
                    }
                } else {
                    Log.e("MyHeartJni", "Not armv7a");
                    global_failure = 1;
                }
            } catch (UnsatisfiedLinkError e) {
                Log.e("MyHeartJni", "native library is missing // re-install the application...");
                e.printStackTrace();
                global_failure = 1;
            } catch (Exception e) {
                Log.e("MyHeartJni", "problem loading arm myheart?");
                e.printStackTrace();
                global_failure = 1;
            }
        } else if (3 == family) {
            // No MIPS library is loaded; the platform name is recorded and the class is marked
            // failed.
            platform = "MIPS";
            global_failure = 1;
        }else if (4 == family) {
            platform = "ARMv8a";
            try {
                System.loadLibrary("myheart-v8a");
            } catch (UnsatisfiedLinkError e) {
                Log.e("MyHeartJni", "native library is missing // re-install the application...");
                e.printStackTrace();
                global_failure = 1;
            } catch (Exception e) {
                Log.e("MyHeartJni", "problem loading arm myheart?");
                e.printStackTrace();
                global_failure = 1;
            }
        }else if (6 == family) {
            platform = "MIPS64";
            global_failure = 1;
        }else if (2 == family) {
            platform = "X86";
            try {
                System.loadLibrary("myheart-x86");
            } catch (UnsatisfiedLinkError e) {
                Log.e("AmsipTask", "native library is missing // re-install the application...");
                e.printStackTrace();
                global_failure = 1;
            } catch (Exception e) {
                Log.e("AmsipTask", "problem loading x86 myheart?");
                e.printStackTrace();
                global_failure = 1;
            }
        }
        else if (5 == family) {
            platform = "X86_64";
            try {
                System.loadLibrary("myheart-x86_64");
            } catch (UnsatisfiedLinkError e) {
                Log.e("AmsipTask", "native library is missing // re-install the application...");
                e.printStackTrace();
                global_failure = 1;
            } catch (Exception e) {
                Log.e("AmsipTask", "problem loading x86 myheart?");
                e.printStackTrace();
                global_failure = 1;
            }
        }
        else {
            global_failure = 1;
        }
    }

    public MyHeartJni() {
        instance = this;
    }

    public static MyHeartJni getInstance() {
        // Returns the last constructed instance, otherwise builds one, whose constructor stores
        // itself in instance for later calls.
        return instance != null ? instance : new MyHeartJni();
    }

    public native String testjni(String arg);


}
