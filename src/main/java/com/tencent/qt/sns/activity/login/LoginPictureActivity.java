/*
 * Shows a picture verification code fetched for the account id passed in the launching intent,
 * lets the user type the code and sends it back through the QQ SSO service. initPreMain reads uin,
 * initLayout binds the image, refresh text and input, and initListeners wires them. loadPicture
 * and submitCode both key on uin and need codeImage and codeInput bound first. A tap on the
 * refresh text fetches a new picture. The title bar's confirm button submits the typed text, and
 * the result arrives in a PictureCheckHandler that holds this activity.
 */
package com.tencent.qt.sns.activity.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.login.loginservice.sso.QQSSOService;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.ClearEditText;


public class LoginPictureActivity extends TitleBarActivity {
	String uin;
	ImageView codeImage;
	private TextView refreshButton;
	ClearEditText codeInput;
	private View.OnClickListener refreshListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadPicture();
		}
	};

	/**
	 * Created once with this activity as its target and passed to each checkPicture call.
	 */
	QQSSOService.OnImageCodeListener codeCallback = new PictureCheckHandler(this);

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_check_picture;
	}

	@Override
	protected void initPreMain() {
		super.initPreMain();
		// Every picture call on this screen is keyed by uin. If the extra is missing, uin
		// stays null.
		uin = getIntent().getStringExtra("uin");
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		codeImage = (ImageView) findViewById(R.id.iv_code);
		refreshButton = (TextView) findViewById(R.id.tv_refresh);
		codeInput = (ClearEditText) findViewById(R.id.et_input_code);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		refreshButton.setOnClickListener(refreshListener);
		// The watcher is handed this activity so it can act on the screen as the text changes.
		codeInput.addTextChangedListener(new CodeTextWatcher(this));
	}

	@Override
	protected void initData() {
		super.initData();
		loadPicture();
	}

	@Override
	protected void initTitleViewHeight() {
		super.initTitleViewHeight();
		setTitle("输入验证码");
		titleView.addIconButton(R.drawable.login_check_title_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitCode();
			}
		}).setText("确认");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity outside the child views hides the soft keyboard and
		// then gets normal handling.
		UIUtil.hideKeyboard(this);
		return super.onTouchEvent(event);
	}

	private void loadPicture() {
		// Fetched on the calling thread, which is the UI thread for both the initData and
		// refresh-button paths.
		byte[] data = ConnectorService.getDefault().getQQSSOService().getPictureData(uin);
		// On null or zero-length data the toast is shown and the image view keeps whatever picture
		// it already had.
		if (null != data && data.length != 0) {
			// BitmapFactory returns null for bytes it cannot decode, and setting a null bitmap
			// clears the view.
			Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
			codeImage.setImageBitmap(b);
		} else {
			Toast.makeText(this, "获取验证码失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Empty input is never sent. The text is sent as bytes in the platform default
	 * charset, and the result comes back through codeCallback.
	 */
	final void submitCode() {
		if (codeInput.getText().toString().length() != 0) {
			ConnectorService.getDefault().getQQSSOService().checkPicture(uin, codeInput.getText().toString().getBytes(), codeCallback);
		} else {
			UIUtil.showToast(this, "请输入验证码", false);
		}
	}

}
