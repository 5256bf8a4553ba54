/*
 * Holds one foresight entry's display fields and derives two values from them on demand: a
 * begin-date label and the detail HTML. Callers fill the public string fields and keep them
 * non-null. getActBeginDate parses act_begin_date once and caches the label. getDetailContent
 * returns an Observable that emits the cached detail if there is one. Otherwise it downloads the
 * JSON at url with data_format=json, stores its data.content and emits that. Both caches start
 * null and, once set, are reused by later calls on the same instance.
 */
package com.tencent.qt.sns.activity.info.act.foresight;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.httpprotocol.UserExclude;
import com.tencent.common.model.NonProguard;
import com.tencent.common.util.TimeUtil;
import com.tencent.dsutils.misc.UriUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;

public class ForesightItemData implements NonProguard {
    private static final String URL_PARAM_DATA_FORMAT = "data_format";
    private static final String DATA_FORMAT_JSON = "json";

    /**
     * Cached label built from act_begin_date. Null means it is not yet computed, and an empty
     * string means there was no valid date.
     */
    @UserExclude
    private String actBeginDate; // 活动开启日期
    /**
     * Detail text taken from the downloaded JSON. It stays null until a download succeeds, after
     * which getDetailContent emits it without a network call.
     */
    @UserExclude
    private String detailContent; // 详情内容

    /**
     * subscript is used by ForesightSectionViewAdapter as the prefix of the section title.
     */
    @NonNull
    public String subscript = ""; // 下标
    @NonNull
    public String title = "";
    @NonNull
    public String summary = "";
    @NonNull
    public String image_url = "";
    /**
     * Expected in yyyy-MM-dd HH:mm:ss form. Changing it after getActBeginDate has run does not
     * update the cached label.
     */
    @NonNull
    public String act_begin_date = "";
    /**
     * Page address of the entry; getDetailContent requests it with data_format=json added.
     */
    @NonNull
    public String url = "";

    @NonNull
    public String getActBeginDate() {
        if (actBeginDate == null) {
            actBeginDate = buildActBeginDate(parseTime(act_begin_date));
        }
        return actBeginDate;
    }

    @NonNull
    private static String buildActBeginDate(long beginTime) {
        String str = "";
        if (beginTime > 0) {
            try {
                Calendar target = new GregorianCalendar();
                target.setTimeInMillis(beginTime);

                Calendar now = Calendar.getInstance();
                // The year is shown only when it differs from the device's current year, so the
                // label depends on the moment it is first built.
                boolean isSameYear = (target.get(Calendar.YEAR) == now.get(Calendar.YEAR));

                if (isSameYear) {
                    // Calendar.MONTH counts from 0, hence the +1. A current-year timestamp with
                    // month index 2 and day 5 formats as 03月05日; in another year the four-digit
                    // year and 年 are put in front.
                    str = String.format(Locale.CHINA, "%02d月%02d日", target.get(Calendar.MONTH) + 1, target.get(Calendar.DAY_OF_MONTH));
                } else {
                    str = String.format(Locale.CHINA, "%d年%02d月%02d日", target.get(Calendar.YEAR), target.get(Calendar.MONTH) + 1, target.get(Calendar.DAY_OF_MONTH));
                }
            } catch (Exception e) {
                e.printStackTrace();
                str = "";
            }
        }
        return str;
    }

