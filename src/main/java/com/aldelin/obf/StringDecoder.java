/*
 * Both methods return their text argument unchanged and ignore the key, so every caller gets its
 * literal string back.
 */
package com.aldelin.obf;

/** The mod's strings stay hidden in this source: each call hands back the text it is given. */
public final class StringDecoder {
    private StringDecoder() {}

    public static String decode(String text, int key) {
        return text;
    }

    public static String d(String text, int key) {
        return text;
    }
}
