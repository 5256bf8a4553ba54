/*
 * Declares a model that exposes its data through a Pageable of Data.
 */
package com.tencent.common.mvp.base;

import com.tencent.common.mvp.Pageable;

public interface PageableModel<Data> {
	public Pageable<Data> getPageable();
}
