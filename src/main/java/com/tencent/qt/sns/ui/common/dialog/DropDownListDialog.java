/*
 * Drop-down single-choice list shown under an anchor view, built on UniOptionDialogViewAdapter
 * with check-mark rows. Tapping a row makes the adapter's listener dismiss the inner popup. The
 * dismiss listener then reports the adapter's selected option to the listener given in setOptions
 * and animates the gray overlay. setOptions fills the list, and show() opens the popup below the
 * anchor.
 */
package com.tencent.qt.sns.ui.common.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.battle.GameSession;

import java.util.List;

public class DropDownListDialog extends PopupWindow {

    private final Context context;
    protected final View anchor;
    @NonNull
    private UniOptionDialogViewAdapter adapter;

    private PopupWindow popupWindow;
    private UniOptionDialogViewAdapter.Listener listener;
    private View grayLayout;
    boolean grayShown = false;
    public DropDownListDialog(Context context, final View anchor) {
        super(anchor);
        this.anchor = anchor;
        this.context = context;
        initAdapter();
    }

    private void initAdapter() {

        // The row listener only dismisses; the choice reaches the caller through the dismiss
        // listener set up in setupPopup.
        adapter = new UniOptionDialogViewAdapter(context,R.layout.layout_common_uni_option_dialog_drop,R.layout.layout_option_dialog_item_check,OptionCheckItem.class,new UniOptionDialogViewAdapter.Listener(){
            @Override
            public void onOptionSelected(OptionItemData.Option option) {
                popupWindow.dismiss();
            }
        });
        setupPopup(adapter.createView((ViewGroup) null, true));
    }

    private void setupPopup(View popupView) {

        // Full width and content height; it is made focusable so it takes key input while shown.
        popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {

                // Runs on any dismissal, not only a row tap, and reports the current selection,
                // which is null when no row is selected.
                if(listener!=null)
                    listener.onOptionSelected(adapter.getSelectedOption().second);

                // Dismissals toggle the overlay; show() resets it first, so each dismissal
                // fades it out (300 ms).
                toggleGray(grayLayout);
            }
        });

        // The popup layout must contain gray_layout, since show() and the dismiss listener use it
        // directly.
        grayLayout = popupView.findViewById(R.id.gray_layout);

    }

    /**
     * Any list of OptionItemData.Option implementations fits the adapter's setOptions, and
     * selectedItem indexes into that list.
     */
    public void setOptions(String title, List<GameSession> options, int selectedItem, UniOptionDialogViewAdapter.Listener listener) {
        adapter.setOptions(title, options, selectedItem);
        this.listener = listener;
    }

    public void show() {

        // Does nothing while the popup is already open; otherwise it stops any running overlay
        // fade and resets grayShown before showing.
        if(!popupWindow.isShowing()){
            popupWindow.update();
            grayLayout.clearAnimation();
            grayShown = false;
            popupWindow.showAsDropDown(anchor);
        }
    }


    /**
     * Flips grayShown on each call: from false it fades the layout out over 300 ms, and from true
     * it fades it back in over 200 ms; fillAfter keeps the final alpha.
     */
    public void toggleGray(View layout)
    {
        if(grayShown)
        {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
            layout.startAnimation(alphaAnimation);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(200);
            grayShown = false;
        }
        else
        {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
            layout.startAnimation(alphaAnimation);
            grayShown = true;
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(300);

        }
    }



}
