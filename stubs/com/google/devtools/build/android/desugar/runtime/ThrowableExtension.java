// Stand-in for the desugar runtime's ThrowableExtension: prints the stack trace, written from this app's calls.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
