/*
 * EditText whose paste first strips one trailing slash from the clipboard text; cut, copy and
 * every other menu action go straight to EditText.
 */
package com.tencent.qt.sns.ui.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.tencent.qt.alg.util.Clipboard_Ex;

public class ResetCopyActionEditText extends EditText {

	public ResetCopyActionEditText(Context context) {
		super(context);
	}

	public ResetCopyActionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ResetCopyActionEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean consumed = false;
		switch (id) {
		case android.R.id.cut:
			consumed = super.onTextContextMenuItem(android.R.id.cut);
			break;
		case android.R.id.copy:
			consumed = super.onTextContextMenuItem(android.R.id.copy);
			break;
		case android.R.id.paste:
			// 粘贴前去掉剪贴板文本末尾的"/"
			String str = Clipboard_Ex.getClipboardText(getContext());
			// Only one slash is removed, so "a//" becomes "a/". The clipboard itself is rewritten,
			// so the trimmed text stays there after the paste.
			if (str.toString().endsWith("/")) {
				Clipboard_Ex.setClipboardText(getContext(), str.subSequence(0, str.length() - 1));
			}

			// Pastes with the original id after the clipboard is updated, so the trimmed text is
			// what lands.
			consumed = super.onTextContextMenuItem(id);
			break;
		default:
			consumed = super.onTextContextMenuItem(id);
			break;
		}
		return consumed;
	}

}
