/*
 * Turns http and https addresses in a TextView into URL spans through the platform Linkify with
 * its own pattern, then makes the links respond to touch. A movement method is installed only when
 * the current one is not a LinkMovementMethod and the TextView allows clickable links.
 */
package com.tencent.qt.sns.ui;

import android.annotation.SuppressLint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class LinkifyEx {

    /**
     * Matches the scheme, one or more dot-terminated host labels and a final label, then an
     * optional path of letters, digits, percent signs, hyphens and . / ? % & =, ignoring case.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("(http|https)://([\\w-]+\\.)+[[a-z0-9%]-]+(/[[[a-z0-9%]-][./?%&=]]*)?", Pattern.CASE_INSENSITIVE);

    public static interface MatchFilter {
    }

    public static interface TransformFilter {
    }

    public static final MatchFilter urlMatchFilter = new MatchFilter() {
    };

    /**
     * Turns the http and https addresses in the text into links and makes them clickable.
     */
    public static void addLinks(TextView text) {
        Linkify.addLinks(text, URL_PATTERN, null);
        applyLinkMovementMethod(text);
    }

    public static void applyLinkMovementMethod(final TextView text) {
        final MovementMethod m = text.getMovementMethod();

        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            if (text.getLinksClickable()) {
                text.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            }
        }
    }
    public static interface UrlSpanClickListener{
        public void onClick(View v, URLSpan span);
    }
}
