/*
 * Empty class with no fields or methods.
 */
package com.tencent.qt.sns.activity.info;

public class NewActivityEvent {
	
}
