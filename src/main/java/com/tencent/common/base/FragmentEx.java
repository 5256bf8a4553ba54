/*
 * Base class for support fragments that adds lifecycle guards, optional EventBus registration and
 * page analytics tracking. In onCreate the arguments "MTAPageName" and "enableEventBus" set the
 * page name and turn on EventBus registration; onDestroy marks the fragment destroyed and
 * unregisters. Analytics tracking starts only when the fragment is both resumed and user-visible,
 * and it stops on pause or when hidden. The mtaStarted flag keeps start and stop calls paired.
 */
package com.tencent.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.tencent.common.config.AppConfig;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;

import java.lang.reflect.Field;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用扩展的Fragment
 *
 */
public class FragmentEx extends Fragment implements FocusObserver {
    /**
     * Combines the simple class name with the hex hash code, for example "HomeFragment1b3f2c".
     */
    public final String instanceTag = getClass().getSimpleName() + Integer.toHexString(hashCode());
    /**
     * Toggled by activate() and deactivate(); LazyLoadFragment drives it from visibility changes.
     */
    private boolean active = true;
    /**
     * Set before super.onDestroy(), so isActivityGone() answers true from that point on.
     */
    private boolean destroyed;
    private boolean eventBusRegistered;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mtaPageName = args.getString("MTAPageName");
        }

        if(isEventBusEnabled()) {
            registerEventBus();
        }
    }

    protected boolean isEventBusEnabled() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("enableEventBus", false);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
        // Unregisters only if registerEventBus ran. An EventBus failure is logged, so teardown
        // continues.
        if(eventBusRegistered){
            try{
                EventBus.getDefault().unregister(this);
            }catch (Exception e){
                TLog.printStackTrace(e);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        clearChildFragmentManager();
    }


    public void postToMainLooper(Runnable r) {
        // In debug builds, posting after the activity is gone throws at once; otherwise the
        // runnable is silently dropped.
        if (isActivityGone()) {
            if (AppConfig.isDebugMode()) {
                throw new IllegalStateException("Post task to main looper while activity destroyed !" + r);
            }
        } else {
            MainLooper.runOnUiThread(r);
        }
    }

    /**
     * 所在的Activity已经被销毁或正在被销毁
     */
    public boolean isActivityGone() {
        // Checked first because getActivity() can still return the host after onDestroy.
        if (destroyed) {
            return true;
        }
        FragmentActivity context = getActivity();
        if (context == null) {
            return true;
        } else if (context instanceof QTActivity){
            return ((QTActivity) context).isFinishingOrDestroyed();
        } else {
            return context.isFinishing();
        }
    }

    /**
     * 通过反射清空Fragment的mChildFragmentManager
     */
    private void clearChildFragmentManager() {
        try {
            // Reads the support library's private field by name. If the field is absent, the
            // exception is printed and nothing changes.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    // MTA相关
    private String mtaPageName;
    /**
     * Prevents a second start or stop, since each can be triggered from two different callbacks.
     */
    private boolean mtaStarted = false;
    /**
     * With the default NONE no analytics calls are made, but onMtaStart and onMtaStop still run.
     */
    protected MtaMode mtaMode = MtaMode.NONE;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        TLog.info("mtasdk_pi", "setUserVisibleHint, page:" + getPageName() + ", visible:" + isVisibleToUser + ", isresumed:" + isResumed());
        if (isVisibleToUser) {
            // In a ViewPager the hint can turn true before onResume. In that case isResumed() is
            // false, and onResume starts tracking instead.
            if (isResumed()) {
                startMtaTracking();
            }
        } else {
            stopMtaTracking();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TLog.verbose("mtasdk_pi", "onPause, page:" + getPageName() + " getUserVisibleHint:" + getUserVisibleHint() + ", isResumed:" + isResumed());
        stopMtaTracking();

    }

    @Override
    public void onResume() {
        super.onResume();
        TLog.verbose("mtasdk_pi", "onResume, page:" + getPageName() + " getUserVisibleHint:" + getUserVisibleHint() + ", isResumed:" + isResumed());
        if (getUserVisibleHint()) {
            startMtaTracking();
        }
    }

    private void startMtaTracking() {
        if (!mtaStarted) {
            mtaStarted = true;
            if (mtaMode == MtaMode.PI) {
                MtaHelper.trackBeginPage(getActivity(), getPageName());
            } else if (mtaMode == MtaMode.EI_WITH_DURATION) {
                MtaHelper.traceEventStart(getPageName(), getMtaProperties());
            } else if (mtaMode == MtaMode.EI) {
                // EI sends a single event at start; stopMtaTracking has no matching end call for
                // it.
                MtaHelper.traceEvent(getPageName(), getMtaProperties());
            }
            onMtaStart();
        }
    }

    private void stopMtaTracking() {
        if (mtaStarted) {
            mtaStarted = false;
            if (mtaMode == MtaMode.PI) {
                MtaHelper.trackEndPage(getActivity(), getPageName());
            } else if (mtaMode == MtaMode.EI_WITH_DURATION) {
                MtaHelper.traceEventEnd(getPageName(), getMtaProperties());
            }
            onMtaStop();
        }
    }

    public String getPageName() {
        // Uses the simple class name when the argument is missing or empty.
        return TextUtils.isEmpty(mtaPageName) ? getClass().getSimpleName() : mtaPageName;
    }

    public void setMtaMode(MtaMode mtaMode) {
        this.mtaMode = mtaMode;
    }

    protected Properties getMtaProperties() {
        return null;
    }

    protected void onMtaStart() {

    }

    protected void onMtaStop() {

    }

    public enum MtaMode {
        NONE, PI, EI_WITH_DURATION, EI
    }

    private void registerEventBus(){
        if(!eventBusRegistered){
            try{
                EventBus.getDefault().register(this);
            }catch (Exception e){
                TLog.printStackTrace(e);
            }
            // Set even when register throws, so onDestroy still tries to unregister and logs any
            // error.
            eventBusRegistered = true;
        }
    }
}
