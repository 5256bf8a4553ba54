/*
 * Holds only ResultCallback, an interface that declares no methods.
 */
package com.tencent.qt.sns.activity.user.pk;

public class VisitorProfile {
	
	public interface ResultCallback {
	}
}
