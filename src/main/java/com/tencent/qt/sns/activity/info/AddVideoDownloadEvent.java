/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.tencent.qt.sns.activity.info;

public class AddVideoDownloadEvent {
}
