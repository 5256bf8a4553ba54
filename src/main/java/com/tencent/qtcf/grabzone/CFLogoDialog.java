/*
 * Builds a custom dialog with a title, a content area, a trailing area and up to three buttons.
 * The nested Builder only records settings, and it creates its dialog up front. create() hands the
 * Builder to that dialog, which reads the settings in onCreate, so create() must run before the
 * dialog is shown. onCreate inflates a fixed layout and looks up each area and button. It gives
 * the title icon and every button a listener that cancels the dialog, then applies the Builder's
 * title, content and buttons. When a button is configured with a listener, the cancel listener is
 * replaced by one that reports the button's DialogInterface constant.
 */
package com.tencent.qtcf.grabzone;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qt.sns.R;

public class CFLogoDialog extends CommonDialog {

    /**
     * Maps each colour choice to the drawable used as a button background, which configureButton
     * and setButtonColor apply with setBackgroundResource.
     */
    public static enum ButtonColor {
        RED(R.drawable.cf_dark_orange_btn), GREEN(R.drawable.cf_green_btn), ORANGE(R.drawable.cf_orange_light_btn), GRAY(R.drawable.cf_gray_btn);
        ButtonColor(int id) {
            this.colorId = id;
        }
        public int getColorDrawableId() {
            return colorId;
        }

        private int colorId;
    }

    /**
     * Settings stay null or 0 until set. A null or 0 value either leaves that part of the dialog
     * at its layout default or hides it, as applyTitle, applyContent and applyButtons decide.
     */
    public static class Builder {
        private CharSequence title;

        private CharSequence leftText;
        private OnClickListener leftListener;
        private ButtonColor leftColor;

        private CharSequence rightText;
        private OnClickListener rightListener;
        private ButtonColor rightColor;

        private CharSequence centerText;
        private OnClickListener centerListener;
        private ButtonColor centerColor;

        private int backgroundRes;

        private View contentView;
        private int contentLayoutId;

        private View trailingView;
        private int trailingLayoutId;

        /**
         * Created together with the Builder, so every create() call on one Builder returns this
         * same dialog instance.
         */
        private CFLogoDialog dialog;

        public Builder(Context context) {
            dialog = new CFLogoDialog(context);
        }

        public Builder(Context context, int theme) {
            dialog = new CFLogoDialog(context, theme);
        }

        /**
         * Set dialog title
         */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The content layout resourceId
         */
        public Builder setContentLayout(int layoutResId) {
            this.contentLayoutId = layoutResId;
            return this;
        }

        /**
         * The trailing layout resourceId
         */
        public Builder setTrailingLayout(int layoutResId) {
        	this.trailingLayoutId = layoutResId;
        	return this;
        }

        /**
         * Set the text of the left button
         */
        public Builder setLeftButton(CharSequence text, ButtonColor color, OnClickListener listener) {
            this.leftText = text;
            this.leftColor = color;
            this.leftListener = listener;
            return this;
        }

        /**
         * Set the text of the right button
         */
        public Builder setRightButton(CharSequence text, ButtonColor color, OnClickListener listener) {
            this.rightText = text;
            this.rightColor = color;
            this.rightListener = listener;
            return this;
        }

        /**
         * Nothing is applied to views here, because the views exist only after the dialog's
         * onCreate, which then reads these fields.
         */
        public CFLogoDialog create() {
            dialog.builder = this;
            return dialog;
        }
    }

    private ViewGroup rootView;
    private ViewGroup titleArea;
    private RelativeLayout contentArea;
    private LinearLayout buttonArea;
    private RelativeLayout trailingArea;

    private View titleIcon;
    private TextView titleText;
    private Button leftButton;
    private Button rightButton;
    private Button centerButton;

    /**
     * Set only by Builder.create(). setupViews reads it during onCreate, so it must be assigned
     * before the dialog is shown.
     */
    private Builder builder;

    public CFLogoDialog(Context context, int theme) {
        super(context, theme);
    }

