/*
 * An immutable, serializable name/value pair. Equality and hash use both fields through Apache
 * LangUtils, and static helpers convert lists or arrays into HttpClient BasicNameValuePair arrays
 * in the same order.
 */
package com.tencent.common.downloader;

import java.io.Serializable;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 仿照 org.apache.http.NameValuePair 的可序列化名值对
 */
public class NameValuePair implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name_;
    private final String value_;

    public NameValuePair(String name, String value) {
        super();
        name_ = name;
        value_ = value;
    }

    public String getName() {
        return name_;
    }

    public String getValue() {
        return value_;
    }

    /**
     * LangUtils.equals accepts nulls, so two pairs with null names and equal values are equal.
     * Because of instanceof, subclass instances can match too.
     */
    public boolean equals(final Object object) {
        boolean result = false;
        if (object instanceof NameValuePair) {
            final NameValuePair that = (NameValuePair) object;
            result = org.apache.http.util.LangUtils.equals(this.name_, that.name_) &&
                    org.apache.http.util.LangUtils.equals(this.value_, that.value_);
        }
        return result;
    }

    public int hashCode() {
        // Folds the name and then the value into the seed, matching the fields that equals
        // compares.
        int hash = org.apache.http.util.LangUtils.HASH_SEED;
        hash = org.apache.http.util.LangUtils.hashCode(hash, name_);
        hash = org.apache.http.util.LangUtils.hashCode(hash, value_);
        return hash;
    }

    @Override
    public String toString() {
        // Null fields print as "null", for example "a=null".
        return name_ + "=" + value_;
    }

    public static org.apache.http.NameValuePair[] toHttpClient(NameValuePair[] pairs) {
        // A null array or a null element throws NullPointerException, and the output keeps the
        // input order index by index.
        org.apache.http.NameValuePair[] httpPairs = new org.apache.http.NameValuePair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            NameValuePair pair = pairs[i];
            httpPairs[i] = new BasicNameValuePair(pair.getName(), pair.getValue());
        }
        return httpPairs;
    }

    public static org.apache.http.NameValuePair[] toHttpClient(List<NameValuePair> pairs) {
        // Same conversion as the array form, reading the list by index.
        org.apache.http.NameValuePair[] httpPairs = new org.apache.http.NameValuePair[pairs.size()];
        for (int i = 0; i < pairs.size(); i++) {
            NameValuePair pair = pairs.get(i);
            httpPairs[i] = new BasicNameValuePair(pair.getName(), pair.getValue());
        }
        return httpPairs;
    }

}
