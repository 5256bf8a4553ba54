/*
 * Base for command/subcommand protocols: a subclass supplies buildRequest, parseResponse and send,
 * and observe turns one Param into an RxJava stream shaped by a Strategy. The network path packs
 * on an io thread, hands the bytes to send with a MessageHandler, parses the reply on io and fails
 * with ProtoException for any nonzero resultCode. fromNetworkAndSave passes the raw Message to
 * saveToCache, and fromCache rebuilds a Result through loadFromCache; both hooks do nothing here.
 * Every stream is wrapped by tolerateError, so an error after an emitted item ends it normally,
 * and by a logging observer. request adapts all this to a ProtocolCallback on the main thread.
 */
package com.tencent.tgp.network;

import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.tencent.common.annotations.protocol.Command;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.Request;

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

public abstract class AbsProtocol<Param, Result extends ProtocolResult> {


    /**
     * 获取command字段，取自类上的Command注解
     */
    public int getCommand() {
        // A subclass must carry @Command or override this, since getAnnotation returns null when
        // the annotation is absent.
        return getClass().getAnnotation(Command.class).category();
    }


    /**
     * 获取sub command字段，取自类上的Command注解
     */
    public int getSubCommand() {
        return getClass().getAnnotation(Command.class).level();
    }


    protected abstract byte[] buildRequest(Param param);


    protected abstract Result parseResponse(Param param, Message message);


    protected abstract boolean send(int cmd, int subCmd, byte[] data, MessageHandler handler);


    protected String getLogTag() {
        return String.format("%s", simpleName);
    }


    private static String formatCommand(int command, int subCommand) {
        // Prints each id in decimal and hex, for example (1, 16) becomes "1(0x1)|16(0x10)".
        return String.format("%s(0x%X)|%s(0x%X)", command, command, subCommand, subCommand);
    }


    protected void logInfo(String s) {
        // Every log line is tagged with the concrete class name and prefixed with the formatted
        // command pair.
        TLog.info(getLogTag(), String.format("[%s] %s", formatCommand(getCommand(), getSubCommand()), s));
    }


    protected void logWarn(String s) {
        TLog.warn(getLogTag(), String.format("[%s] %s", formatCommand(getCommand(), getSubCommand()), s));
    }


    protected void logError(String s) {
        TLog.error(getLogTag(), String.format("[%s] %s", formatCommand(getCommand(), getSubCommand()), s));
    }

    /**
     * getClass() resolves to the runtime subclass, so the tag is the concrete protocol's name.
     */
    protected String simpleName = getClass().getSimpleName();


    protected boolean enabled = true;


    public boolean request(final Param param, ProtocolCallback<Result> callback) {
        return request(param, callback, true);
    }


    /**
     * enableCache picks CacheThenNetwork, else NetworkWithSave. With a cache hit the callback can
     * get onSuccess twice, first cached and then fresh. A network failure after a cache hit
     * reaches neither callback, because tolerateError turns it into completion. The callback is
     * skipped when null or when SafeCallbackHelper reports its enclosing UI component destroyed.
     * The method always returns true, since the outcome only arrives through the callback.
     */
    public boolean request(final Param param, final ProtocolCallback<Result> callback, boolean enableCache) {
        Strategy strategy = enableCache? Strategy.CacheThenNetwork : Strategy.NetworkWithSave;
        observe(param, strategy).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Result>() {
            @Override
            public void accept(@NonNull Result result) {
                if (callback != null && !SafeCallbackHelper.isEnclosingUIComponentDestroyed(callback)) {
                    callback.onSuccess(result);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable e) {
                if (callback != null && !SafeCallbackHelper.isEnclosingUIComponentDestroyed(callback)) {
                    callback.onFailure(getErrorCode(e), getErrorMessage(e));
                }
            }
        });
        return true;
    }

    /**
     * Returning null means "no cache"; fromCache turns that into error -8.
     */
    protected Result loadFromCache(final Param param) {
        return null;
    }


    /**
     * Receives the raw reply Message, not the parsed Result, so a loader must parse it again.
     */
    protected void saveToCache(final Param param, final Message msg) {
    }