    /**
     * Returns epoch milliseconds for a yyyy-MM-dd HH:mm:ss string. It returns 0 for an empty
     * value, for the all-zero placeholder, or when parsing throws, so callers treat 0 as no date.
     */
    private static long parseTime(String actBeginDateStr) {
        try {
            if (!TextUtils.isEmpty(actBeginDateStr) && !"0000-00-00 00:00:00".equals(actBeginDateStr)) {
                return TimeUtil.parseTime(actBeginDateStr, "yyyy-MM-dd HH:mm:ss");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Each subscription checks the cache on the io scheduler. If detailContent is null it raises
     * DetailContentNotReadyException, which the retry handler turns into a download. When that
     * download emits, retryWhen resubscribes, finds the cache set, and emits it followed by
     * completion. Any other error, such as a failed download or malformed JSON, ends the stream
     * with that error instead of retrying.
     */
    public Observable<String> getDetailContent() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<String> emitter) throws Exception {
                if (detailContent == null) {
                    emitter.onError(new DetailContentNotReadyException());
                } else {
                    emitter.onNext(detailContent);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(@io.reactivex.annotations.NonNull Observable<Throwable> throwableObservable) throws Exception {
                // 详情未就绪时先下载，下载成功后重新订阅
                return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        // Only the not-ready case triggers a download. Valid JSON without a data
                        // object gives an empty string, which is cached and emitted, so no second
                        // download follows.
                        if (throwable instanceof DetailContentNotReadyException) {
                            return downloadText(getDetailUrl(url)).map(new Function<String, String>() {
                                @Override
                                public String apply(@io.reactivex.annotations.NonNull String jsonStr) throws Exception {
                                    String content = "";
                                    try {
                                        JSONObject root = new JSONObject(jsonStr);
                                        JSONObject data = root.optJSONObject("data");
                                        if (data != null) {
                                            content = data.optString("content", "");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // The parse error is rethrown after logging. It reaches
                                        // the retry handler as an error and ends the stream rather
                                        // than caching an empty string.
                                        throw e;
                                    }
                                    return content;
                                }
                            }).doOnNext(new Consumer<String>() {
                                @Override
                                public void accept(@io.reactivex.annotations.NonNull String content) throws Exception {
                                    // Storing the content here is what lets the resubscription
                                    // triggered by this emission succeed. Two subscribers that
                                    // both find the cache empty will each start their own
                                    // download.
                                    detailContent = content;
                                }
                            });
                        } else {
                            return Observable.error(throwable);
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds data_format=json unless the query already has a data_format key, and keeps existing
     * parameters. For example, a query of id=7 becomes id=7&data_format=json. An empty url comes
     * back unchanged, and downloadText then rejects it.
     */
    private static String getDetailUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                Uri.Builder builder = uri.buildUpon();
                if (builder != null) {
                    if (!UriUtils.parseQuery(uri.getEncodedQuery()).containsKey(URL_PARAM_DATA_FORMAT)) {
                        builder.appendQueryParameter(URL_PARAM_DATA_FORMAT, DATA_FORMAT_JSON);
                    }
                    url = builder.build().toString();
                }
            }
        }
        return url;
    }

    /**
     * Wraps one Downloader request as an Observable that emits the text once and completes, or
     * fails with DownloadFailedException. An empty url fails at once with
     * IllegalArgumentException, and no downloader is created.
     */
    private static Observable<String> downloadText(@NonNull String url) {
        if (TextUtils.isEmpty(url)) {
            return Observable.error(new IllegalArgumentException());
        }

        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<String> emitter) throws Exception {
                Downloader downloader = Downloader.Factory.create(url, true);
                downloader.download(new Downloader.Callback<String>() {
                    @Override
                    public void onStart(String key) {
                    }

                    @Override
                    public void onProgress(String key, float progress) {
                    }

                    @Override
                    public void onFinish(String key, Downloader.ResultCode errCode, String data) {
                        // Both a fresh download and a locally served result count as success, but
                        // only when the data is non-null.
                        if (errCode != null && (errCode.equals(Downloader.ResultCode.SUCCESS) || errCode.equals(Downloader.ResultCode.FROM_LOCAL)) &&
                                data != null) {
                            emitter.onNext(data);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new DownloadFailedException());
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks a failed download; getDetailContent passes it on instead of retrying.
     */
    private static class DownloadFailedException extends Exception {
        private static final long serialVersionUID = 1399604270462928623L;
    }

    /**
     * Signals an empty cache. It never reaches subscribers, because the retry handler turns it
     * into a download.
     */
    private static class DetailContentNotReadyException extends Exception {
        private static final long serialVersionUID = 410652145511055044L;
    }
}
