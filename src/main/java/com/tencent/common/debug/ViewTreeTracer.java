/*
 * Works as an activity lifecycle callback for debugging deep view trees. On an activity's first
 * resume, it attaches a layout listener to the activity's decor view, and removes it on destroy.
 * Once layouts have stopped for one second, the listener collects every root-to-leaf view path and
 * keeps the paths longer than the limit. For those paths it paints each leaf red, pads it, makes
 * it visible, and prints a stack trace that lists the paths. Reports are skipped when the
 * deep-path list equals the previous one.
 */
package com.tencent.common.debug;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.tencent.qt.alg.util.DeviceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用于开发调试时监控各Activity的View树深度是否超过阀值
 */
public class ViewTreeTracer extends BaseActivityLifecycleCallbacks {
    /**
     * Compared as path size > limit, where the path counts the decor view and the leaf: a limit of
     * 10 flags paths of 11 or more views.
     */
    private final int depthLimit;

    /**
     * Holds one checker per activity, keeping the activity referenced until onActivityDestroyed
     * removes it.
     */
    private Map<Activity, ViewTreeObserver.OnGlobalLayoutListener> activityListeners;

    public ViewTreeTracer(int viewDepthLimit) {
        this.depthLimit = viewDepthLimit;
        this.activityListeners = new HashMap<>();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the first resume attaches a checker, so repeated resumes don't stack listeners.
        if (activityListeners.get(activity) == null) {
            ViewDepthChecker checker = new ViewDepthChecker(activity, depthLimit);
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(checker);
            activityListeners.put(activity, checker);
        }
    }

    /**
     * removeOnGlobalLayoutListener exists from API level 16, which this annotation declares.
     */
    @TargetApi(16)
    @Override
    public void onActivityDestroyed(Activity activity) {
        // An activity that never resumed yields null here, and nothing is detached.
        ViewTreeObserver.OnGlobalLayoutListener listener = activityListeners.remove(activity);
        if (listener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    private static class ViewDepthChecker implements ViewTreeObserver.OnGlobalLayoutListener {
        private Activity activity;
        private final int depthLimit;

        /**
         * Static, so it is shared by all checkers. Posting to the main looper keeps the tree walk
         * and view edits on the UI thread.
         */
        private static Handler mainHandler = new Handler(Looper.getMainLooper()); // 主线程的Handler
        /**
         * Null until the first report. It is compared with List.equals, that is, the same View
         * objects in the same order.
         */
        private List<List<View>> lastDeepViews; // 记录上次提示过的过深的View Path列表，目的是避免不必要的重复错误提示

        public ViewDepthChecker(Activity activity, int depthLimit) {
            this.activity = activity;
            this.depthLimit = depthLimit;
        }

        @Override
        public void onGlobalLayout() {
            // Debounces the check: each layout pass resets the timer, so the check runs only after
            // 1000 ms without layouts. This relies on checkRunnable being the same instance on
            // every call.
            mainHandler.removeCallbacks(checkRunnable); // 取消尚未执行的检查，保证布局停止变化1秒后才检查
            mainHandler.postDelayed(checkRunnable, 1000L); // 延迟1秒调用
        }

        private Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips activities that are finishing by the time the delayed check runs.
                if (!activity.isFinishing()) {
                    checkActivity();
                }
            }
        };

        private void checkActivity() {
            View decorView = activity.getWindow().getDecorView();
            Set<List<View>> viewPaths = collectViewPaths(decorView);
            checkPaths(viewPaths);
        }

        private void checkPaths(Collection<List<View>> viewPaths) {
            List<List<View>> deepViews = new ArrayList<>();
            Iterator<List<View>> itor = viewPaths.iterator();
            while (itor.hasNext()) {
                List<View> views = itor.next();
                if (views.size() > depthLimit) {
                    deepViews.add(views);
                }
            }
            if (deepViews.isEmpty()) {
                return;
            }
            // Highlighting changes padding and background, which triggers new layouts and a new
            // check. This comparison stops that check from reporting the same paths again.
            if (deepViews.equals(lastDeepViews)) { // 和上次发出的提示相同，不需要再次提示
                return;
            }
            lastDeepViews = deepViews;

            highlightViews(deepViews);
            logDeepViews(deepViews);
        }

        private void logDeepViews(List<List<View>> deepViews) {
            String chainList = formatViewPaths(deepViews);
            String errorText = activity.getClass().getSimpleName() +
                    String.format("%nDepth Limit(%s):%n", depthLimit) + chainList;
            // The exception is created only to print the message with a stack trace, and it is
            // never thrown.
            TooDeepViewStackException e = new TooDeepViewStackException(errorText);
            e.printStackTrace();
        }

        private void highlightViews(List<List<View>> deepViews) {
            for (List<View> views : deepViews) {
                // The last element of each path is its leaf view.
                View devilView = views.get(views.size() - 1);
                int p = DeviceManager.dpToPx(activity, 5f);
                devilView.setPadding(p, p, p, p);
                devilView.setBackgroundColor(Color.parseColor("#ffcc0000"));
                if (devilView.getVisibility() != View.VISIBLE) {
                    devilView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Prints each path as class names joined by '-' followed by its length, for example
         * "DecorView-LinearLayout-TextView (3)".
         */
        private String formatViewPaths(List<List<View>> deepViews) {
            StringBuilder sb = new StringBuilder();
            for (List<View> views : deepViews) {
                for (View view : views) {
                    sb.append(view.getClass().getSimpleName()).append('-');
                }
                // Removes the trailing '-'. Every path holds at least one view, so there is always
                // one to remove.
                int last = sb.length() - 1;
                sb.deleteCharAt(last);
                sb.append(String.format(" (%s)", views.size())).append('\n');
            }
            return sb.toString();
        }
    }

    /**
     * 收集根View下所有的Leaf View到View的路径
     */
    private static Set<List<View>> collectViewPaths(View rootView) {
        // A group with children prefixes this view to each child's paths, while a leaf or an empty
        // group yields a single-element path. Each path is its own ArrayList, so add(0) changes
        // only that path. Example: a root with one LinearLayout holding two TextViews yields two
        // three-view paths.
        if (rootView instanceof ViewGroup && ((ViewGroup) rootView).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) rootView;
            Set<List<View>> chainListSet = new HashSet<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                Set<List<View>> childChainListSet = collectViewPaths(child);
                for (List<View> viewList : childChainListSet) {
                    viewList.add(0, rootView);
                }
                chainListSet.addAll(childChainListSet);
            }
            return chainListSet;
        } else {
            Set<List<View>> chainListSet = new HashSet<>();
            List<View> viewList = new ArrayList<>();
            viewList.add(rootView);
            chainListSet.add(viewList);
            return chainListSet;
        }
    }

}
