// Stand-in for the event-report SDK's InitHandleListener (com.tencent.beacon.upload), which cannot
// be had: a() is called when initialization has ended, b() when the report strategy was fetched.
package com.tencent.beacon.upload;

public interface InitHandleListener {

	void a();

	void b();
}
