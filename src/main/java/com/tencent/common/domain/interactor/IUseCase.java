/*
 * A marker interface, typed by parameters and result, with no methods.
 */
package com.tencent.common.domain.interactor;

public interface IUseCase<Params, R> {
}