    public CFLogoDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_purchase_goods);

        // Views are looked up before the Builder settings are applied, because applying needs the
        // area and button references. This order also lets configureButton replace the default
        // cancel listener.
        applyWindowAttributes();

        setupViews();
    }

    /**
     * Find a sub child who's id is the specific id, within the content area.
     */
    public View findContentViewById(int id) {
        // Finds views added from the Builder and views inflated from a layout id, since both go
        // under contentArea. Valid only after onCreate has assigned contentArea.
        return contentArea.findViewById(id);
    }

    /**
     * Find a sub child who's id is the specific id, within the trailing area.
     */
    public View findTrailingViewById(int id) {
    	// Same search as findContentViewById but under the trailing area, and likewise only after
    	// onCreate.
    	return trailingArea.findViewById(id);
    }

    /**
     * Set the button color.
     */
    public void setButtonColor(int whichButton, ButtonColor color) {
        // findButton returns null for an unknown constant, or before onCreate while the button
        // fields are still null. In that case this method does nothing.
        Button button = findButton(whichButton);
        if (null != button && null != color) {
            button.setBackgroundResource(color.getColorDrawableId());
        }
    }

    /**
     * Set the button's background
     */
    public void setButtonBackground(int whichButton, int resId) {
        Button button = findButton(whichButton);
        // A resId of 0 or less is ignored, so 0 cannot be used to clear a background.
        if (null != button && resId > 0) {
            button.setBackgroundResource(resId);
        }
    }

    /**
     * Set the text to the central title label
     */
    public void setMessage(CharSequence message) {
    	// Overwrites the title applied from the Builder. titleText exists only after onCreate.
    	titleText.setText(message);
    }

    /*
     * Find all react areas in dialog and set onClick listener
     */
    private void applyWindowAttributes() {
        rootView = (ViewGroup) findViewById(R.id.dialog_root_view);
        titleArea = (ViewGroup) findViewById(R.id.title_area);
        contentArea = (RelativeLayout) findViewById(R.id.content_area);
        buttonArea = (LinearLayout) findViewById(R.id.button_area);
        trailingArea = (RelativeLayout) findViewById(R.id.content_trailing_area);

        titleText = (TextView) titleArea.findViewById(R.id.textView1);
        titleIcon = titleArea.findViewById(R.id.imageView2);

        leftButton = (Button) buttonArea.findViewById(R.id.button_left);
        centerButton = (Button) buttonArea.findViewById(R.id.button_center);
        rightButton = (Button) buttonArea.findViewById(R.id.button_right);

        // Shared default: a click on the title icon or on any button cancels the dialog, until
        // configureButton swaps in a ButtonClickListener.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        };

        titleIcon.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        centerButton.setOnClickListener(clickListener);
    }

    /*
     * Apply the specified dialog attributes to the appropriate area. Such as Title, Button, Contents, etc.
     */
    private void setupViews() {
        applyTitle();
        applyContent();
        applyButtons();
    }

    /*
     * Apply the title
     */
    private void applyTitle() {
        // A null title leaves whatever text the layout defines.
        if (null != builder.title) {
            titleText.setText(builder.title);
        }
    }

    /*
     * Apply the contents
     */
    private void applyContent() {
        // An explicit view takes precedence over a layout id. If both are set, contentLayoutId is
        // ignored, and the trailing area below follows the same rule.
        if (null != builder.contentView) {
            ViewGroup.LayoutParams layoutParams = builder.contentView.getLayoutParams();
            // The area is a RelativeLayout, so other params are copied into
            // RelativeLayout.LayoutParams before the view is added.
            if (! (layoutParams instanceof RelativeLayout.LayoutParams)) {
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
                builder.contentView.setLayoutParams(relativeLayoutParams);
            }
            contentArea.addView(builder.contentView);
        } else if (builder.contentLayoutId > 0) {
            // Passing contentArea as root attaches the inflated views directly to it.
            getLayoutInflater().inflate(builder.contentLayoutId, contentArea);
        }

        if (null != builder.trailingView) {
            ViewGroup.LayoutParams layoutParams = builder.trailingView.getLayoutParams();
            if (! (layoutParams instanceof RelativeLayout.LayoutParams)) {
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
                builder.trailingView.setLayoutParams(relativeLayoutParams);
            }
            trailingArea.addView(builder.trailingView);
        } else if (builder.trailingLayoutId > 0) {
            getLayoutInflater().inflate(builder.trailingLayoutId, trailingArea);
        }

        // The default of 0 keeps the layout's own background.
        if (builder.backgroundRes > 0) {
        	rootView.setBackgroundResource(builder.backgroundRes);
        }
    }

    /*
     * Apply the dialog's BUTTONS
     */
    private void applyButtons() {
        // Counts the visible buttons so the weight sum set at the end matches them.
        int buttonCount = 0;
        if (null != builder.leftText) {
            buttonCount ++;
            configureButton(leftButton, builder.leftText, builder.leftColor, builder.leftListener);
        } else {
            leftButton.setVisibility(View.GONE);
        }

        if (null != builder.rightText) {
            buttonCount++;
            configureButton(rightButton, builder.rightText, builder.rightColor, builder.rightListener);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        // The centre button is shown only when centerColor is set. Unlike the side buttons, it
        // does not depend on whether its text is null.
        if (null != builder.centerColor) {
            buttonCount ++;
            configureButton(centerButton, builder.centerText, builder.centerColor, builder.centerListener);
        } else {
            centerButton.setVisibility(View.GONE);
        }

        // With left and right text set and no centre colour, buttonCount is 2 and the weight sum
        // is 2.
        buttonArea.setWeightSum(buttonCount);
    }

    /*
     * Configure a button in the dialog
     */
    private void configureButton(Button button, CharSequence text, ButtonColor color, OnClickListener listener) {
        button.setText(text);
        // Without a listener, the button keeps the default cancel listener. With one, a click no
        // longer cancels the dialog unless the listener does so itself.
        if (null != listener) {
            button.setOnClickListener(new ButtonClickListener(listener));
        }
        if (null != color) {
            button.setBackgroundResource(color.getColorDrawableId());
        }
        // Makes the button visible whatever its initial state in the layout.
        button.setVisibility(View.VISIBLE);
    }

    /*
     * Find the button according to the position it is laid out
     */
    private Button findButton(int whichButton) {
        // Left is positive, right is negative and centre is neutral. ButtonClickListener applies
        // the same mapping in reverse.
        Button button = null;
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                button = leftButton;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                button = rightButton;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                button = centerButton;
                break;
        }
        return button;
    }

    /*
     * PER BUTTON click LISTENER
     */
    private class ButtonClickListener implements  View.OnClickListener {

        private OnClickListener listener;

        public ButtonClickListener(OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Stays positive if the clicked view matches none of the three buttons.
            int which = DialogInterface.BUTTON_POSITIVE;
            if (v == leftButton) {
                which = DialogInterface.BUTTON_POSITIVE;
            } else if (v == rightButton) {
                which = DialogInterface.BUTTON_NEGATIVE;
            } else if ( v == centerButton) {
                which = DialogInterface.BUTTON_NEUTRAL;
            }
            // Passes this dialog as the DialogInterface, so the listener can dismiss it through
            // that argument.
            listener.onClick(CFLogoDialog.this, which);
        }
    }
}
