/*
 * Binds each area item to a list row, putting its name in the text view and showing or hiding the
 * right arrow.
 */
package com.tencent.qt.sns.activity.editinfo;

import android.view.View;

import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.utils.AreaHelper;

public class AreaAdapter extends ListAdapter<AreaViewHolder, AreaHelper.AreaItem> {

    @Override
    public void bindView(AreaViewHolder viewHolder,
                            AreaHelper.AreaItem area, int pos) {
        if(viewHolder != null){
            viewHolder.content.setText(area.name);

            // Type 1, or type 2 with a code other than 86, hides the arrow. Type 2 with code 86
            // shows it, and so does every other type.
            if( area.type == 1 || (area.type==2 && !area.code.equals("86"))){
                viewHolder.arrowRight.setVisibility(View.GONE);
            } else {
                viewHolder.arrowRight.setVisibility(View.VISIBLE);
            }
        }
    }
}
