/*
 * Collects unrelated Android helpers: a space-stripping text filter, keyboard hiding, package
 * version lookup, okio UTF-8 conversions, a collection emptiness check, launching the home screen,
 * building a login URL, finding the current process name and colouring text.
 */
package com.tencent.qtcf.common2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;

import com.tencent.common.log.TLog;

import java.util.Collection;

import okio.ByteString;

public class Utils2 {

    /**
     * Ignores both arguments and has no effect.
     */
    public static void noOp(String methodName, String originalArgs) {

    }

    /**
     * The returned filter always returns a replacement, even when the inserted text has no spaces,
     * so every edit goes through it.
     */
    public static InputFilter createSpaceRemovingFilter() {
        return new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                //Copy spans (if any)
                if (source instanceof Spanned) {
                    SpannableStringBuilder sp = new SpannableStringBuilder(source, start, end);
                    // Deleting from the end keeps the indices of characters not yet visited valid,
                    // and spans on the kept text stay in the builder.
                    for (int i = sp.length() - 1; i >= 0; i--) {
                        if (sp.charAt(i) == ' ') {
                            sp.delete(i, i + 1);
                        }
                    }
                    return sp;
                }

                //Remove spaces from source and replace them
                char[] v = new char[end - start];
                TextUtils.getChars(source, start, end, v, 0);
                String r = new String(v);
                // The pattern is a single literal space, so only that character is removed; tabs
                // and other whitespace stay.
                r = r.replaceAll(" ", "");
                return r;
            }
        };
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Returns 0 when the package lookup throws NameNotFoundException.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            TLog.debug("Utils2", "Occurred a system error: " + e);
        }
        return versionCode;
    }

    public static ByteString toByteString(String contents) {
        return ByteString.encodeUtf8(contents);
    }

    public static String toUtf8String(ByteString byteString) {
        // Null in gives null out; otherwise the bytes are decoded as UTF-8.
        return byteString != null ? byteString.utf8() : (String)null;
    }

    public static<E> boolean isEmpty(Collection<E> collection) {
        return collection == null || collection.size() == 0;
    }

    /**
     * An ACTION_MAIN intent with CATEGORY_HOME brings up the home screen.
     */
    public static void goHome(Context context) {

        Intent home = new Intent();
        home.setAction(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);

        context.startActivity(home);

    }

    /**
     * Appends u1 without URL-encoding it; the $UIN$ and $KEY$ placeholders stay in the returned
     * string as literal text.
     */
    public static String buildLoginUrl(String u1) {
        return "http://ptlogin2.qq.com/jump?keyindex=19&clientuin=$UIN$&clientkey=$KEY$&u1=" + u1;
    }

    /**
     * Scans running processes for entries whose pid matches this process; if several match, the
     * last one wins, and "" is returned when none matches or the list is null.
     */
    public static String getCurrentProcessName(Context context) {
        int col = android.os.Process.myPid();
        String processName = "";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                processName = info.pid == col ? info.processName : processName;
            }
        }
        return processName;
    }

    public static SpannableString colorize(String str, int color) {
        final SpannableString result = new SpannableString(str);
        // With INCLUSIVE_EXCLUSIVE, text inserted at the start takes the colour and text appended
        // at the end does not.
        result.setSpan(new ForegroundColorSpan(color), 0, result.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return result;
    }

}
