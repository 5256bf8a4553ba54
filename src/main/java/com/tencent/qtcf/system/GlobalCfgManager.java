/*
 * Provides the global configuration as a JSON object that is loaded once and shared. getCfg starts
 * a load on its first call and holds it in an AsyncSubject, which delivers the final value on the
 * main thread to every subscriber, including late ones. A load reads the cached file on an I/O
 * thread and first downloads it if the file is absent; afterwards it downloads a fresh copy in the
 * background for the next load. Any failure yields an empty JSON object instead of an error, and
 * updateCfg drops the subject so that a new load begins.
 */
package com.tencent.qtcf.system;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.FileUtils;
import com.tencent.qt.alg.util.ResCloser;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.utils.CDirectoryUtil;
import com.tencent.qt.sns.utils.UrlUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.AsyncSubject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalCfgManager {

    private GlobalCfgManager() {
    }

    /**
     * Signals a download that ended with a failure code or a null result; it carries no message.
     */
    private static class DownloadFailedException extends Exception {

        private static final long serialVersionUID = 9080502648601787208L;
    }


    /**
     * Created lazily, under the class lock, in getInstance.
     */
    private static GlobalCfgManager instance = null;

    private static final String getCfgUrl() {
        return UrlUtil.resolveUrl("/php_cgi/cfmobile_news/php/varcache_getcommconfig.php");
    }

    private static final String getCfgFileName() {
        // Debug and release builds cache to different files, so switching modes never reads the
        // other mode's config.
        return AppConfig.isDebugMode() ? "varcache_getcommconfig_debug.json" : "varcache_getcommconfig.json";
    }

    public static synchronized GlobalCfgManager getInstance() {
        if (instance == null) {
            instance = new GlobalCfgManager();
        }
        return instance;
    }

    /**
     * 供外面显式调用的方法
     */
    public void updateCfg() {

        TLog.info("GlobalCfgManager", "[updateCfg]");
        // Clearing the subject makes getCfg start a new load, while subscribers of the old subject
        // keep its value.
        cfgSubject = null;
        getCfg();
    }

    /**
     * Null before the first getCfg and right after updateCfg; otherwise it holds the load whose
     * last value is replayed to new subscribers.
     */
    private AsyncSubject<JSONObject> cfgSubject;

    public io.reactivex.Observable<JSONObject> getCfg() {
        if (cfgSubject == null) {
            this.cfgSubject = AsyncSubject.create();
            // The load starts right away, because the subject subscribes to it here, before any
            // caller does.
            loadCfg(getCfgUrl(), getCfgFileName())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this.cfgSubject);
        }
        return this.cfgSubject;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private io.reactivex.Observable<JSONObject> loadCfg(final String url, final String fileName) {
        return readLocalFile(fileName)
                .subscribeOn(Schedulers.io())
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(@NonNull Observable<Throwable> throwableObservable) {
                        return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(@NonNull Throwable throwable) {
                                if (throwable instanceof FileNotFoundException) {
                                    return saveCfgFile(url, fileName);
                                } else {
                                    return io.reactivex.Observable.error(throwable);
                                }
                            }
                        });
                    }
                })
                .map(new Function<String, JSONObject>() {
                    @Override
                    public JSONObject apply(@NonNull String s) throws JSONException {
                        // Keeps only the data object. If data is absent, optJSONObject returns
                        // null, which RxJava's map rejects with a NullPointerException, so the
                        // result falls back to an empty object.
                        return new JSONObject(s).optJSONObject("data");
                    }
                })
                .onErrorReturnItem(new JSONObject())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        saveCfgFile(url, fileName).onErrorReturnItem("").subscribe();
                    }
                });
    }

    private static io.reactivex.Observable<String> readLocalFile(@android.support.annotation.NonNull final String fileName) {
        return io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) {
                // Emits the whole file as a single UTF-8 string, or a FileNotFoundException that
                // loadCfg treats as a cue to download.
                final File file = getCfgFile(fileName);
                if (!file.exists()) {
                    emitter.onError(new FileNotFoundException(fileName));
                } else {

                    try {
                        byte[] data = FileUtils.readBytes(file);
                        String gsonString = new String(data, "utf-8");
                        emitter.onNext(gsonString);
                        emitter.onComplete();
                    } catch (IOException e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Reads the cached file synchronously, outside the RxJava chain. Returns true only when
     * data.is_cfw_role_open equals 1; a missing file gives false, and a parse error or a missing
     * data object throws inside the try and also gives false.
     */
    public static boolean isCfwRoleOpen() {
        boolean isCfwRoleOpen = false;
        try {
            File file = getCfgFile(getCfgFileName());
            if (file.exists()) {
                byte[] data = FileUtils.readBytes(file);
                String gsonString = new String(data, "utf-8");
                JSONObject json = new JSONObject(gsonString).optJSONObject("data");

                //　获取CFW角色活动开关
                isCfwRoleOpen = 1 == json.optInt("is_cfw_role_open", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCfwRoleOpen;
    }

    /**
     * Each downloaded string overwrites the cached file, since FileOutputStream truncates it
     * first. Write failures are logged and fail the returned observable.
     */
    private static io.reactivex.Observable<String> saveCfgFile(String url, final String fileName) {
        return downloadText(url).doOnNext(new Consumer<String>() {
            @Override
            public void accept(@NonNull String content) throws Exception {
                BufferedOutputStream bos = null;
                try {
                    bos = new BufferedOutputStream(new FileOutputStream(getCfgFile(fileName)));
                    bos.write(content.getBytes("utf-8"));
                } catch (Exception e) {
                    TLog.printStackTrace(e);
                    throw e;
                } finally {
                    ResCloser.close(bos);
                }
            }
        });
    }

    private static io.reactivex.Observable<String> downloadText(@android.support.annotation.NonNull final String url) {

        // An empty URL fails at once, without creating a downloader.
        if (TextUtils.isEmpty(url))
            return io.reactivex.Observable.error(new IllegalArgumentException());

        return io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<String> emitter) {

                Downloader download = Downloader.Factory.create(url, true);
                TLog.info("GlobalCfgManager", String.format("[downloadText] about to download with url=%s", url));
                download.download(new Downloader.Callback<String>() {
                    @Override
                    public void onStart(String s) {
                    }

                    @Override
                    public void onProgress(String s, float v) {
                    }

                    @Override
                    public void onFinish(String url, Downloader.ResultCode errCode, String result) {
                        TLog.info("GlobalCfgManager", String.format("[downloadText] [onDownloadFinished] url=%s, code=%s, result=%s", url, errCode, result));
                        // Both SUCCESS and FROM_LOCAL count as success, but only with non-null
                        // text; anything else, including a null code, fails with
                        // DownloadFailedException.
                        if (errCode != null
                                && (errCode == Downloader.ResultCode.SUCCESS || errCode == Downloader.ResultCode.FROM_LOCAL)
                                && result != null) {

                            emitter.onNext(result);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new DownloadFailedException());
                        }
                    }
                });
            }
        });

    }

    private static File getCfgFile(String fileName) {
        // All cached config files sit directly under CDirectoryUtil.cacheDir.
        return new File(CDirectoryUtil.cacheDir, fileName);
    }
}
