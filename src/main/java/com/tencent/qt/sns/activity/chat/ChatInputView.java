/*
 * Drives the chat input bar: a text box, a face-panel toggle, a button that swaps between send and
 * pick-image, and a plugins container holding a SystemFaceView. Each edit rescans the text for
 * face codes "/:id:" and overlays the changed ones with scaled image spans. The button shows
 * pick-image when the text is empty and send otherwise. panelState tracks the toggle and
 * facePanelShown tracks visibility; hidePlugins resets both. The face view reports picks and
 * deletes back through onInput and onDelete, and clicks go to the OnSendListener.
 */
package com.tencent.qt.sns.activity.chat;

import android.app.Instrumentation;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseView;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.SystemFaces;
import com.tencent.qt.sns.ui.common.util.TimeAnalysisTool;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.step.CFContext;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天输入条 UI 逻辑控制层
 */
@ContentView(layoutId = R.layout.chat_input_view)
public class ChatInputView extends BaseView implements InputAction {
	/**
	 * Used for drawables, the input-method service and the toast.
	 */
	private Context context;

	/**
	 * The constructor body uses these right after super, so BaseView must fill them during
	 * construction.
	 */
	@InjectView(viewId = R.id.et_input_content)
	private EditText inputEdit;

	@InjectView(viewId = R.id.fl_input_face)
	private View faceButton;

	@InjectView(viewId = R.id.btn_send)
	private Button sendButton;

	@InjectView(viewId = R.id.iv_select_image)
	private ImageView pickImageButton;

	@InjectView(viewId = R.id.iv_face)
	private ImageView faceIcon;

	@InjectView(viewId = R.id.ll_plugins_container)
	private LinearLayout pluginsContainer;

	/** 输入框状态 */
	private enum ButtonState {
		/** 发送文字消息 */
		STATE_SEND_TEXT,
		/** 选图片 */
		STATE_PICK_IMAGE
	}

	/** 表情与键盘切换状态 */
	private enum FaceState {
		/** 键盘 */
		STATE_KEYBOARD,
		/** 表情 */
		STATE_FACE
	}

