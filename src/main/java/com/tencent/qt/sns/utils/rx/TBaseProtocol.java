/*
 * Wraps a callback-based BaseProtocol request in an RxJava Observable. Each subscription creates a
 * fresh protocol instance by reflection and starts the request. The callback then becomes one
 * emitted item followed by completion, or an error.
 */
package com.tencent.qt.sns.utils.rx;

import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.tgp.network.ProtocolResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

public class TBaseProtocol {


    /**
     * 用来包装基于BaseProtocol模式的网络请求, 转化成返回Observable<T> 的网络请求
     * @param clazz 网络请求的协议类
     * @param param 网络请求参数
     * @param <T>   网络请求的协议类继承于{@link BaseProtocol}
     * @param <P>   网络请求参数继承于Object
     * @return  于具体网络请求类型绑定的Observable
     */
    public static <T extends BaseProtocol, P> Observable request(final Class<T> clazz, final P param) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Object> emitter) {
                try {
                    // newInstance needs an accessible no-argument constructor; otherwise the
                    // subscriber receives the InstantiationException or IllegalAccessException as
                    // an error.
                    T t = clazz.newInstance();
                    t.request(param, new ProtocolCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            if (data instanceof ProtocolResult) {
                                // A ProtocolResult with a nonzero resultCode counts as failure;
                                // the error is a bare Throwable, so the code is not passed on.
                                if (((ProtocolResult) data).resultCode != 0) {
                                    emitter.onError(new Throwable());
                                } else {
                                    emitter.onNext(data);
                                    emitter.onComplete();
                                }
                            } else {
                                // Data that is not a ProtocolResult is emitted as is, with no
                                // result check.
                                emitter.onNext(data);
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            // errCode and errMsg are dropped; subscribers only see an empty
                            // Throwable.
                            emitter.onError(new Throwable());
                        }
                    });
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }

}
