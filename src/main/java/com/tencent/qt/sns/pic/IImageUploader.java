/*
 * Declares a form name/value pair for multipart posts whose long and boolean constructors store
 * String.valueOf text, so 7L becomes "7" and true becomes "true".
 */
package com.tencent.qt.sns.pic;

import org.apache.http.NameValuePair;

public interface IImageUploader {

	public static class FormNameValueItem implements NameValuePair {
		String name;
		String value;

		public FormNameValueItem(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public FormNameValueItem(String name, long value) {
			this.name = name;
			this.value = String.valueOf(value);
		}

		public FormNameValueItem(String name, boolean value) {
			this.name = name;
			this.value = String.valueOf(value);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getValue() {
			return value;
		}
	}
}
