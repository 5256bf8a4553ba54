/*
 * Base dialog that inflates a shared layout with a title, message, text input, OK button and
 * cancel image, then hands the behaviour to subclasses. onCreate looks the views up into the
 * protected fields, routes the OK click to onOkClicked and the cancel click to onCancelClicked,
 * and calls initContent last. Subclasses should fill the views in initContent, because before
 * onCreate runs every view field is still null.
 */
package com.tencent.qtcf.grabzone.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mvc.R;

public class GrabZoneBaseDialog extends Dialog {

    protected TextView titleView = null;
    protected TextView messageView = null;
    protected EditText inputView = null;
    protected Button okButton = null;

    public GrabZoneBaseDialog(Context context) {
        super(context, R.style.mmalertdialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tencent.qt.sns.R.layout.dialog_grabzone_base);
        this.inputView = (EditText) findViewById(com.tencent.qt.sns.R.id.etInputMessage);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.messageView = (TextView) findViewById(com.tencent.qt.sns.R.id.textView2);
        okButton = (Button) findViewById(com.tencent.qt.sns.R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	GrabZoneBaseDialog.this.onOkClicked();
            }
        });
        findViewById(com.tencent.qt.sns.R.id.im_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	GrabZoneBaseDialog.this.onCancelClicked();
            }
        });

        // Runs only after every view field and both click listeners are set, so overrides can use
        // them directly.
        initContent();
    }

    protected void initContent() {
        
    }

    /**
     * Does nothing by default, so the dialog stays open unless a subclass dismisses it.
     */
    protected void onOkClicked() {
        
    }

    /**
     * Overrides that do not call dismiss() keep the dialog open on cancel.
     */
    protected void onCancelClicked() {
        dismiss();
    }

}