    /**
     * The strategy must be non-null, because switching on a null enum throws NullPointerException.
     * All five Strategy values have a case, so ret is non-null for any of them. Wrapping happens
     * after the strategy chain, so tolerateError sees cache and network items together.
     */
    public Observable<Result> observe(final Param param, @android.support.annotation.NonNull Strategy strategy) {

        Observable<Result> ret = null;

        switch (strategy) {
            case Network:
                ret = fromNetwork(param);
                break;
            case Cache:
                ret = fromCache(param);
                break;
            case CachePriority:
                ret = cacheFirst(param);
                break;
            case CacheThenNetwork:
                ret = cacheThenNetwork(param);
                break;
            case NetworkWithSave:
                ret = fromNetworkAndSave(param);
                break;
        }

        if (ret != null) {
            ret = tolerateError(ret).doOnEach(createObserver());
        }

        return ret;
    }


    private Observable<Result> cacheFirst(final Param param) {
        // take(1) keeps only the first item. A cache hit ends the stream before concat subscribes
        // to the network source, so no request is sent; a miss falls through to the network
        // result.
        return cacheThenNetwork(param).take(1L);
    }


    private Observable<Result> cacheThenNetwork(final Param param) {
        // concat subscribes to the network only after the cache source finishes. A cache miss or a
        // cache error is swallowed here, so the network step always runs after it.
        return Observable.concat(fromCache(param).onErrorResumeNext(Observable.<Result>empty()), fromNetworkAndSave(param));
    }


