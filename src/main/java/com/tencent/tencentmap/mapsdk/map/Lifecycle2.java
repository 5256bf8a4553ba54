/*
 * Declares lifecycle callbacks for initialization, stop, detach, invalidation and size changes.
 */
package com.tencent.tencentmap.mapsdk.map;

interface Lifecycle2
{
	abstract void initialize();

	abstract void onStop();

	abstract void onDetach();

	abstract void invalidate();

	abstract void onSizeChanged();
}
