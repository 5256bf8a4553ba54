/*
 * Plain gallery entry holding an image URL and a title, both defaulting to empty.
 */
package com.tencent.qt.sns.activity.info.ex.framework.util;

public class BaseInfoEntity {
	public String imageUrl = "";
	public String title = "";
}
