/*
 * Converts between byte arrays and uppercase hexadecimal text, two characters per byte, and
 * decodes both upper and lower case digits. Decoding returns null for malformed input instead of
 * throwing, and can stop after a given number of bytes.
 */
package com.tencent.qtcf.common2;

public final class Base16 {
    private Base16() {
        //Disallow instantiation of this class
    }

    private static final char[] hexDigits =
            "0123456789ABCDEF".toCharArray();

    // Indexed by (character - '0'); accepts '0'-'9', 'A'-'F' and 'a'-'f'
    private static final int[] hexValues = {

            0,  1,  2,  3,  4,  5,  6,  7,  8,  9, -1, -1,
            -1, -1, -1, -1, -1, 10, 11, 12, 13, 14, 15, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, 10, 11, 12, 13, 14, 15,
    };

    /**
     * Writes the high nibble, then the low nibble, of each byte; the unsigned shift plus the mask
     * yields 0-15 even for negative bytes, so -1 becomes "FF" and 26 becomes "1A".
     */
    public static String encode(byte[] bytes) {
        char[] outChars = new char[bytes.length * 2];

        int byteIndex = 0;
        for (int charIndex = 0; charIndex < bytes.length; charIndex++) {
            int byteValue = bytes[charIndex];
            outChars[byteIndex++] = hexDigits[(byteValue >>> 4) & 0xf];
            outChars[byteIndex++] = hexDigits[byteValue & 0xf];
        }

        return new String(outChars);
    }

    public static byte[] decode(String str) {
        return decodeLimited(str, Integer.MAX_VALUE);
    }

    public static byte[] decodeLimited(String str, int maxDecodedBytes) {

        final int strLen = str.length();

        byte[] outByteArray = new byte[strLen / 2];

        // An odd length returns null, and so does any character outside the table; an empty string
        // yields an empty array.
        if (strLen % 2 != 0) {
            return null;
        }

        int outByteIndex = 0;
        for (int strCharIndex = 0; strCharIndex < strLen; strCharIndex += 2) {
            int char1 = str.charAt(strCharIndex);
            int char2 = str.charAt(strCharIndex + 1);

            // The range check keeps char - '0' within the 55-entry table before the lookup;
            // characters inside the range that are not hex digits map to -1 and are rejected.
            if (char1 < '0' || char1 > 'f')
            {
                return null;
            }

            int highValue = hexValues[char1 - '0'];

            if (highValue < 0)
            {
                return null;
            }

            if (char2 < '0' || char2 > 'f')
            {
                return null;
            }

            int lowValue = hexValues[char2 - '0'];

            if (lowValue < 0)
            {
                return null;
            }

            // Combines the pair: "1A" gives high 1 and low 10, so (1 << 4) | 10 = 26.
            outByteArray[outByteIndex++] =
                    (byte) ((lowValue & 0x0f) | ((highValue & 0x0f) << 4));

            // Once maxDecodedBytes bytes exist, the rest of the string is neither checked nor
            // decoded, and the result is trimmed below; decode passes Integer.MAX_VALUE, so it
            // never stops early.
            if (outByteIndex >= maxDecodedBytes) {
                break;
            }
        }

        if (outByteIndex != outByteArray.length) {
            byte[] newByteArray = new byte[outByteIndex];
            System.arraycopy(outByteArray, 0, newByteArray, 0, outByteIndex);
            return newByteArray;
        } else {
            return outByteArray;
        }

    }

}
