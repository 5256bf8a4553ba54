/*
 * Base holding a Context for subclasses; release is an empty hook that subclasses can override.
 */
package com.tencent.qt.sns.activity.base;

import android.content.Context;

public class BaseController {
		protected Context context;

		public BaseController(Context context) {
			this.context = context;
		}
		
		public void release(){
		}
}