    private Observable<Result> fromCache(final Param param) {
        return Observable.create(new ObservableOnSubscribe<Result>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Result> e) {
                Result ret = loadFromCache(param);
                if (ret == null) {
                    e.onError(new ProtoException(-8, "无缓存"));
                } else {
                    // isSuccess marks cached results, which are logged as fromCache=true; network
                    // results get false in sendRequest.
                    ret.isSuccess = true;
                    e.onNext(ret);
                    e.onComplete();
                }

            }
        }).subscribeOn(Schedulers.io());
    }


    private Observable<Result> fromNetwork(final Param param) {
        return sendRequest(param).map(new Function<Pair<Result, Message>, Result>() {
            @Override
            public Result apply(@NonNull Pair<Result, Message> pair) {
                return pair.first;
            }
        });
    }


    private Observable<Result> fromNetworkAndSave(final Param param) {
        return sendRequest(param)
                .doOnNext(new Consumer<Pair<Result, Message>>() {
                    @Override
                    public void accept(@NonNull Pair<Result, Message> pair) {

                        // Runs only for replies that passed sendRequest's resultCode check, so
                        // failed replies are never stored.
                        saveToCache(param, pair.second);
                    }
                })
                .map(new Function<Pair<Result, Message>, Result>() {
                    @Override
                    public Result apply(@NonNull Pair<Result, Message> pair) {
                        return pair.first;
                    }
                });
    }


    /**
     * Packs, sends and parses in three steps, each failing with its own code. A throwing or null
     * buildRequest gives -7. Transport failures come from sendBytes. A throwing or null
     * parseResponse gives -4, and a parsed result with nonzero resultCode becomes a ProtoException
     * with that code and message. The Message is paired with the Result so fromNetworkAndSave can
     * cache the raw reply.
     */
    private Observable<Pair<Result, Message>> sendRequest(final Param param) {

        return Observable.fromCallable(new Callable<byte[]>() {
            @Override
            public byte[] call() throws ProtoException {
                byte[] data = null;
                try {
                    // Exceptions are caught so that every packing failure reaches subscribers as
                    // the same -7 code.
                    data = buildRequest(param);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (data == null) {
                    throw new ProtoException(-7, "PB封包错误");
                }

                return data;
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<byte[], ObservableSource<Message>>() {
            @Override
            public ObservableSource<Message> apply(@NonNull byte[] bytes) {
                return sendBytes(AbsProtocol.this, bytes);
            }
        }).observeOn(Schedulers.io()).map(new Function<Message, Pair<Result, Message>>() {
            @Override
            public Pair<Result, Message> apply(@NonNull Message msg) throws ProtoException {
                Result result = null;
                try {
                    result = parseResponse(param, msg);
                    // Marks a network result so the logging observer prints fromCache=false. If
                    // parseResponse returned null, this line throws, the catch swallows it, and
                    // the null check below reports -4.
                    result.isSuccess = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (result == null) {
                    throw new ProtoException(-4, "服务器错误");
                } else if (result.resultCode!=0) {
                    throw new ProtoException(result.resultCode, result.errorMessage);
                }

                return Pair.create(result, msg);
            }
        });
    }


    public static int getErrorCode(@NonNull Throwable e) {
        // Any throwable that is not a ProtoException maps to -1.
        return (e instanceof ProtoException) ? ((ProtoException) e).errorCode : -1;
    }


    public static String getErrorMessage(@NonNull Throwable e) {
        return (e instanceof ProtoException) ? ((ProtoException) e).errorMsg : "未知错误";
    }


    /**
     * Each subscription sends the packed bytes once through protocol.send and bridges the single
     * reply into the emitter. A false return from send fails at once with -5. A timeout gives -2.
     * A reply without payload gives -1024 for one specific result value and -2048 otherwise. A
     * reply with payload is emitted and the stream completes.
     */
    private static Observable<Message> sendBytes(final AbsProtocol protocol, final byte[] bytes) {
        return Observable.create(new ObservableOnSubscribe<Message>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Message> emitter) {
                boolean ret = protocol.send(protocol.getCommand(), protocol.getSubCommand(), bytes, new MessageHandler() {
                    @Override
                    public boolean match(int command, int subCmd, int rspseq) {
                        // Always returns false; replies are delivered through onMessage of this
                        // handler.
                        return false;
                    }

                    @Override
                    public void onMessage(Request request, Message msg) {
                        if (msg.payload == null) {
                            if (msg.result == 314159265) {
                                emitter.onError(new ProtoException(-1024, String.format("包太大[seq=%s]", msg.sequenceNumber)));
                            } else {
                                emitter.onError(new ProtoException(-2048, String.format("业务包为空[cmd=%s(0x%X), subcmd=%s(0x%X), seq=%s]", msg.command, msg.command, msg.subcmd, msg.subcmd, msg.sequenceNumber)));
                            }
                        } else {
                            emitter.onNext(msg);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onTimeout(@Nullable Request request) {
                        emitter.onError(new ProtoException(-2, "请求超时"));
                    }
                });

                if (!ret) {
                    emitter.onError(new ProtoException(-5, "无网络"));
                }
            }
        });
    }


    /**
     * Logs each signal and never changes the stream. The fromCache flag printed is the Result's
     * isSuccess field.
     */
    private Observer<Result> createObserver() {
        return new Observer<Result>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                logInfo(String.format("[onSubscribe] isDisposed=%s", d.isDisposed()));
            }

            @Override
            public void onNext(@NonNull Result value) {
                logInfo(String.format("[onNext] errorCode=%s, errorMsg=%s, fromCache=%s. result=%s", value.resultCode, value.errorMessage, value.isSuccess, value));
            }

            @Override
            public void onError(@NonNull Throwable e) {
                logError(String.format("[onError] e=%s", e));
            }

            @Override
            public void onComplete() {
                logInfo("[onComplete]");
            }
        };
    }


    /**
     * 已发出过数据时，把之后的错误转为正常结束
     */
    private static <T> Observable<T> tolerateError(final Observable<T> observable) {
        // Counts items forwarded downstream. Once at least one has passed, an upstream error
        // becomes onComplete. For example, a cached item followed by a network timeout yields one
        // onNext and then onComplete, with no -2 error.
        return Observable.create(new ObservableOnSubscribe<T>() {
            private AtomicInteger emitCount = new AtomicInteger(0);

            @Override
            public void subscribe(@NonNull final ObservableEmitter<T> e) {
                observable.subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull T value) {
                        emitCount.incrementAndGet();
                        e.onNext(value);
                    }

                    @Override
                    public void onError(@NonNull Throwable error) {
                        if (emitCount.get() > 0) {
                            e.onComplete();
                        } else {
                            e.onError(error);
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
     * Carries the numeric codes used in this class: -1 unknown, -2 timeout, -4 bad reply, -5 send
     * refused, -7 packing, -8 no cache, -1024 and -2048 empty payload. Server resultCodes are
     * passed through unchanged.
     */
    public static class ProtoException extends Exception {
        public final int errorCode;
        @android.support.annotation.NonNull
        public final String errorMsg;

        public ProtoException(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            // A null message is stored as an empty string, so errorMsg is never null.
            this.errorMsg = errorMsg != null ? errorMsg : "";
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
     * 获取数据的策略，各种API的网络、存储载入策略
     */
    public enum Strategy {
        /**
         * 1.优先读取缓存，如果有则获得
         * <p>
         * 2.否则请求网络，成功后获得并自动保存缓存
         */
        CachePriority,

        /**
         * 1.优先读取缓存，如果有则获得
         *
         * <p>
         * 2.然后请求网络，成功后再获得并自动保存缓存
         */
        CacheThenNetwork,

        /**
         * 读取缓存
         */
        Cache,

        /**
         * 从网络加载，不主动保存为缓存
         */
        Network,

        /**
         * 从网络加载，同时保存缓存
         */
        NetworkWithSave
    }

}
