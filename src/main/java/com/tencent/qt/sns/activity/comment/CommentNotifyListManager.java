/*
 * Loads the signed-in session's comment notification list by reading a cached Result from
 * PoolHelper, then fetching every network page after the cached cursor. It folds the cache and all
 * pages into one Result and writes that back to the cache. getNotifyList shares one load, running
 * or finished, through the pendingResult AsyncSubject, so repeated callers get the same value.
 * refresh drops that load and starts a new one, while clear only drops it. The work starts on the
 * io scheduler, and each stage logs its value through TLog.
 */
package com.tencent.qt.sns.activity.comment;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.PoolHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.AsyncSubject;

import okio.ByteString;

/**
 * 通知列表
 *
 */
public class CommentNotifyListManager {

    private static CommentNotifyListManager instance = null;

    /**
     * Builds the single instance lazily; synchronized keeps two threads from each creating one.
     */
    public synchronized static CommentNotifyListManager getInstance() {
        if (instance == null) {
            instance = new CommentNotifyListManager();
        }
        return instance;
    }

    private CommentNotifyListManager() {

    }

    /**
     * Holds the current load. AsyncSubject emits only its last value, and only after completion,
     * replaying it to later subscribers, so one fetch serves every caller until refresh or clear
     * sets this back to null.
     */
    private AsyncSubject<GetCommentNotifyListProtocol.Result> pendingResult;

    /**
     * The session id is read on every call but starts a fetch only when no load is held; the
     * last(...) default means a load that completes with no item yields an empty Result for the
     * current id.
     */
    public Single<GetCommentNotifyListProtocol.Result> getNotifyList() {
        String uuid = AuthorizeSession.getInstance().getSessionId();
        if (pendingResult == null) {
            pendingResult = AsyncSubject.create();
            // Subscribing the subject here starts the fetch at once, even if the caller never
            // subscribes to the returned Single.
            fetchAndSave(uuid).toObservable().subscribe(pendingResult);
        }
        return pendingResult.last(new GetCommentNotifyListProtocol.Result(uuid));
    }

    public void refresh() {
        // Nulling the held subject makes the getNotifyList call below build a new subject and
        // start a new fetch; callers already holding the old Single keep the old value.
        pendingResult = null;
        getNotifyList().subscribe();
    }

    public void clear() {
        // Only forgets the held load: nothing is fetched until the next getNotifyList call, and
        // the PoolHelper entry stays in place.
        pendingResult = null;
    }

    private static String cacheKey(String uuid) {
        // Example: uuid "abc" gives the key comment_notify_list_cache_for_uuid[abc]; readCache and
        // fetchAndSave both build keys here, so they find each other's entry.
        return String.format("comment_notify_list_cache_for_uuid[%s]", uuid);
    }

