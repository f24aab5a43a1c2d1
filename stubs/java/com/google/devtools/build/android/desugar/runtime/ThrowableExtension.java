// Stand-in for the desugar runtime's Throwable helper (added by the build tool that made the device SDK).
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
