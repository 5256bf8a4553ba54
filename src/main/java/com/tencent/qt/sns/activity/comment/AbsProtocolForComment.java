/*
 * Runs comment-feature protocol requests through RxJava, turning a Param into a Result with
 * optional caching. A subclass supplies packRequest, parseResult and sendBytes, and carries a
 * Command annotation whose category and level become the command and subcommand. The observe
 * method picks a Strategy and builds a pipeline: it packs the request on the io scheduler, sends
 * the bytes, waits for a MessageHandler reply or timeout, parses the reply and, for saving
 * strategies, calls saveToCache; queryCache feeds the cache side. The request and requestWithCache
 * methods run that pipeline and deliver the outcome to a ProtocolCallback on the main thread, with
 * every failure reduced to a ProtoException code and message.
 */
package com.tencent.qt.sns.activity.comment;

import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.tencent.common.annotations.protocol.Command;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.Request;
import com.tencent.tgp.network.SafeCallbackHelper;
import com.tencent.wegame.common.protocol.ProtocolCallback;
import com.tencent.wegame.common.protocol.ProtocolResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于评论功能的协议基类
 */
public abstract class AbsProtocolForComment<Param, Result extends ProtocolResult> {

    /**
     * Defaults to the concrete subclass's simple name, so each protocol logs under its own tag.
     */
    protected String tag;
    protected boolean enabled = true;

    public AbsProtocolForComment() {
        tag = getClass().getSimpleName();
    }

    protected String getTag() {
        return String.format("%s", tag);
    }

    private static String formatCommandId(int command, int subcommand) {
        // Prints each id in decimal and hex, e.g. command 16 and subcommand 255 give
        // "16(0x10)|255(0xFF)".
        return String.format("%s(0x%X)|%s(0x%X)", command, command, subcommand, subcommand);
    }

    protected void logInfo(String log) {
        TLog.i(getTag(), String.format("[%s] %s", formatCommandId(getCommand(), getSubCommand()), log));
    }

    protected void logDebug(String log) {
        TLog.d(getTag(), String.format("[%s] %s", formatCommandId(getCommand(), getSubCommand()), log));
    }

    /**
     * 获取当前协议命令值
     */
    public int getCommand() {
        // The annotation is read by reflection on the runtime class on every call; if a subclass
        // lacks @Command, getAnnotation returns null and this line throws NullPointerException.
        Command cmd = getClass().getAnnotation(Command.class);
        int winnerId = cmd.category();
        return winnerId;
    }

    /**
     * 获取当前子命令值
     */
    public int getSubCommand() {
        Command command = getClass().getAnnotation(Command.class);
        int winnerId = command.level();
        return winnerId;
    }

    /**
     * Uses CacheThenNetwork, so the callback can get onSuccess twice: once with cached data, then
     * with the network result.
     */
    public boolean request(Param param, ProtocolCallback<Result> callback) {
        return requestWithCache(param, callback, true);
    }

    /**
     * Returns true in every case; the Disposable from subscribe is not handed back, so the
     * callback is instead skipped once its enclosing UI component is destroyed.
     */
    public boolean requestWithCache(Param param, ProtocolCallback<Result> callback, boolean queryCache) {
        // With queryCache false the cache is never read, but the network reply is still passed to
        // saveToCache.
        Observable<Result> observable = observe(param, queryCache ? Strategy.CacheThenNetwork : Strategy.NetworkWithSave);
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) {
                        handleResult(result);
                    }

                    private void handleResult(@NonNull Result result) {
                        // The callback may be null; the destroyed check keeps results from
                        // reaching a torn-down screen.
                        if (callback != null && !SafeCallbackHelper.isEnclosingUIComponentDestroyed(callback)) {
                            callback.onSuccess(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(@NonNull Throwable throwable) {
                        if (callback != null && !SafeCallbackHelper.isEnclosingUIComponentDestroyed(callback)) {
                            // A throwable that is not a ProtoException is reported as
                            // ERROR_CODE__UNKNOWN with the unknown message.
                            callback.onFail(getErrorCode(throwable), getErrorMessage(throwable));
                        }
                    }
                });
        return true;
    }

