// Stand-in for the module update SDK's internal class "n" (com.tencent.moduleupdate), which cannot be
// had: loads a module's native library, as UpdateLibHelper.loadLibrary does, and tells whether it
// loaded.
package com.tencent.moduleupdate;

public class n {

	public static boolean a(String moduleName, String fileName) {
		return UpdateLibHelper.loadLibrary(moduleName, fileName);
	}
}
