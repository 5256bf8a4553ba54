/*
 * A refresh use case whose result is a ResponseValue wrapping a list of T.
 */
package com.tencent.common.domain.interactor;

import java.util.List;

public abstract class ListRefreshUseCase<Params extends RefreshUseCase.RefreshParams, T> extends RefreshUseCase<Params, BaseUseCase.ResponseValue<List<T>>> {

}