    /**
     * 协议查询缓存数据时回调，用于查询缓存内容
     *
     * @param param 命令参数
     * @return 缓存内容，即返回结果body部分
     */
    protected Result queryCache(Param param) {
        // Returning null counts as a cache miss: observeCache then errors, so cache-first
        // strategies fall through to the network and the Cache strategy fails with -1.
        return null;
    }

    /**
     * 协议收到网络数据时回调，用于协议的缓存
     *
     * @param param   命令参数
     * @param message 命令执行结果的信息包，包含返回的body、result等相关信息
     */
    protected void saveToCache(Param param, @Nullable Message message) {
    }

    /**
     * 协议请求枚举
     */
    public enum Strategy {
        /**
         * Implemented as the first item of CacheThenNetwork, so the network is only contacted when
         * the cache misses.
         */
        CachePriority,           // 只请求缓存数据，如果请求不到再请求网络

        CacheThenNetwork,        // 先请求缓存，返回缓存数据，然后请求网络

        Cache,                   // 只请求缓存数据
        Network,                 // 只请求网络数据
        NetworkWithSave,         // 只请求网络，并且将网络返回数据进行缓存
    }

    /**
     * 以响应式的方式获取
     */
    public Observable<Result> observe(Param param, @NonNull Strategy strategy) {
        Observable<Result> result = null;

        // A null strategy makes this enum switch throw NullPointerException; each of the five
        // constants has a case, so result is non-null for any non-null strategy.
        switch (strategy) {
            case CachePriority:
                result = observeCachePriority(param);
                break;
            case CacheThenNetwork:
                result = observeCacheThenNetwork(param);
                break;
            case Cache:
                result = observeCache(param);
                break;
            case Network:
                result = observeNetwork(param);
                break;
            case NetworkWithSave:
                result = observeNetworkWithSave(param);
                break;
        }

        if (result != null) {
            // 当协议返回数据时，就算成功，不处理后续的ErrorEvent
            result = tolerateErrorAfterData(result);
            // Attached after the error tolerance, so the log shows the events subscribers actually
            // receive.
            result = result.doOnEach(createLogObserver());
        }
        return result;
    }

    // 只请求缓存数据，如果请求不到再请求网络
    private Observable<Result> observeCachePriority(Param param) {
        // concat subscribes to the network only after the cache part completes, so on a hit
        // take(1) ends the stream before any request is sent; on a miss the cache part is empty
        // and the first network item is taken.
        return observeCacheThenNetwork(param)
                .take(1L);
    }

    // 先请求缓存，返回缓存数据，然后请求网络
    private Observable<Result> observeCacheThenNetwork(final Param param) {
        // onErrorResumeNext turns a cache miss into an empty completion, so concat goes on to the
        // network instead of failing.
        return Observable.concat(
                observeCache(param).onErrorResumeNext(Observable.<Result>empty()),
                observeNetworkWithSave(param)
        );
    }

