/*
 * Abstract paging protocol base with one static page cache map that every instance and subclass
 * shares.
 */
package com.tencent.common.model.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * 定制分页属性
 */
public abstract class PageableProtocol<Req, Rsp> extends BaseProtocol<Req, Rsp> {

	private static Map<String, Object> pageCache = new HashMap<String, Object>();

}
