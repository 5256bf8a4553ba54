package com.tencent.common.model.provider.base;

import com.tencent.common.model.provider.PageableProvider;

/**
 * 分页查找辅助类
 */

public abstract class BasePageableProvider<Param extends PageableProvider.PageParam,Page> extends BaseProvider<Param,Page> implements PageableProvider<Param,Page> {


}
