/*
 * Builds and shows CommonDialog instances from one shared layout, with an optional title, message,
 * scrollable item list and one or two buttons. Both public builders go through
 * createDialogWithItems, which fills the title, message, list and buttons in that order and then
 * shows the dialog. Each item click and button click dismisses the dialog before calling the
 * supplied listener. A cancel, such as the back key, is reported to the click listener as the
 * negative button, so callers handle one callback for every way out.
 */
package com.tencent.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gpcd.framework.lol.R;
import com.tencent.wegame.common.utils.DeviceUtils;

public class DialogHelper {
    public static CommonDialog createDialog(Context context,
                                            CharSequence title,
                                            CharSequence message,
                                            CharSequence positiveText,
                                            CharSequence negativeText,
                                            OnClickListener clickListener) {
        return createDialogWithItems(context, title, message, null, positiveText, negativeText, null, clickListener);
    }

    public static CommonDialog createDialogWithItems(Context context,
                                                     CharSequence title,
                                                     CharSequence message,
                                                     CharSequence[] items,
                                                     CharSequence positiveText,
                                                     CharSequence negativeText,
                                                     AdapterView.OnItemClickListener itemClickListener,
                                                     OnClickListener clickListener) {
        CommonDialog dialog = new CommonDialog(context);

        dialog.setContentView(R.layout.dialog_normal_layout);

        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        // An empty or null title hides both the title area and its divider.
        boolean noTitle = TextUtils.isEmpty(title);
        if (noTitle) {
            dialog.findViewById(R.id.title_container).setVisibility(View.GONE);
            dialog.findViewById(R.id.title_divider).setVisibility(View.GONE);
        }

        boolean hasMessage = !TextUtils.isEmpty(message);

        View dialogContent = dialog.findViewById(R.id.dialog_content);
        int screenWidth = DeviceUtils.getScreenWidth(context);
        // The content is 75% of the screen width. For example, a 1080 px screen gives 810 px.
        dialogContent.getLayoutParams().width = (int)(screenWidth * 0.75f);
        dialogContent.requestLayout();

        TextView dialogMessage = (TextView) dialog.findViewById(R.id.message);
        dialogMessage.setText(message);
        // Without a title, the message is centred.
        if (noTitle) {
            dialogMessage.setGravity(Gravity.CENTER);
        }
        dialog.findViewById(R.id.message_container).setVisibility(hasMessage? View.VISIBLE: View.GONE);

        setupItemList(dialog, items, itemClickListener);

        setupButtons(dialog, positiveText, negativeText, clickListener);

        // Touches outside the dialog do not close it, so it is left only through a button, an item
        // or a cancel.
        dialog.setCanceledOnTouchOutside(false);
        // A failure to show is printed and swallowed, and the dialog is still returned to the
        // caller.
        try{
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

        return dialog;
    }

    private static void setupItemList(final CommonDialog dialog, CharSequence[] items, final AdapterView.OnItemClickListener itemClickListener) {
        final Context context = dialog.getContext();
        final ListView itemList = (ListView) dialog.findViewById(R.id.dialog_items);
        // A null or empty array hides the list entirely.
        if (items == null || items.length == 0) {
            itemList.setVisibility(View.GONE);
        } else {

            ViewGroup.LayoutParams lp = itemList.getLayoutParams();

            final float itemHeight = context.getResources().getDimension(R.dimen.dialog_action_item_height);
            // 7.5个高度
            final int maxHeight = DeviceUtils.dp2px(context, 38 * 7.5f);
            if(itemHeight * items.length <= maxHeight) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            else{
                lp.height = maxHeight;
            }

            itemList.requestLayout();

            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
                    R.layout.dialog_item_layout, R.id.dialog_item_text, items);

            itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog is dismissed before the caller's listener runs, and the listener
                    // is optional.
                    dialog.dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(parent, view, position, id);
                    }
                }
            });
            itemList.setAdapter(adapter);
        }
    }

    private static void setupButtons(final CommonDialog dialog,
                                     CharSequence positiveText,
                                     CharSequence negativeText,
                                     final OnClickListener clickListener) {

        boolean hasPositiveText = !TextUtils.isEmpty(positiveText);
        boolean hasNegativeText = !TextUtils.isEmpty(negativeText);
        // A dialog always ends up with at least one button, because a default negative label is
        // used when both texts are empty.
        if (!hasPositiveText && !hasNegativeText) {
            hasNegativeText = true;
            negativeText = "取消";
        }

        ((TextView) dialog.findViewById(R.id.positive_text)).setText(positiveText);
        View positiveButton = dialog.findViewById(R.id.action_positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        ((TextView) dialog.findViewById(R.id.negative_text)).setText(negativeText);
        View negativeButton = dialog.findViewById(R.id.action_negative);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        // When exactly one button has text, the other button and the divider are hidden. The
        // remaining button then gets a background rounded on both corners instead of one.
        if (hasPositiveText ^ hasNegativeText) {
            dialog.findViewById(R.id.dialog_btn_divider).setVisibility(View.GONE);
            View avalidButton = hasPositiveText?positiveButton:negativeButton;
            View invalidButton = hasPositiveText?negativeButton:positiveButton;

            invalidButton.setVisibility(View.GONE);
            avalidButton.setBackgroundResource(R.drawable.dialog_round_left_right_selector);
        }
        else{
            negativeButton.setBackgroundResource(R.drawable.dialog_round_left_selector);
            positiveButton.setBackgroundResource(R.drawable.dialog_round_right_selector);
        }

        // Dismissing through a button does not trigger this callback, so the negative position
        // reaches the listener once per close.
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if ( clickListener != null ) {
                    clickListener.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    /**
     * Callback that carries the clicked button position together with the entered text as a
     * String.
     */
    public interface OnEditTextDialogClickListener {

        void onClick(DialogInterface dialog, int pos, String result);
    }
}
