/*
 * A confirmation dialog with a confirm button and a cancel button, built from a fixed layout when
 * it is constructed. Confirm cancels the dialog first and then passes a BUTTON_POSITIVE click to
 * the listener from setConfirmListener, if one is set. Cancel only cancels the dialog.
 */
package com.tencent.qt.sns.activity.user.glory;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.tencent.qt.sns.R;

public class BottomPopDialog extends Dialog {

    Button confirmButton;
    Button cancelButton;
    OnClickListener confirmListener;

    public BottomPopDialog(Context context) {
        super(context, R.style.CfNoBorderDialogTheme);
        initViews();
    }

    public void setConfirmListener(OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }


    /**
     * This only relabels the confirm button, for example a count of 3 shows "删除这3张截图". The button
     * exists once the constructor has run initViews.
     */
    public void setDeleteCount(int deleteCount){
        confirmButton.setText("删除这" + deleteCount + "张截图");
    }

    private void initViews() {
        setContentView(R.layout.dialog_bottom_style);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the listener runs, so the listener receives a
                // dialog that is already closing.
                cancel();
                if (confirmListener != null) {
                    confirmListener.onClick(BottomPopDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
