/*
 * Returns the preference store named cf_promotion_config_file from the shared preference manager.
 */
package com.tencent.qtcf.promotion;

import com.tencent.qtcf.configuration.BoundPreference;
import com.tencent.qtcf.step.CFContext;

public class PromotionUtils
{
    static BoundPreference getPreference() {
        return CFContext.getPreferenceManager().getPreference("cf_promotion_config_file");
    }
}
