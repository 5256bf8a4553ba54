/*
 * Abstract deprecated model whose observable behaviour comes entirely from EasyObservable.
 */
package com.tencent.common.mvc.base;

import com.tencent.common.model.observer.EasyObservable;
import com.tencent.common.mvc.Model;

public abstract class BaseModel extends EasyObservable<Object> implements Model {

}
