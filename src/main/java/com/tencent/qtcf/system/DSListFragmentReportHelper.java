/*
 * Reports fragment visibility through MtaHelper. Start and end each trace an event named by the
 * fragment's report_page_name argument, or by its simple class name, together with its report_args
 * Properties or an empty set. Both callbacks derive the name from the same arguments, so start and
 * end events pair up as long as those arguments do not change in between.
 */
package com.tencent.qtcf.system;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.tencent.common.mta.MtaHelper;
import com.tencent.dslist.FragmentVisibleChangeListener;

import java.util.Properties;

/**
 * 一个辅助类，用来支持Fragment中进行MTA上报。
 */
public class DSListFragmentReportHelper implements FragmentVisibleChangeListener {

    @Override
    public void onVisibleBegin(@NonNull Fragment fragment) {
        MtaHelper.traceEventStart(getReportPageName(fragment), getReportArgs(fragment));
    }

    @Override
    public void onVisibleEnd(@NonNull Fragment fragment) {
        MtaHelper.traceEventEnd(getReportPageName(fragment), getReportArgs(fragment));
    }

    public static String getReportPageName(Bundle arguments) {
        // A null bundle or a missing key gives null.
        return arguments == null ? null : arguments.getString("report_page_name");
    }

    @NonNull
    private static String getReportPageName(@NonNull Fragment fragment) {
        Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            String pageName = getReportPageName(arguments);
            if (!TextUtils.isEmpty(pageName)) {
                return pageName;
            }
        }
        return fragment.getClass().getSimpleName();
    }

    public static Properties getReportArgs(Bundle arguments) {
        // The stored value must be a Properties object or the cast throws ClassCastException; a
        // null bundle or a missing key gives null.
        return arguments == null ? null : (Properties) arguments.getSerializable("report_args");
    }

    @NonNull
    private static Properties getReportArgs(@NonNull Fragment fragment) {
        Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            Properties args = getReportArgs(arguments);
            if (args != null) {
                return args;
            }
        }

        return new Properties();
    }
}
