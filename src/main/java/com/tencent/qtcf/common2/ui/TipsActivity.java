package com.tencent.qtcf.common2.ui;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qtcf.common2.ALog;

/**
 * Tips page whose layout and title are read from the activity's meta-data.
 */
public abstract class TipsActivity extends TitleBarActivity
{
    private static final ALog.ALogger LOG = new ALog.ALogger("TipsActivity");

    private int layoutId;
    private String title;

    /**
     * readTipsMetaData must run before returning, because layoutId holds 0 until it is filled from
     * meta-data or the defaults.
     */
    @Override
    protected int getLayoutResId()
    {
        readTipsMetaData();
        return this.layoutId;
    }

    @Override
    protected void initData()
    {
        super.initData();
        setTitle(this.title);
    }

    // reads "tips_layout" and "tips_title" from meta-data, falling back to the defaults
    private void readTipsMetaData()
    {
        try
        {
            ActivityInfo info = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            if (info.metaData == null)
            {
                LOG.error("null meta");
                useDefaultTips();
            }
            else
            {
                // The network tips layout is used only when the tips_layout key is absent from the
                // meta-data.
                layoutId = info.metaData.getInt("tips_layout", R.layout.activity_network_tips);
                title = info.metaData.getString("tips_title");
                // A missing or empty tips_title gets the same fixed default title that
                // useDefaultTips sets.
                if (TextUtils.isEmpty(title)) title = "提示";
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // An unresolvable component still gets both defaults, so neither field is left unset.
            useDefaultTips();
            LOG.error("ignore uninstall when retrieve package info: " + e);
        }
    }

    private void useDefaultTips()
    {
        title = "提示";
        layoutId = R.layout.activity_network_tips;
    }

    public static class NetworkTipsActivity extends TipsActivity
    {
        // just a default implements.
    }

}
