/*
 * A frame layout that shows a hint text and an optional action button, both bound from one
 * immutable Data value. Each constructor creates an inner adapter and adds the view it inflates,
 * so the layout exists before any data arrives. Callers build a Data through its Builder and pass
 * it to setData, which stores it in the adapter and refreshes; bindHolder then writes the hint,
 * shows the button only when Data.hasAction is true, and wires a click listener. A null Data is
 * replaced by an empty one, which shows no hint text and hides the button.
 */
package com.tencent.qt.sns.activity.base;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;

public class EmptyStateView extends FrameLayout {

    private EmptyStateAdapter adapter;

    public EmptyStateView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public EmptyStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmptyStateView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        adapter = new EmptyStateAdapter(context);
        addView(adapter.createView(this, true));
    }

    /**
     * Forwards to the adapter; passing null clears the view to an empty hint with the button
     * hidden.
     */
    public void setData(Data data){
        this.adapter.setData(data);
    }

    public static class Data {
        public final CharSequence hint;
        public final CharSequence actionText;
        public final OnClickListener actionListener;

        private Data(CharSequence hint, CharSequence actionText, OnClickListener actionListener) {
            this.hint = hint;
            this.actionText = actionText;
            this.actionListener = actionListener;
        }

        /**
         * Package-private empty value with an empty hint, empty action text and no listener, so
         * hasAction is false; the adapter uses it as its start value and in place of null.
         */
        Data(){
            this("", "", null);
        }

        /**
         * Both parts are required: text "Retry" with a null listener gives false, and so does a
         * listener with empty text.
         */
        public boolean hasAction() {
            return !TextUtils.isEmpty(actionText) && actionListener != null;
        }

        public static final class Builder {
            public CharSequence hint = "";
            public CharSequence actionText = "";
            public OnClickListener actionListener = null;

            public Builder(){}

            /**
             * Copies every field of src so a caller can change one field and keep the rest; a null
             * src leaves the defaults.
             */
            public Builder(Data src){
                if (src != null) {
                    hint = src.hint;
                    actionText = src.actionText;
                    actionListener = src.actionListener;
                }
            }

            public Builder setHint(CharSequence hint) {
                this.hint = hint;
                return this;
            }

            public Builder setActionText(CharSequence actionText) {
                this.actionText = actionText;
                return this;
            }

            public Builder setActionListener(OnClickListener actionListener) {
                this.actionListener = actionListener;
                return this;
            }

            /**
             * The fields are public and can be set directly or through the chained setters; each
             * call creates a new Data from the current values.
             */
            public Data build(){
                return new Data(hint, actionText, actionListener);
            }
        }
    }

    private static class EmptyStateAdapter extends ViewAdapter {

        /**
         * Starts as an empty Data, and setData never stores null, so bindHolder can run before
         * any data is set.
         */
        private Data data = new Data();

        public EmptyStateAdapter(Context context) {
            super(context, R.layout.layout_cf_empty_state_view);
        }

        public void setData(Data data) {
            // Replacing null means bindHolder never dereferences a null Data; refresh then rebinds
            // the inflated view.
            this.data = data == null ? new Data():data;
            refresh();
        }

        @Override
        protected void bindHolder(ViewHolder holder, boolean b) {
            final TextView hintView = (TextView) holder.findView(R.id.hint_view);
            hintView.setText(data.hint);
            final TextView btnView = (TextView) holder.findView(R.id.btn_view);
            // Text and listener are still set on a hidden button, so a later Data with an action
            // only needs the visibility change.
            btnView.setVisibility(data.hasAction()?VISIBLE:GONE);
            btnView.setText(data.actionText);
            // The listener reads data when clicked, so after a later setData it runs the newest
            // action listener.
            btnView.setOnClickListener(new SafeClickListener(){
                @Override
                protected void onClicked(View view) {
                    if (data.actionListener != null){
                        data.actionListener.onClick(view);
                    }
                }
            });

        }
    }
}
