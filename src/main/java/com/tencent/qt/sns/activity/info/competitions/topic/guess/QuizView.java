/*
 * Tracks multiple-choice picks on a grid of season options, up to a limit taken from season.state.
 * Each item click updates a running count, an ordered list of picked options and a comma-joined id
 * string. It then tells the subclass to flip the item's look and tells the callback the new count;
 * once the count reaches the limit, the callback also receives the joined text and options.
 * setData must be called before any click, since both the click path and getSelectedText read
 * season.state.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for choice grids. It counts picks against season.state, builds the joined text
 * and notifies the callback. Subclasses own the item views and the per-position selected state.
 */
public abstract class QuizView extends FrameLayout {
    protected SeasonOption season;
    protected int selectedCount;
    protected String selectedText = "";
    protected List<SeasonOption.Option> selectedOptions = new ArrayList<>();
    protected OnChoiceChangeCallback callback;

    public QuizView(Context context) {
        super(context);
        initView(context);
    }

    public abstract void initView(Context context);

    public abstract void onReset();

    public abstract void setItemSelected(int position, boolean selected);

    public abstract boolean isItemSelected(int position);

    public abstract SeasonOption.Option getOption(int position);

    public void setData(SeasonOption season) {
        this.season = season;
    }

    /**
     * Clears the selected flags on the option objects themselves as well as this view's tallies,
     * then lets the subclass clear its per-item state.
     */
    public void reset() {
        this.selectedCount = 0;
        this.selectedText = "";
        for (SeasonOption.Option o : this.selectedOptions) {
            o.selected = false;
        }
        this.selectedOptions.clear();
        onReset();
    }

    /**
     * This runs after the count has been incremented, so the pick that reaches the limit gets no
     * trailing comma. Example with state 3: picking ids 4, 7 and 9 yields "4,", "7," and "9",
     * which join to "4,7,9".
     */
    public String getSelectedText(int index) {
        String split = this.selectedCount == this.season.state ? "" : ",";
        return getOption(index).id + split;
    }

    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selecting bumps the count, appends text and records the option. Deselecting
            // decrements the count and drops the option from selectedOptions and selectedText.
            boolean contains = QuizView.this.isItemSelected(position);
            if (!contains) {
                QuizView.this.selectedCount++;
                QuizView.this.selectedText += QuizView.this.getSelectedText(position);
                SeasonOption.Option option = QuizView.this.getOption(position);
                if (option != null) {
                    QuizView.this.selectedOptions.add(option);
                }
                // Completion fires only on the pick that makes the count equal the limit. The
                // option list passed is this view's live field.
                if ((QuizView.this.selectedCount == QuizView.this.season.state) && (QuizView.this.callback != null))
                    QuizView.this.callback.onSelectionComplete(QuizView.this.selectedText, QuizView.this.selectedOptions);
            } else {
                QuizView.this.selectedCount--;
                QuizView.this.selectedOptions.remove(QuizView.this.getOption(position));
                // The text is rebuilt from the remaining options with a comma after every id. For
                // example, removing 4 from "4,7," gives "7,".
                QuizView.this.selectedText = "";
                for (SeasonOption.Option o : QuizView.this.selectedOptions) {
                    QuizView.this.selectedText += o.id + ",";
                }
            }

            // The subclass flips the item's look only after the tallies change. The count callback
            // fires on every click, for both selecting and deselecting.
            QuizView.this.setItemSelected(position, !contains);
            if (QuizView.this.callback != null) {
                QuizView.this.callback.onCountChanged(QuizView.this.selectedCount, QuizView.this.season.state);
            }
        }
    };

    public void setOnChoiceChangeCallback(OnChoiceChangeCallback callback) {
        this.callback = callback;
    }

    protected void adjustGridHeight(GridView gridView, int space, int itemSize, int rows, int dataSize) {
        // Row height is a spacing part plus the item size. The spacing part is the grid's vertical
        // spacing plus space dp, and it is zero when there is no data; if reading the grid's
        // spacing throws, 10dp is used instead.
        int defaultSpacing = DeviceManager.dpToPx(CFContext.getContext(), 10.0F);
        try {
            defaultSpacing = gridView.getVerticalSpacing();
        } catch (Throwable e) {
            // keep the default spacing
        }
        int spacing = 0;
        if (dataSize > 0) {
            spacing = defaultSpacing + DeviceManager.dpToPx(CFContext.getContext(), space);
        }
        int columnHeight = spacing + DeviceManager.dpToPx(CFContext.getContext(), itemSize);
        int extraRowHeight = 0;
        // Rounds the row count up: dataSize 7 with rows 3 gives 2 full rows plus one extra, so
        // three row heights. The final height then adds 10dp.
        if (dataSize % rows != 0) {
            extraRowHeight = columnHeight;
        }
        int totalHeight = columnHeight * (dataSize / rows) + extraRowHeight;
        ViewGroup.LayoutParams lp = gridView.getLayoutParams();
        lp.height = (totalHeight + DeviceManager.dpToPx(CFContext.getContext(), 10.0F));
        gridView.setLayoutParams(lp);
    }

    public static abstract interface OnChoiceChangeCallback {
        public abstract void onSelectionComplete(String selectedText, List<SeasonOption.Option> options);

        public abstract void onCountChanged(int selectedCount, int maxCount);
    }
}
