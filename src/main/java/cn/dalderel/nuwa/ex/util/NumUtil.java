package cn.dalderel.nuwa.ex.util;

/**
 * Parses the numbers of patch version strings; text that does not parse gives 0.
 */
public class NumUtil {

    public static int parseInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toInt(String text) {
        return parseInt(text);
    }
}
