package com.tencent.qt.sns.mobile.wiki.proxy;

/**
 * WIKI 详情的加载
 */
public class WikiDetailLoader {
}
