package com.tencent.qt.sns.activity.info.data;

/**
 * Declares no constants or methods.
 */
public class NewsConstants {

}