    private Observable<Result> observeCache(final Param param) {
        return Observable.create(new ObservableOnSubscribe<Result>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Result> e) {
                // Runs on an io thread because of subscribeOn below, so queryCache may do disk
                // work.
                Result result = queryCache(param);
                if (result == null) {
                    e.onError(new ProtoException(ERROR_CODE__UNKNOWN, ProtocolResult.ERROR_MSG__UNKNOWN));
                } else {
                    e.onNext(result);
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    private Observable<Result> observeNetwork(final Param param) {
        // Keeps only the parsed Result and never calls saveToCache.
        return observeProtocol(param).map(new Function<Pair<Result, Message>, Result>() {
            @Override
            public Result apply(@NonNull Pair<Result, Message> pair) {
                return extractResult(pair);
            }

            private Result extractResult(@NonNull Pair<Result, Message> pair) {
                return pair.first;
            }
        });
    }

    private Observable<Result> observeNetworkWithSave(final Param param) {
        Observable<Pair<Result, Message>> result = observeProtocol(param);
        // doOnNext sits after parseMessage, which throws on a non-zero result code, so only
        // successful replies reach saveToCache.
        return result.doOnNext(new Consumer<Pair<Result, Message>>() {
            @Override
            public void accept(@NonNull Pair<Result, Message> pair) {
                saveResult(pair);
            }

            private void saveResult(@NonNull Pair<Result, Message> pair) {
                saveToCache(param, pair.second);
            }
        }).map(new Function<Pair<Result, Message>, Result>() {
            @Override
            public Result apply(@NonNull Pair<Result, Message> pair) {
                return extractResult(pair);
            }

            private Result extractResult(@NonNull Pair<Result, Message> pair) {
                return pair.first;
            }
        });
    }

    /**
     * Must return false when the bytes cannot be sent, which becomes a NO_NETWORK error; otherwise
     * the handler is expected to get a reply or a timeout.
     */
    protected abstract boolean sendBytes(int command, int subCommand, byte[] body, MessageHandler handler);

    private Observable<Pair<Result, Message>> observeProtocol(final Param param) {
        return Observable.fromCallable(new Callable<byte[]>() {
            @Override
            public byte[] call() throws ProtoException {
                return packRequestSafely();
            }

            private byte[] packRequestSafely() throws ProtoException {
                byte[] result = null;
                // Any exception from packRequest is printed and treated like a null body, so both
                // end as ERROR_CODE__PROTO_PACK (-7).
                try {
                    result = packRequest(param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    throw new ProtoException(ERROR_CODE__PROTO_PACK, ProtocolResult.ERROR_MSG__PROTO_PACK);
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<byte[], ObservableSource<Message>>() {
            @Override
            public ObservableSource<Message> apply(@NonNull byte[] packedRequest) {
                return sendPacked(packedRequest);
            }

            private ObservableSource<Message> sendPacked(@NonNull byte[] packedRequest) {
                return sendRequest(AbsProtocolForComment.this, packedRequest);
            }
        }).observeOn(Schedulers.io()).map(new Function<Message, Pair<Result, Message>>() {
            @Override
            public Pair<Result, Message> apply(@NonNull Message message) throws ProtoException {
                return parseMessage(message);
            }

            private Pair<Result, Message> parseMessage(@NonNull Message message) throws ProtoException {
                ProtocolResult result = null;
                try {
                    // A parse exception is printed and treated like a null result, which becomes
                    // ERROR_CODE__SERVERFAIL (-4).
                    result = parseResult(param, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    throw new ProtoException(ERROR_CODE__SERVERFAIL, ProtocolResult.ERROR_MSG__SERVERFAIL);
                } else {
                    // A non-zero server code is passed through as is, e.g. result 5 with its
                    // errMsg reaches the callback as onFail(5, errMsg).
                    if (result.result != ERROR_CODE__SUCCESS)
                        throw new ProtoException(result.result, result.errMsg);
                    return Pair.create((Result) result, message);
                }
            }
        });

    }

    public static final int ERROR_CODE__UNKNOWN = -1; // 未知错误码
    public static final int ERROR_CODE__TIMEOUT = -2; // 超时
    public static final int ERROR_CODE__SERVERFAIL = -4; // 服务器错误
    public static final int ERROR_CODE__NO_NETWORK = -5; // 无网络
    public static final int ERROR_CODE__PROTO_PACK = -7; // 协议打包失败

    /**
     * Used by sendRequest: -1024 for an oversized reply and -1024 * 2 = -2048 for an empty
     * payload.
     */
    public static final int ERROR_CODE__DEFINED_BASE = -1024; // 失败的业务自定义的错误码起始值
    public static final int ERROR_CODE__SUCCESS = 0; // 成功的错误码

    public static int getErrorCode(@NonNull Throwable e) {
        int errorCode = ERROR_CODE__UNKNOWN;
        if (e instanceof ProtoException) {
            errorCode = ((ProtoException) e).errorCode;
        }
        return errorCode;
    }

    public static String getErrorMessage(@NonNull Throwable e) {
        String errorMessage = ProtocolResult.ERROR_MSG__UNKNOWN;
        if (e instanceof ProtoException) {
            errorMessage = ((ProtoException) e).errorMsg;
        }
        return errorMessage;
    }

    /**
     * Each path ends the emitter with one terminal event: the reply, a payload error, a timeout or
     * a send failure.
     */
    private static Observable<Message> sendRequest(final AbsProtocolForComment protocol, final byte[] packedRequest) {
        return Observable.create(new ObservableOnSubscribe<Message>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Message> e) {
                boolean sendSuccess = protocol.sendBytes(protocol.getCommand(), protocol.getSubCommand(), packedRequest, new MessageHandler() {
                    @Override
                    public boolean match(int protoCommand, int protoSubCommand, int packageSeq) {
                        return false;
                    }

                    @Override
                    public void onMessage(Request request, Message message) {
                        // A reply without payload is always an error, with code -1024 when the
                        // result matches the marked value and -2048 otherwise.
                        if (message.payload == null) {
                            if (message.result == 314159265) { // 包太大
                                e.onError(new ProtoException(ERROR_CODE__DEFINED_BASE, String.format("包太大[seq=%s]", message.sequenceNumber)));
                            } else {
                                e.onError(new ProtoException(ERROR_CODE__DEFINED_BASE * 2, String.format("业务包为空[cmd=%s(0x%X), subcmd=%s(0x%X), seq=%s]", message.command, message.command, message.subcmd, message.subcmd, message.sequenceNumber)));
                            }
                        } else {
                            e.onNext(message);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void onTimeout(@Nullable Request request) {
                        e.onError(new ProtoException(ERROR_CODE__TIMEOUT, ProtocolResult.ERROR_MSG__TIMEOUT));
                    }
                });

                // A refused send is reported at once as ERROR_CODE__NO_NETWORK (-5).
                if (!sendSuccess)
                    e.onError(new ProtoException(ERROR_CODE__NO_NETWORK, ProtocolResult.ERROR_MSG__NO_NETWORK));
            }
        });
    }

    /**
     * A new observer is built for each observe call; it only writes debug logs and does not change
     * the stream.
     */
    private Observer<Result> createLogObserver() {
        return new Observer<Result>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                logDebug(String.format("[onSubscribe] isDisposed=%s", d.isDisposed()));
            }

            @Override
            public void onNext(@NonNull Result result) {
                logResult(result);
            }

            private void logResult(@NonNull Result result) {
                logDebug(String.format("[onNext] errorCode=%s, errorMsg=%s. result=%s", result.result, result.errMsg, result));
            }

            @Override
            public void onError(@NonNull Throwable e) {
                logDebug(String.format("[onError] e=%s", e));
            }

            @Override
            public void onComplete() {
                logDebug("[onComplete]");
            }
        };
    }

    /**
     * Forwards items and completion from source; an error becomes a completion if at least one
     * item was already forwarded, and stays an error otherwise.
     */
    private static <T> Observable<T> tolerateErrorAfterData(final Observable<T> source) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<T> e) {
                // Atomic because onNext and onError of the source can run on different scheduler
                // threads.
                final AtomicInteger emittedCount = new AtomicInteger(0);
                source.subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // do nothing
                    }

                    @Override
                    public void onNext(@NonNull T t) {
                        emittedCount.incrementAndGet();
                        e.onNext(t);
                    }

                    @Override
                    public void onError(@NonNull Throwable e1) {
                        // E.g. cache gave 1 item, then the network timed out: the count is 1, so
                        // the subscriber sees onComplete instead of onError.
                        if (emittedCount.get() > 0) {
                            e.onComplete();
                        } else {
                            e.onError(e1);
                        }
                    }

                    @Override
                    public void onComplete() {
                        e.onComplete();
                    }
                });
            }
        });
    }

    /**
     * Carries a protocol error code and message through the Rx error channel; getErrorCode and
     * getErrorMessage unpack it, with fallbacks for other throwables.
     */
    public static class ProtoException extends Exception {
        public final int errorCode;
        @NonNull
        public final String errorMsg;

        public ProtoException(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            // A null message is stored as an empty string so errorMsg stays non-null.
            this.errorMsg = errorMsg == null ? "" : errorMsg;
        }

        @Override
        public String toString() {
            return "ProtoException{" +
                    "errorCode=" + errorCode +
                    ", errorMsg='" + errorMsg + '\'' +
                    '}';
        }
    }

    /**
     * 根据参数打包成Request
     *
     * @return 打包后的byte数组
     */
    protected abstract byte[] packRequest(Param param);

    /**
     * 解析协议返回包, 协议body
     *
     * @param param   协议参数
     * @param message 应答信息包
     * @return 解析后的结果
     */
    protected abstract Result parseResult(Param param, Message message);
}
