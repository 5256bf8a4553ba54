// Stand-in for the QQ app's quick-login screen that the QQ sign-in SDK (oicq.wlogin_sdk) opens:
// the run gives the account here (typed in, or as the extra "account" / the system property
// "wtlogin.account" filling the field), and the screen hands it back to the app. No password is
// asked and no server is reached. Needs a manifest entry (explicit intent, no filter).
package oicq.wlogin_sdk.request;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class QuickLoginActivity extends Activity {

	private EditText accountField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		accountField = new EditText(this);
		accountField.setHint("account");
		accountField.setInputType(InputType.TYPE_CLASS_TEXT);
		String given = getIntent().getStringExtra(WtloginHelper.EXTRA_ACCOUNT);
		if (given == null) {
			given = System.getProperty("wtlogin.account");
		}
		if (given != null) {
			accountField.setText(given);
		}
		layout.addView(accountField);
		Button ok = new Button(this);
		ok.setText("Sign in");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = accountField.getText().toString().trim();
				if (account.length() == 0) {
					return;
				}
				Intent result = new Intent();
				result.putExtra(WtloginHelper.EXTRA_ACCOUNT, account);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}
}
