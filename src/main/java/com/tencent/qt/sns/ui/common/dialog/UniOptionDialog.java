/*
 * Bottom-aligned, screen-wide single-choice dialog. Its content view comes from a
 * UniOptionDialogViewAdapter when onCreate runs, and setOptions fills that adapter and stores the
 * listener. Only the OK button reports a choice: it dismisses the dialog and passes on the
 * adapter's current selection. Row taps only move the selection, because this adapter is created
 * without a listener.
 */
package com.tencent.qt.sns.ui.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.qt.sns.R;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.util.List;

/**
 * Description: 统一的单项选择框.
 */
public class UniOptionDialog extends AlertDialog {

    @NonNull
    private final UniOptionDialogViewAdapter adapter;
    private Listener listener;

    public UniOptionDialog(Context context) {
        super(context);
        this.adapter = new UniOptionDialogViewAdapter(getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        View root = adapter.createView((ViewGroup) null, true);
        InjectUtil.inject(this, root);

        setContentView(root);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        root.findViewById(R.id.cancel_view).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View view) {
                dismiss();
            }
        });
        root.findViewById(R.id.ok_view).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View view) {
                dismiss();
                if (listener != null) {
                    // The second value is null when nothing is selected, for example when the
                    // option list is empty.
                    listener.onOptionSelected(adapter.getSelectedOption().second);
                }
            }
        });

        // Gravity, width and height are written onto the window's attribute object so the dialog
        // sits at the bottom across the full screen width.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = DeviceUtils.getScreenWidth(getContext());
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void setOptions(String title, List<OptionItemData.Option> options, int selectedItem, Listener listener) {
        adapter.setOptions(title, options, selectedItem);
        this.listener = listener;
    }

    public interface Listener {
        void onOptionSelected(OptionItemData.Option option);
    }
}
