/*
 * Declares an interface that has no constants or methods yet.
 */
package com.tencent.qt.sns.constants;

public interface CrossCommand {
	
}
