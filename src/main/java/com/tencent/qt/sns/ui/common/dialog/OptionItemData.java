/*
 * Wraps one option with the selection flag that the option list adapter toggles; the name is read
 * from the option once, at construction, so later changes to getOptionName are not shown.
 */
package com.tencent.qt.sns.ui.common.dialog;

import android.support.annotation.NonNull;

public class OptionItemData {

    @NonNull private final String name;
    @NonNull private final Option option;
    /**
     * False until the adapter's selectItem sets it; after that, at most one item in the list is
     * true.
     */
    private boolean selected;

    public OptionItemData(@NonNull Option option) {
        this.name = option.getOptionName();
        this.option = option;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public Option getOption() {
        return option;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public interface Option {
        /**
         * @return 选项的文本
         */
        @NonNull
        String getOptionName();
    }
}
