/*
 * Wraps GameAreaExDataLoader for one uuid and passes its loading, timeout and result events on to
 * a LoaderCallback. Each call to loadAreas builds a new loader that reads local data and then
 * remote data. lastAreas lasts across calls and results, so a successful result that repeats the
 * last list delivered is not passed on again.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import com.google.gson.Gson;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏大区加载器
 */
public class GameAreaLoadManager {
    private String uuid;
    /**
     * The last list passed to the callback; it starts empty, so the first non-null result always
     * gets through.
     */
    private List<GameAreaEx> lastAreas = new ArrayList<>();

    public GameAreaLoadManager(String uuid) {
        this.uuid = uuid;
    }


    public void loadAreas(final LoaderCallback callback) {
        GameAreaExDataLoader loader = new GameAreaExDataLoader(CFContext.getContext(), uuid);
        loader.setLoadingListener(new DataLoader.LoadingListener() {
            @Override
            public void onLoadingChanged(boolean loading) {
                if (callback != null) {
                    callback.onLoading(loading);
                }
            }
        });
        loader.setTimeoutListener(new DataLoader.DataTimeoutListner() {
            @Override
            public void onTimeout() {
                if (callback != null) {
                    callback.onTimeout();
                }
            }
        });
        loader.load(DataLoader.LoadType.LOCAL_AND_ROMOTE, new DataLoader.DataListner<List<GameAreaEx>>() {
            @Override
            public void onResult(DataLoader.ResultType resultType, List<GameAreaEx> areaList) {
                // Intermediate results, such as the loader's state between its area-list and batch
                // replies, are ignored.
                if (resultType != DataLoader.ResultType.INTERMEDIATE) {
                    if (areaList != null) {
                        // False only for a failed result with an empty list.
                        boolean hasData = areaList.size() > 0 || resultType == DataLoader.ResultType.LOAD_SUCCESS;
                        // Results other than LOAD_SUCCESS are always passed on; a success is
                        // passed on only when it differs from lastAreas.
                        if (resultType != DataLoader.ResultType.LOAD_SUCCESS || isAreaListChanged(lastAreas, areaList)) {
                            lastAreas = areaList;
                            if (callback != null) {
                                TLog.i("GameAreaLoadManager-" + this.toString(), String.format("result type = %s, lisSize = %s", resultType.toString(), areaList.size()));
                                callback.onResult(hasData, areaList);
                            }
                        }
                    } else if (callback != null && lastAreas.size() == 0){
                        TLog.i("GameAreaLoadManager", "load fail");
                        callback.onResult(false, null);
                    }
                }
            }
        });
    }

    /**
     * Counts as changed when the previous list is null or empty, the sizes differ, or the
     * contents differ. GameAreaEx has no equals, so contents are compared field by field as JSON.
     */
    private boolean isAreaListChanged(List<GameAreaEx> src, List<GameAreaEx> count) {
        return src == null || src.size()  == 0 || count.size() != src.size()
                || !new Gson().toJson(src).equals(new Gson().toJson(count));
    }

    /**
     * 游戏大区加载器Callback
     */
    public interface LoaderCallback {
        /**
         * 超时
         */
        void onTimeout();

        /**
         * 加载状态变化回调
         */
        void onLoading(boolean loading);

        /**
         * 加载结果回调
         *
         * @param hasData  列表非空或加载成功时为true
         * @param areaList 游戏大区数据
         */
        void onResult(boolean hasData, List<GameAreaEx> areaList);
    }
}
