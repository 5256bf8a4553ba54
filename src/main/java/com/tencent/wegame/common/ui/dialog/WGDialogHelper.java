package com.tencent.wegame.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;

import com.tencent.common.ui.dialog.DialogHelper;

/**
 * Dialogs of the common module.
 */
public class WGDialogHelper {

    /** A list of items to pick from under a title; a tap goes to the listener. */
    public static void showDialog(Context context, CharSequence title, CharSequence[] items,
                                  AdapterView.OnItemClickListener listener) {
        DialogHelper.createDialogWithItems(context, title, null, items, null, null, listener, null);
    }

    /**
     * A question with a cancel and an ok button; the listener hears which
     * (DialogInterface.BUTTON_NEGATIVE or BUTTON_POSITIVE).
     */
    public static void showSelectDialog(Context context, CharSequence title, CharSequence message,
                                        CharSequence cancelLabel, CharSequence okLabel,
                                        DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(cancelLabel, listener)
                .setPositiveButton(okLabel, listener)
                .show();
    }
}
