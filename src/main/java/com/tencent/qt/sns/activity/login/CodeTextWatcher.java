/*
 * Shows a short toast whenever an edit makes the code field longer and the whole current text then
 * holds any character other than an ASCII letter or digit. beforeTextChanged saves the old length,
 * so onTextChanged can tell an addition from a deletion.
 */
package com.tencent.qt.sns.activity.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

/**
 * Watches the code input of a LoginPictureActivity: a code holds only letters and digits, and an
 * added character outside those is pointed out.
 */
class CodeTextWatcher implements TextWatcher {
    private final LoginPictureActivity activity;
    private int beforeLength;

    CodeTextWatcher(LoginPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        beforeLength = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Deletions never warn. Because the whole text is checked, "a#" followed by a typed "b"
        // still warns even though "b" is valid.
        boolean added = s.length() > beforeLength;
        if (added && !isValidCode(s)) {
            Toast.makeText(activity, "请输入合法的验证码字符！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private static boolean isValidCode(CharSequence s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only ASCII ranges pass, so full-width or accented letters fail. An empty text
            // passes.
            if ((c < '0' || c > '9') && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
                return false;
            }
        }
        return true;
    }
}
