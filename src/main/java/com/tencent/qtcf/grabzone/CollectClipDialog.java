/*
 * Shows a clips-collected notice on CommonDialog's window settings. The amount may be set before
 * or after the dialog is created. setAmount stores it and writes the text if the view exists, and
 * onCreate writes the stored value when it builds the layout.
 */
package com.tencent.qtcf.grabzone;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qt.sns.R;

/**
 * Tells the user how many clips were collected. Its button closes it and passes the click on to
 * the listener, if one is set.
 */
public class CollectClipDialog extends CommonDialog {

    private DialogInterface.OnClickListener clickListener;
    private int amount;

    public CollectClipDialog(Context context) {
        super(context);
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAmount(int amount) {
        this.amount = amount;
        // Before onCreate has set the content view, the text view is not found and only the stored
        // amount is kept.
        TextView contentView = (TextView) findViewById(R.id.textView1);
        if (contentView != null) {
            contentView.setText("获得碎片 x" + amount);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_award_tips);
        ((TextView) findViewById(R.id.title)).setText("收集碎片");
        ((TextView) findViewById(R.id.textView1)).setText("获得碎片 x" + amount);
        Button operateButton = (Button) findViewById(R.id.operate_button);
        operateButton.setText("确定");
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports the click as BUTTON_POSITIVE with this dialog as
                // the source.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(CollectClipDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }
}
