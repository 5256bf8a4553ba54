/*
 * Empty class: it declares no fields, methods or nested types.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

public class Constants {
}
