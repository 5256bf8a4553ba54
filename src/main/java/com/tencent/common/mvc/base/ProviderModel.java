/*
 * Abstract subclass of BaseModel that adds no members.
 */
package com.tencent.common.mvc.base;

public abstract class ProviderModel extends BaseModel {
}
