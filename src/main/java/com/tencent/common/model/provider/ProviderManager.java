package com.tencent.common.model.provider;

/**
 * Provider 管理
 */
public class ProviderManager {

}
