/*
 * Compares a file's MD5 digest with an expected hex string and reports a Boolean to a listener. If
 * a precondition fails it reports false at once on the calling thread; otherwise the hash runs in
 * an AsyncTask and the result arrives on the main thread.
 */
package com.tencent.qtcf.update;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.common2.Base16;
import com.tencent.qtcf.common2.ChecksumUtils;
import com.tencent.qtcf.common2.GeneralListener;

import java.io.File;
import java.util.Arrays;

public class FileChecker {

    public void checkFile(final String expectMd5, final String filePath, final GeneralListener<Boolean> listener) {
        // An empty expected value or a missing file reports false synchronously; listener must be
        // non-null because it is called unconditionally.
        if (TextUtils.isEmpty(expectMd5) || !new File(filePath).exists()) {
            ALog.error("FileChecker", "can't perform request for precondition no satisfied, expectMd5String"
                    + expectMd5 + ", filePath=" + filePath);
            listener.onResult(false);
            return;
        }

        new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                return compareChecksum(params);
            }

            @Override
            protected void onPostExecute(Boolean s) {
                onChecked(s);
            }

            protected Boolean compareChecksum(String... params) {
                byte[] actualMd5 = ChecksumUtils.fileMd5(filePath);
                // Surrounding whitespace is trimmed before decoding; Arrays.equals then requires
                // equal length and equal bytes.
                byte[] expectMd5Array = Base16.decode(expectMd5.trim());

                ALog.info("FileChecker", "actualMd5=" + ((actualMd5 != null) ? Base16.encode(actualMd5) : "") + ", expectMd5=" + expectMd5);

                return Arrays.equals(actualMd5, expectMd5Array);
            }

            protected void onChecked(Boolean result) {
                listener.onResult(result);
            }

        }.execute();
    }

}
