package com.ralnedor.foundation.nativelib;

/**
 * We use this JNI class to provide a global native library loader.
 */
public class NativeLibrary {
    private static NativeLibrary singleton = null;

    static {
       // This runs once, at class initialization. A missing library throws UnsatisfiedLinkError
       // before shareInstance can return.
       System.loadLibrary("foundation-native");
        singleton = new NativeLibrary();
    }

    public static NativeLibrary shareInstance() {
        return singleton;

    }

}
