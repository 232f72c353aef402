// Stand-in for the obfuscated desugar ThrowableExtension (a_2.a = printStackTrace), written from this app's calls.
package com.google.a.a.a.a.a;

public final class a_2 {

    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
