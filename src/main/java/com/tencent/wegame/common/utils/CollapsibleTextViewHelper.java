package com.tencent.wegame.common.utils;

/**
 * Helpers of the collapsible comment text.
 */
public class CollapsibleTextViewHelper {

    /** Hears the text being opened (collapse false) or closed (collapse true). */
    public interface ExpandListener {
        void onExpand(boolean collapse);
    }

    /** The text with each run of line breaks (and blank lines) made one line break. */
    public static String replaceMultiEnterChar(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("(\\r?\\n\\s*)+\\r?\\n", "\n");
    }
}
