// Stand-in for the crash-report SDK's CrashStrategyBean (com.tencent.feedback.eup), which cannot
// be had: how crash records are kept.
package com.tencent.feedback.eup;

public class CrashStrategyBean {

	/**
	 * Merged, maxLogRow and onlyLogTag are kept but never read in this stub, unlike in the SDK.
	 */
	private boolean merged = true;
	private boolean storeCrashSdcard;
	private int crashSdcardMaxSize = 5000;
	private int maxLogRow = 20;
	private String onlyLogTag;

	public void setMerged(boolean merged) {
		this.merged = merged;
	}

	public void setStoreCrashSdcard(boolean store) {
		this.storeCrashSdcard = store;
	}

	public void setCrashSdcardMaxSize(int maxSize) {
		this.crashSdcardMaxSize = maxSize;
	}

	public void setMaxLogRow(int maxLogRow) {
		this.maxLogRow = maxLogRow;
	}

	public void setOnlyLogTag(String tag) {
		this.onlyLogTag = tag;
	}

	boolean isStoreCrashSdcard() {
		return storeCrashSdcard;
	}

	int getCrashSdcardMaxSize() {
		return crashSdcardMaxSize;
	}
}
