/*
 * An image news fragment with a settable index, so CFTabHelper can stamp its pager position and
 * check it against the refresh flags.
 */
package com.tencent.qt.sns.activity.info.ex;

import com.tencent.qt.sns.activity.info.ImageNewsFragment;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabIndex;

public class ImageNewsFragmentTab extends ImageNewsFragment implements TabIndex {
    int index = 0;

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }
}
