package com.tencent.qt.alg.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Spells Chinese characters in pinyin (without tones), for sorting and indexing names: "张三"
 * gives "ZHANGSAN". Other characters are kept; the result is upper case without spaces.
 */
public class HanziToPinyin {

    private static Transliterator transliterator;

    private static synchronized Transliterator transliterator() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator;
    }

    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        String latin;
        try {
            latin = transliterator().transliterate(text);
        } catch (RuntimeException | LinkageError e) {
            latin = text;
        }
        return latin.replace(" ", "").toUpperCase(Locale.US);
    }

    public static String getPinyin(String text) {
        return toPinyin(text);
    }
}
