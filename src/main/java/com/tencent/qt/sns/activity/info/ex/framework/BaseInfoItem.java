/*
 * Abstract base for a feed entry built from a params map plus layout metadata, which subclasses
 * turn into list rows and carousel pages through bindView and bindSecondaryView. An item is
 * created empty and filled by initialize, and the adapters set its context before binding.
 * Parceling writes params as JSON text, then the metadata, the view type and the type; the CREATOR
 * rebuilds an item by instantiating the class from metaData.getItemClass and calling initialize.
 * Events go back through a weakly held notifier, so that listener stays reachable only while
 * something else holds it.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseInfoItem implements Parcelable {

    public interface InfoItemNotifyer{
        public void onNotify(String type, Map<String, Object> result, BaseInfoItem target);
    }

    protected String type = null;
    protected Context context;
    protected Map<String, Object> params;
    protected InfoItemMetaData metaData;
    private WeakReference<InfoItemNotifyer> notifierRef;
    protected int viewType;


    /**
     * Must run before any layout or parcel call, since getLayoutId and getMetaCategory dereference
     * metaData and writeToParcel serialises params.
     */
    public void initialize(Map<String, Object> params, InfoItemMetaData metaData, int viewType, String type){
        this.params = params;
        this.metaData = metaData;
        this.viewType = viewType;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // Calls the abstract getTitle and getReportUrl, so subclasses must be able to answer them
        // whenever toString is used.
        return String.format("%s{type=%s, reportTitle=%s, reportUrl=%s}", getClass().getSimpleName(), getType(), getTitle(), getReportUrl());
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public int getViewType() {
        return viewType;
    }

    abstract public void bindView(ViewHolder holder, int position, int count, boolean recycled);

    abstract public String getTitle();

    abstract public String getDescription();

    abstract public String getReportUrl();

    abstract public String getLabel();

    abstract public void onClick(Context loginContext);

    abstract public void bindSecondaryView(ViewHolder holder, int position, int count, boolean recycled);

    /**
     * 需要使用到layout时调用
     */
    public int getLayoutId() {
        return metaData.getLayoutResId();
    }

    /**
     * 轮播项使用的布局
     */
    public int getMetaCategory() {
        // BaseSlideAdapter passes this id to ViewHolder.obtainDefault for each carousel page.
        return metaData.getSlideLayoutResId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly: JSON string, metadata, view type int,
        // type string; a failure is only printed.
        try {
            dest.writeValue(((JSONObject) JsonHelper.toJson(params)).toString());
            dest.writeValue(metaData);
            dest.writeInt(viewType);
            dest.writeValue(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static final Parcelable.Creator<BaseInfoItem> CREATOR
            = new Parcelable.Creator<BaseInfoItem>() {
        public BaseInfoItem createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public BaseInfoItem[] newArray(int size) {
            return new BaseInfoItem[size];
        }
    };

    private static BaseInfoItem readFromParcel(Parcel in) {
        try {
            // Reads in the same order as writeToParcel, turning the JSON string back into a map.
            Map<String, Object> params = JsonHelper.toMap(new JSONObject((String)in.readValue(String.class.getClassLoader())));
            InfoItemMetaData metaData = (InfoItemMetaData) in.readValue(InfoItemMetaData.class.getClassLoader());
            int viewType = in.readInt();
            String type = (String)in.readValue(String.class.getClassLoader());
            // Without both params and metadata, or on any exception, the result is null.
            if (params != null && metaData != null) {
                Class<?> baseClass = metaData.getItemClass();
                // Class.newInstance needs an accessible no-argument constructor on the subclass
                // returned by getItemClass.
                BaseInfoItem item = (BaseInfoItem) ((Class)baseClass).newInstance();
                item.initialize(params, metaData, viewType, type);
                return item;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getIntent() {
        // The "intent" entry of params, used by openIntent as a URI string.
        return JsonUtil.getString(params, "intent");
    }

    public final boolean openIntent(Context ctx) {
        boolean success = false;
        try {
            if (!TextUtils.isEmpty(getIntent())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getIntent()));
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(ctx instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // Starts the activity only when some installed component can handle the URI;
                // otherwise success stays false.
                if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                    ctx.startActivity(intent);
                    success = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public void onViewAttached(Context ctx, int position) {

    }

    public void performClick(Context ctx) {
        onClick(ctx);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setNotifier(InfoItemNotifyer notifier) {
        // Replaces the reference only when the notifier differs, so setting the same one again
        // allocates no new WeakReference.
        if (notifierRef == null || notifierRef.get() != notifier) {
            notifierRef = new WeakReference<InfoItemNotifyer>(notifier);
        }
    }

    protected void dispatchNotify(String type, Map<String, Object> result) {
        // Null or empty types are dropped, and nothing happens if no notifier was set or it has
        // been collected.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (notifierRef != null) {
            InfoItemNotifyer itemNotifyer = notifierRef.get();
            if (itemNotifyer != null) {
                itemNotifyer.onNotify(type, result, this);
            }
        }
    }

}
