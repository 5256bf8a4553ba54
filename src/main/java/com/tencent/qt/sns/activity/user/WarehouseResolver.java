/*
 * Declares a three-state status enum nested in an otherwise empty class.
 */
package com.tencent.qt.sns.activity.user;

public class WarehouseResolver {

	public static enum WarehouseStatus {
		FAILED, SUCCESS, FINISHED
	}

}