    private static Single<GetCommentNotifyListProtocol.Result> fetchAndSave(String uuid) {
        // The merged result is saved before it is logged; subscribeOn covers the whole upstream
        // chain, so the cache read, network paging and save all start on the io scheduler.
        return mergeCacheAndNetwork(uuid)
                //缓存
                .doOnSuccess(new Consumer<GetCommentNotifyListProtocol.Result>() {
                    @Override
                    public void accept(@NonNull GetCommentNotifyListProtocol.Result result) {
                        // Keyed by the merged result's own uuid, taken from the last folded value
                        // (a network page sets it from the server reply), not necessarily by the
                        // uuid passed in.
                        PoolHelper.put(cacheKey(result.uuid), result);
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnSuccess(new Consumer<GetCommentNotifyListProtocol.Result>() {
                    @Override
                    public void accept(@NonNull GetCommentNotifyListProtocol.Result result) {
                        TLog.log("CommentNotifyListManager",  //
                                String.format("[mergeCacheAndNetworkWithSave] result=%s", result));
                    }
                });

    }

    private static Single<GetCommentNotifyListProtocol.Result> mergeCacheAndNetwork(String uuid) {
        // Emits the cached result, then one folded result of all network pages fetched from the
        // cached cursor.
        return readCache(uuid).toObservable()
                //缓存之后，从缓存的游标继续拉取网络分页
                .flatMap(new Function<GetCommentNotifyListProtocol.Result, ObservableSource<GetCommentNotifyListProtocol.Result>>() {
                    @Override
                    public ObservableSource<GetCommentNotifyListProtocol.Result> apply(@NonNull GetCommentNotifyListProtocol.Result cached) {
                        // concatWith keeps the cached value ahead of the network value; the reduce
                        // below relies on this order to put newer items first and take paging
                        // state from the network side.
                        return Observable.just(cached).concatWith(getAllPages(cached.uuid, cached.nextCursor).toObservable());
                    }
                })
                //合并
                .reduce(
                        new GetCommentNotifyListProtocol.Result(uuid), //
                        new BiFunction<GetCommentNotifyListProtocol.Result, GetCommentNotifyListProtocol.Result, GetCommentNotifyListProtocol.Result>() {
                            @Override
                            public GetCommentNotifyListProtocol.Result apply(@NonNull GetCommentNotifyListProtocol.Result left, @NonNull GetCommentNotifyListProtocol.Result right) {
                                //分页，以最新的为准
                                GetCommentNotifyListProtocol.Result result = new GetCommentNotifyListProtocol.Result(right.uuid);
                                // Seeded with an empty Result, the fold runs seed with cache, then
                                // that with network. Example: cached items [c1, c2] and network
                                // items [n1] give [n1, c1, c2], with result, errMsg, hasNext and
                                // nextCursor from the network value.
                                result.result = right.result;
                                result.errMsg = right.errMsg;
                                result.msgBoxContentList.addAll(right.msgBoxContentList);
                                result.msgBoxContentList.addAll(left.msgBoxContentList);
                                result.hasNext = right.hasNext;
                                result.nextCursor = right.nextCursor;
                                return result;
                            }
                        }).doOnSuccess(new Consumer<GetCommentNotifyListProtocol.Result>() {
                    @Override
                    public void accept(@NonNull GetCommentNotifyListProtocol.Result reducedResult) {
                        TLog.log("CommentNotifyListManager",  //
                                String.format("[mergeCacheAndNetwork] reducedResult=%s", reducedResult));
                    }
                });
    }

    private static Single<GetCommentNotifyListProtocol.Result> readCache(String uuid) {
        // Building the key and doing the lookup inside the chain lets subscribeOn move the
        // PoolHelper read onto the io scheduler.
        return Single.just(uuid)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(@NonNull String uuid) {
                        return cacheKey(uuid);
                    }
                })
                .map(new Function<String, GetCommentNotifyListProtocol.Result>() {
                    @Override
                    public GetCommentNotifyListProtocol.Result apply(@NonNull String key) {
                        // A null from the pool makes RxJava 2's map signal a NullPointerException,
                        // and a stored object of another type fails the cast; both end in
                        // onErrorReturnItem below.
                        return (GetCommentNotifyListProtocol.Result) PoolHelper.get(key);
                    }
                })
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(new GetCommentNotifyListProtocol.Result(uuid))
                .doOnSuccess(new Consumer<GetCommentNotifyListProtocol.Result>() {
                    @Override
                    public void accept(@NonNull GetCommentNotifyListProtocol.Result result) {
                        TLog.log("CommentNotifyListManager",  //
                                String.format("[readCache] result=%s", result));
                    }
                });
    }

    private static Single<GetCommentNotifyListProtocol.Result> getAllPages(final String uuid, final ByteString cursor) {
        // Builds the lazy page chain from the given cursor; nothing is sent until the returned
        // Single is subscribed.
        Observable<GetCommentNotifyListProtocol.Result> resultObservable = getPageByPage(new GetCommentNotifyListProtocol.Param(uuid, cursor));
        // When no page arrives, the folded result keeps the cursor it started from.
        GetCommentNotifyListProtocol.Result seed = new GetCommentNotifyListProtocol.Result(uuid);
        seed.nextCursor = cursor;

        // An error on any page ends the stream instead of failing it, so pages already received
        // still fold in; a failure on the first page leaves just the seed.
        return resultObservable.onErrorResumeNext(Observable.<GetCommentNotifyListProtocol.Result>empty())
                .reduce(
                        seed, //
                        new BiFunction<GetCommentNotifyListProtocol.Result, GetCommentNotifyListProtocol.Result, GetCommentNotifyListProtocol.Result>() {
                            @Override
                            public GetCommentNotifyListProtocol.Result apply(@NonNull GetCommentNotifyListProtocol.Result left, @NonNull GetCommentNotifyListProtocol.Result right) {
                                //分页，以最新的为准
                                GetCommentNotifyListProtocol.Result result = new GetCommentNotifyListProtocol.Result(right.uuid);
                                // Each step puts the newer page's items before the older ones and
                                // takes its status and cursor. Example: pages A, B, C fold into [C
                                // items, B items, A items] with C's hasNext and nextCursor.
                                result.result = right.result;
                                result.errMsg = right.errMsg;
                                result.msgBoxContentList.addAll(right.msgBoxContentList);
                                result.msgBoxContentList.addAll(left.msgBoxContentList);
                                result.hasNext = right.hasNext;
                                result.nextCursor = right.nextCursor;
                                return result;
                            }
                        }).doOnSuccess(new Consumer<GetCommentNotifyListProtocol.Result>() {
                    @Override
                    public void accept(@NonNull GetCommentNotifyListProtocol.Result reducedResult) {
                        TLog.log("CommentNotifyListManager",  //
                                String.format("[getAllPages] reducedResult=%s", reducedResult));
                    }
                });
    }

    private static Observable<GetCommentNotifyListProtocol.Result> getPageByPage(final GetCommentNotifyListProtocol.Param param) {
        // Requests one page and, while a page reports hasNext, recursively requests the next one
        // with that page's nextCursor, emitting pages in request order.
        return Observable.just(param)
                //发起请求
                .flatMap(new Function<GetCommentNotifyListProtocol.Param, ObservableSource<GetCommentNotifyListProtocol.Result>>() {
                    @Override
                    public ObservableSource<GetCommentNotifyListProtocol.Result> apply(@NonNull GetCommentNotifyListProtocol.Param param) {
                        // A new protocol object is built for each page, with Strategy.Network as
                        // the fetch strategy.
                        return new GetCommentNotifyListProtocol().observe(param, AbsProtocolForComment.Strategy.Network);
                    }
                })
                //打印log
                .doOnNext(new Consumer<GetCommentNotifyListProtocol.Result>() {
                    @Override
                    public void accept(@NonNull GetCommentNotifyListProtocol.Result result) {
                        TLog.log("CommentNotifyListManager",  //
                                String.format("[getPageByPage] result=%s", result));
                    }
                })
                //还有下一页？
                .flatMap(new Function<GetCommentNotifyListProtocol.Result, ObservableSource<GetCommentNotifyListProtocol.Result>>() {
                    @Override
                    public ObservableSource<GetCommentNotifyListProtocol.Result> apply(@NonNull GetCommentNotifyListProtocol.Result result) {
                        // concatWith emits the current page before subscribing to the next
                        // request, so each next page is fetched only after this one arrives; a
                        // page with hasNext false ends the recursion.
                        return Observable.just(result).concatWith(result.hasNext ? getPageByPage(new GetCommentNotifyListProtocol.Param(result.uuid, result.nextCursor)) : Observable.<GetCommentNotifyListProtocol.Result>empty());
                    }
                });
    }

}
