/*
 * Dialog for choosing between male and female that reports the choice as a number. The constructor
 * inflates the layout and wires the clicks, and setContact then preselects an option from the
 * contact's gender. Each option row switches the highlight and the male flag. The confirm button
 * turns that flag into 1 for male or 2 for female, passes it to the listener if one is set and
 * closes the dialog.
 */
package com.tencent.qt.sns.activity.editinfo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.sns.im.model.proxyimpl.SNSContact;

public class ChooseGenderDialog extends Dialog {

    /**
     * darkColor marks the selected option and grayColor marks the other one.
     */
    static final int grayColor = Color.parseColor("#838383");
    static final int darkColor = Color.parseColor("#53514f");

    TextView maleText;
    TextView femaleText;
    ImageView maleSelectedIcon;
    ImageView femaleSelectedIcon;
    TextView confirmButton;

    SNSContact contact;
    /**
     * Starts false, so confirming before setContact or any tap reports 2.
     */
    boolean male;

    OnChooseGenderListener listener = null;

    public ChooseGenderDialog(Activity context, int theme) {
        super(context, theme);

        initViews();
    }

    public ChooseGenderDialog(Activity context) {
        this(context, R.style.CfNoBorderDialogTheme);
    }

    public void setContact(SNSContact contact) {
        this.contact = contact;

        // contact must be non-null, since its gender is read at once. Only gender 1 selects male;
        // any other value, such as 0, highlights female, and confirming without a change then
        // reports 2.
        if (this.contact.gender == 1) {
            femaleText.setTextColor(grayColor);
            maleText.setTextColor(darkColor);
            femaleSelectedIcon.setVisibility(View.INVISIBLE);
            maleSelectedIcon.setVisibility(View.VISIBLE);
            male = true;
        } else {
            femaleText.setTextColor(darkColor);
            maleText.setTextColor(grayColor);
            femaleSelectedIcon.setVisibility(View.VISIBLE);
            maleSelectedIcon.setVisibility(View.INVISIBLE);
            male = false;
        }
    }

    void initViews(){
        // The layout must be set before the findViewById calls below, or they would find nothing.
        setContentView(R.layout.popup_pick_gender);

        femaleText = (TextView) findViewById(R.id.tv_female);
        maleText = (TextView) findViewById(R.id.tv_male);
        femaleSelectedIcon = (ImageView) findViewById(R.id.icon_female_selected);
        maleSelectedIcon = (ImageView) findViewById(R.id.icon_male_selected);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);

        findViewById(R.id.ll_female).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These four view updates are repeated in setContact and in the male handler; all
                // three places must stay in step with the male flag.
                femaleText.setTextColor(darkColor);
                maleText.setTextColor(grayColor);
                femaleSelectedIcon.setVisibility(View.VISIBLE);
                maleSelectedIcon.setVisibility(View.INVISIBLE);
                male = false;
            }
        });

        findViewById(R.id.ll_male).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                femaleText.setTextColor(grayColor);
                maleText.setTextColor(darkColor);
                femaleSelectedIcon.setVisibility(View.INVISIBLE);
                maleSelectedIcon.setVisibility(View.VISIBLE);
                male = true;
            }
        });

        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int gender = male ? 1 : 2;
                if (listener != null) {
                    listener.onGenderChosen(gender);
                }
                // The dialog closes even when no listener is set.
                dismiss();
            }
        });
    }

    public void setOnChooseGenderListener(OnChooseGenderListener listener) {
        this.listener = listener;
    }

    public interface OnChooseGenderListener {
        void onGenderChosen(int gender);
    }
}
