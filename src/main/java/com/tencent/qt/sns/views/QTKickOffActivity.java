/*
 * Shows a notice whose text comes from the "tips" extra. The back key does nothing, so the button
 * is the way out, and it hands off to LaunchActivity.restartForLogout. On destroy it reports its
 * "popup_id" extra to the popup manager.
 */
package com.tencent.qt.sns.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.login.LaunchActivity;
import com.tencent.qtcf.step.CFContext;

public class QTKickOffActivity extends Activity {

    private int popupId;

    private void readPopupId() {
        Intent intent = getIntent();
        // A missing extra gives 0.
        popupId = intent.getIntExtra("popup_id", 0);
    }

    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    @Override
    protected void onDestroy() {
        // The id must have been read in onCreate before this runs.
        CFContext.getPopupManager().notifyPopupHidden(popupId);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_kickoff_dialog);
        String tips = getIntent().getStringExtra("tips");
        readPopupId();
        ((TextView) findViewById(R.id.tv_dialog_title))
                .setText(tips);
        Button button = (Button) findViewById(R.id.btn_dialog_cancel);
        // The dialog's cancel button is relabelled and reused as the single confirm action.
        button.setText("确定");
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LaunchActivity.restartForLogout(QTKickOffActivity.this);
            }
        });
    }

}
