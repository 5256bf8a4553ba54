package com.tencent.wegame.comment.input;

/**
 * Measures text the way a mixed Chinese/English line is laid out: a Latin (ASCII) character
 * counts 1, any other character (Chinese, full-width, emoji half) counts 2.
 */
public class EnChValidate {

    public static int getLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    public static int measureLength(String text) {
        return getLength(text);
    }
}
