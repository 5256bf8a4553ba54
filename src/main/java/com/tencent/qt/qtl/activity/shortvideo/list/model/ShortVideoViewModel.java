/*
 * Gives subclasses one shared LiveData stream for video-list results, which the subclass fills
 * from requestVideos.
 */
package com.tencent.qt.qtl.activity.shortvideo.list.model;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.tencent.qt.qtl.activity.shortvideo.list.bean.ShortVideoListResult;

public abstract class ShortVideoViewModel extends ViewModel {
    protected MutableLiveData<ShortVideoListResult> liveData;

    /**
     * Creates the LiveData on the first call only, so every later call returns the same instance.
     * The request is started before returning, so a subclass that posts results asynchronously
     * delivers them to observers of that same stream.
     */
    public LiveData<ShortVideoListResult> loadVideos(String topicId, String next) {
        if (liveData == null) {
            liveData = new MutableLiveData<>();
        }
        requestVideos(topicId,next);
        return liveData;
    }

    /**
     * Subclasses fetch the page for the topic and next value, then post the result into liveData.
     */
    protected  abstract void requestVideos(String topicId, String next);
}
