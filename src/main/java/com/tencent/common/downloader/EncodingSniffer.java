/*
 * Works in two stages: the headers are searched first, and only when none gives a charset are up
 * to 2048 bytes of the body read and tested. The bytes read here are taken from the stream and not
 * put back, so a caller that reads the body afterwards starts after them.
 */
package com.tencent.common.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the character encoding of a downloaded body: the charset of the Content-Type header,
 * else a byte order mark, else a charset named in the first bytes (an HTML meta tag or an XML
 * declaration); null when none is found.
 */
class EncodingSniffer {

    private static final int SNIFF_BYTES = 2048;
    /**
     * Matches charset=utf-8 or charset="gbk"; the quote is optional and group 1 is the bare name.
     * It is used on both the header value and the body's first bytes.
     */
    private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([\\w\\-]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Unlike CHARSET, a quote is required, as in encoding="UTF-8".
     */
    private static final Pattern XML_ENCODING = Pattern.compile("encoding\\s*=\\s*[\"']([\\w\\-]+)", Pattern.CASE_INSENSITIVE);

    static String detectEncoding(List<NameValuePair> headers, InputStream in) throws IOException {
        if (headers != null) {
            for (NameValuePair header : headers) {
                if ("Content-Type".equalsIgnoreCase(header.getName()) && header.getValue() != null) {
                    Matcher matcher = CHARSET.matcher(header.getValue());
                    if (matcher.find()) {
                        // The first Content-Type header with a charset wins, and the name is
                        // returned as written, e.g. "text/html; charset=GBK" gives "GBK".
                        return matcher.group(1);
                    }
                }
            }
        }
        if (in == null) {
            return null;
        }
        byte[] head = new byte[SNIFF_BYTES];
        int length = 0;
        int n;
        // One read may return fewer bytes than asked, so this keeps reading until the buffer is
        // full or read returns -1 or 0.
        while (length < head.length && (n = in.read(head, length, head.length - length)) > 0) {
            length += n;
        }
        if (length >= 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF) {
            return "UTF-8";
        }
        if (length >= 2 && (head[0] & 0xff) == 0xFE && (head[1] & 0xff) == 0xFF) {
            return "UTF-16BE";
        }
        if (length >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE) {
            return "UTF-16LE";
        }
        // ISO-8859-1 turns each byte into one char, so ASCII markup can be searched whatever the
        // body's real encoding. The lowercasing means names found here come back in lower case,
        // e.g. "utf-8".
        String text = new String(head, 0, length, "ISO-8859-1").toLowerCase(Locale.US);
        Matcher meta = CHARSET.matcher(text);
        if (meta.find()) {
            return meta.group(1);
        }
        Matcher xml = XML_ENCODING.matcher(text);
        if (xml.find()) {
            return xml.group(1);
        }
        return null;
    }
}
