/*
 * Default ViewChipInflater.Factory, holding a fixed array of the ViewChip and GroupViewChip
 * classes.
 */
package com.tencent.chip.inflater;

import com.tencent.chip.GroupViewChip;
import com.tencent.chip.ViewChip;

public class DefaultViewChipFactory implements ViewChipInflater.Factory {

    private static final Class[] viewChipClasses = {ViewChip.class, GroupViewChip.class};
}