	/**
	 * 初始化输入框、表情按钮及表情面板
	 */
	public ChatInputView(Context context) {
		super(context);
		this.context = context;

		// panelState tracks the face-button toggle and is reset whenever the panel is hidden;
		// facePanelShown separately follows whether the panel is visible.
		panelState = PANEL_NONE;

		// Instrumentation's synchronous key injection refuses to run on the main thread, so
		// onDelete posts it to this IO-looper handler.
		handler = new Handler(CFContext.getIoLooper());

		faceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening faces: the icon switches to a keyboard and the IME is hidden. The panel
				// appears 150 ms later, after the hide request has been issued.
				if (panelState == PANEL_NONE) {
					panelState = PANEL_FACE;
					updateFaceIcon(FaceState.STATE_KEYBOARD);
					hideKeyboard();
					postDelayed(new Runnable() {
						@Override
						public void run() {
							showPlugins();
						}
					}, 150);
				} else {
					// Closing faces: the panel is hidden, the text box is focused and the IME is
					// shown again.
					panelState = PANEL_NONE;
					updateFaceIcon(FaceState.STATE_FACE);
					hidePlugins();
					inputEdit.requestFocus();
					showKeyboard();
				}
			}
		});

		// 输入框变化
		inputEdit.addTextChangedListener(new TextWatcher() {

			// Start offset of the latest edit, used by afterTextChanged to limit rescanning.
			private int changeStart;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				TLog.log("chat", s + "start =  " + start + "count = "
						+ count + "after = " + after);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				TLog.log("chat", s + "start = " + start + "before = "
						+ before + "count = " + count);
				changeStart = start;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 匹配文字中的emoji表情
				TimeAnalysisTool.begin("chat afterTextChanged");

				// Scans the whole text each time; the lazy digit group still runs to the closing
				// colon.
				Pattern emoticonPattern = Pattern.compile("/:(\\d+?):");
				Matcher matcher = emoticonPattern.matcher(s);

				// 去除之前的替换过的图片，防止在对新插入的字符串判断时匹配到原有图片文字。
				for (Map.Entry<Integer, ImageSpan> item : faceSpans.entrySet()) {
					if (item.getKey() > changeStart) {
						s.removeSpan(item.getValue());
					}
				}

				// 如果文字中有匹配项，则替换为表情图片。
				while (matcher.find()) {
					// 找到文字中的emoji标识
					String ftext = matcher.group(1);
					int startMatch = matcher.start();
					int endMatch = matcher.end();

					// 替换之前替换过的部分，并且增量替换就行
					if (endMatch > changeStart) {
						// 替换部分中的emoji标识
						int emoticonId = SystemFaces.getFaceResId(Integer.parseInt(ftext));
						// Unknown ids fall back to smiley_0.
						if (emoticonId <= 0) {
							emoticonId = R.drawable.smiley_0;
						}

						Drawable d = context.getResources().getDrawable(emoticonId);
						// Scales to two thirds, e.g. a 60×60 drawable is drawn at 40×40.
						d.setBounds(0, 0, d.getIntrinsicWidth() * 2 / 3,
								d.getIntrinsicHeight() * 2 / 3);
						ImageSpan span = new ImageSpan(d,
								DynamicDrawableSpan.ALIGN_BOTTOM);

						TLog.log("chat", "startMatch = " + startMatch);
						TLog.log("chat", "endMatch = " + endMatch);
						s.setSpan(span, startMatch, endMatch,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						// A new span at the same end offset replaces the old entry.
						faceSpans.put(endMatch, span);
					}
				}
				TimeAnalysisTool.end("chat afterTextChanged");
				// Checked after every edit, so deleting the last char brings back the pick-image
				// button.
				if (s.toString().length() == 0) {
					updateSendButton(ButtonState.STATE_PICK_IMAGE);
				} else {
					updateSendButton(ButtonState.STATE_SEND_TEXT);
				}
			}
		});

		faceView = new SystemFaceView(this.context);
		faceView.setOnInputAction(this);
		pluginsContainer.addView(faceView);
	}

	private static final int PANEL_NONE = 0;
	private static final int PANEL_FACE = 1;

	/** 更新发送按钮状态 */
	private void updateSendButton(ButtonState state) {
		switch (state) {
		case STATE_PICK_IMAGE:
			pickImageButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
			break;
		case STATE_SEND_TEXT:
			pickImageButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
			break;
		}
	}

	public interface OnSendListener {
		public void onSendText(String content);

		void onPickImage();
	}

	/** 设置发送事件监听器 */
	public void setOnSendListener(final OnSendListener listener) {
		// One listener serves both buttons and tells them apart by identity.
		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != pickImageButton) {
					String editContent = inputEdit.getText().toString();
					if (isValidText(editContent)) {
						if (listener != null) {
							listener.onSendText(editContent);
						}
						// Cleared after the listener returns, whether or not the send went
						// through.
						inputEdit.setText("");
					} else {
						UIUtil.showToast(context, "不能发送空消息", false);
					}
				} else {
					if (listener != null) {
						listener.onPickImage();
					}
				}
			}
		};

		sendButton.setOnClickListener(clickListener);
		pickImageButton.setOnClickListener(clickListener);
	}

	/**
	 * 字符串验证
	 */
	private boolean isValidText(String editContent) {
		return editContent != null && editContent.length() != 0;
	}

	public void setDefaultInputText(String text) {
		inputEdit.setText(text);
	}

	/**
	 * 获取输入框输入的文本
	 */
	public String getInputText() {
		return inputEdit.getText().toString();
	}

	/**
	 * 切换到文字输入模式
	 */
	public void setTextInputMode() {
		panelState = PANEL_NONE;
		hidePlugins();
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}

	/**
	 * 显示键盘
	 */
	private void showKeyboard() {
		InputMethodManager manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(inputEdit, 0);
	}

	/**
	 * 显示插件内容视图
	 */
	private void showPlugins() {
		pluginsContainer.setVisibility(View.VISIBLE);
		// The only place facePanelShown becomes true, so closeFacePanel reacts only after the
		// delayed show has run.
		facePanelShown = true;
	}

	/**
	 * 更新表情图标
	 */
	private void updateFaceIcon(FaceState state) {
		switch (state) {
		case STATE_FACE:
			faceIcon.setImageResource(R.drawable.btn_chat_input_face);
			break;
		case STATE_KEYBOARD:
			faceIcon.setImageResource(R.drawable.btn_chat_input_keyboard);
			break;
		}
	}

	private SystemFaceView faceView;
	HashMap<Integer, ImageSpan> faceSpans = new HashMap<Integer, ImageSpan>();

	/**
	 * 隐藏插件视图
	 */
	public void hidePlugins() {
		panelState = PANEL_NONE;
		facePanelShown = false;
		pluginsContainer.setVisibility(View.GONE);
		updateFaceIcon(FaceState.STATE_FACE);
	}

	private int panelState;

	/**
	 * 选择表情
	 */
	@Override
	public void onInput(int type, Object source) {
		if (source == null) {
			return;
		}

		// Only type 1 inserts. With no cursor (-1) or the cursor at the end the code is appended;
		// otherwise it goes in at the cursor, and afterTextChanged then draws it.
		int pos = inputEdit.getSelectionStart();
		Editable editable = inputEdit.getEditableText();
		if (editable != null) {
			if (type == 1) {
				SystemFaces.SFItem face = (SystemFaces.SFItem) source;
				StringBuilder str = new StringBuilder("/:");
				str.append(face.id).append(":");
				if (pos < 0 || pos >= editable.length()) {
					editable.append(str);
				} else {
					editable.insert(pos, str);
				}
			}
		}
	}

	Handler handler;

	/**
	 * 删除表情
	 */
	@Override
	public void onDelete() {

		// Sends a DEL key press as if typed, so the box deletes as it would for a keyboard press.
		handler.post(new Runnable() {

			@Override
			public void run() {
				Instrumentation inst = new Instrumentation();
				inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
			}
		});

	}

	boolean facePanelShown = false;

	public boolean closeFacePanel() {
		if (facePanelShown) {
			hidePlugins();
			return true;
		}

		return false;
	}
}
