/*
 * The default mapping from a result code to an empty-state hint and action. Codes -5 and 0 get
 * fixed texts, and other codes keep the given message or use a fallback. Every code except 0 gets
 * a retry action that runs retryAction.
 */
package com.tencent.qt.sns.activity.base.pagehelper;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

public class DefaultEmptyDataProvider implements EmptyDataProvider {
    protected final Context context;
    protected final Runnable retryAction;

    public DefaultEmptyDataProvider(Context context, Runnable retryAction){
        this.context = context;
        this.retryAction = retryAction;
    }

    @Override
    public CharSequence getMessage(int code, String message) {
        switch (code){
            case -5:
                message = "您的网络不太给力";
                break;
            case 0:
                message = "暂无数据，敬请期待";
                break;
            default:
                // E.g. code -1 with "" gives the fallback text, and code -1 with a non-empty
                // message returns it unchanged.
                if (TextUtils.isEmpty(message)){
                    message = "内容加载失败";
                }
        }
        return message;
    }

    @Override
    public Pair<CharSequence, Runnable> getAction(int code, String message) {
        Pair<CharSequence, Runnable> action = null;
        switch (code){
            // Code 0 yields null, so no action button is shown.
            case 0:
                break;
            default:
                action = Pair.create((CharSequence) "重试", retryAction);
        }
        return action;
    }
}
