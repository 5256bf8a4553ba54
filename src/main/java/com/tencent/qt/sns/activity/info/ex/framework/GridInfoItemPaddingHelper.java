/*
 * Declares an empty class containing an empty static nested Builder class.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

public class GridInfoItemPaddingHelper {

	public static class Builder {
	}
}
