/*
 * Event type with no fields; it carries no data.
 */
package com.tencent.qt.sns.activity.info;

public class NewsLoadFinishEvent {
}
