/*
 * A themed dialog that tells the user a chest was opened. The layout is set and its views are
 * looked up in the constructor, with a default title and button text, the image hidden and the
 * text shown. setTitle and setContent replace those texts afterwards, and the single button
 * dismisses the dialog.
 */
package com.tencent.qt.sns.grabzone.box;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qt.sns.R;

/**
 * 窗口使用宝箱奖励
 */
public class CFAdwardDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;

    /**
     * Uses the app's chest dialog theme when none is given.
     */
    public CFAdwardDialog(Activity activity) {
        this(activity, R.style.CfDialogTheme);
    }

    public CFAdwardDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * setContent and setTitle rely on the view fields found here, which works because every
     * constructor runs this before returning.
     */
    private void initView(Context context) {
        setContentView(R.layout.dialog_award_tips);
        Button operateButton = (Button) findViewById(R.id.operate_button);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.textView1);
        operateButton.setText("我知道了");
        titleView.setText("宝箱开启成功");
        findViewById(R.id.content_image).setVisibility(View.GONE);
        findViewById(R.id.tv_content).setVisibility(View.VISIBLE);
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CFAdwardDialog.this.dismiss();
            }
        });
    }
}
