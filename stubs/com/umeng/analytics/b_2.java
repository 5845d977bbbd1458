// Stand-in for Umeng's obfuscated class b (renamed b_2 by the decompiler): a(String) = page start,
// b(String) = page end. Plain stand-in: no analytics service behind it, so the bodies are empty on purpose.
package com.umeng.analytics;

public class b_2 {

    public static void a(String page) {
    }

    public static void b(String page) {
    }
}
