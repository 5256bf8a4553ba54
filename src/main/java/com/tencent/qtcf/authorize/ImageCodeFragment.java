/*
 * Shows a verification image and sends the typed code back through the current session's
 * ImageCodeSession. onActivityCreated fetches that session from AppContext, wires the commit
 * button and the refresh text, registers a callback for image results and then requests the first
 * image. The callback puts a received bitmap into the image view or shows a failure toast, and
 * refresh asks the session for a new image. submitCode shows the loading dialog before calling
 * verifyCode, and a text watcher hides the keyboard when exactly four characters are entered.
 */
package com.tencent.qtcf.authorize;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.base.title.TitleView;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.ClearEditText;
import com.tencent.qtcf.app.AppContext;

import com.tencent.qtlogin.LoginManager;

public class ImageCodeFragment extends AuthFragment {
    LoginManager.ImageCodeSession imageCodeSession;
    ClearEditText codeInput;

    private TextView refreshText;
    private ImageView codeImage;
    private View commitButton;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wt_image_code;
    }

    @Override
    protected void onContentViewCreated(View v) {
        codeImage = (ImageView) v.findViewById(R.id.iv_code);
        refreshText = (TextView) v.findViewById(R.id.tv_refresh);
        codeInput = (ClearEditText) v.findViewById(R.id.et_input_code);
        commitButton = v.findViewById(R.id.commit_button);

        TitleView mTitle = new TitleView((ViewGroup) v.findViewById(R.id.nav_bar));
        mTitle.setBarBackgroundColor(getResources().getColor(R.color.title_bar_bg_color));
        mTitle.showNavigationBar();
        mTitle.setLeftButton(R.drawable.nav_back_btn_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this screen off the back stack and returns to the account screen that
                // pushed it.
                getFragmentManager().popBackStack();
            }
        });
        mTitle.setBarTitle("输入验证码");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initCodeSession();
    }

    private void initCodeSession() {
        // The session is fetched each time the activity is created, so a reused fragment instance
        // picks up the current session's image-code session.
        imageCodeSession = AppContext.getSessionManager().getSession().getSessionHandler().getImageCodeSession();
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });
        refreshText.setOnClickListener(refreshListener);
        // The callback is registered before requestCode so that the first image result is
        // delivered here.
        imageCodeSession.setImageCodeCallback(new LoginManager.ImageCodeCallback() {
            @Override
            public void onImageCode(LoginManager.LoginResult result, Bitmap codeBmp) {
                switch (result) {
                    // error and failure both pass null to showCode, which turns it into a failure
                    // toast; needVerify is ignored.
                    case error:
                        showCode(null);
                        break;

                    case failure:
                        showCode(null);
                        break;

                    case succeed:
                        showCode(codeBmp);
                        break;

                    case needVerify:
                        break;

                }
            }
        });
        imageCodeSession.requestCode();
    }

	@Override
	protected void setupContent() {
		super.setupContent();
        // Attaches the watcher that hides the keyboard once a full code has been typed.
        codeInput.addTextChangedListener(textWatcher);
	}

	private TextWatcher textWatcher = new TextWatcher() {
        @Override
    	public void beforeTextChanged(CharSequence s, int start, int count,
    			int after) {
    		
    	}

        @Override
    	public void onTextChanged(CharSequence s, int start, int before,
    			int count) {
    		
    	}
        
        @Override
    	public void afterTextChanged(Editable s) {
        	// Only a length of exactly four counts: typing the fourth character hides the
        	// keyboard, a fifth does not, and deleting back to four hides it again.
        	if (s.length() == 4) {
        		UIUtil.hideKeyboard(getActivity());
        	}
    	}
    }; 

    private void showCode(Bitmap codeBmp) {
        // A null bitmap means the fetch failed, so the previous image stays and a toast appears.
        if (codeBmp == null) {
            UIUtil.showToast(getActivity(), "获取验证码失败", false);
        } else {
            codeImage.setImageBitmap(codeBmp);
        }
    }

    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            imageCodeSession.refreshCode();
        }
    };

    final void submitCode() {
        String authCode = (codeInput).getText().toString();
        // Empty input only shows a toast; any non-empty code goes to verifyCode with the loading
        // dialog shown, without a length check.
        if (authCode.length() == 0) {
            UIUtil.showToast(getActivity(), "请输入验证码", false);
        } else {
            getAuthActivity().showLoadingDialog();
            imageCodeSession.verifyCode(authCode);
        }
    }
}
