// Stand-in for the module update SDK's ReportInfoFactory (com.tencent.moduleupdate), which cannot be
// had: its event reports. There is no report server here; a report is written to the log only, and
// only one in "random" reports when a sampling rate above 1 was given.
package com.tencent.moduleupdate;

import android.content.Context;

import java.util.Random;

public class ReportInfoFactory {

	private static ReportInfoFactory instance;

	private final Random random = new Random();
	private Context context;
	private int randomReport;

	public static synchronized ReportInfoFactory getInstance() {
		if (instance == null) {
			instance = new ReportInfoFactory();
		}
		return instance;
	}

	public synchronized void init(Context context) {
		this.context = context;
	}

	public synchronized void setRandomReport(int randomReport) {
		this.randomReport = randomReport;
	}

	public synchronized void reportEvent(int eventId, int type, int subType, int code, String version, String extra,
			String module, int value) {
		if (randomReport > 1 && random.nextInt(randomReport) != 0) {
			return;
		}
		ModuleUpdateLog.log("ReportInfoFactory.java", 0, 4, "ModuleUpdate", "report event " + eventId + " (" + type + ", "
				+ subType + ", " + code + ") module = " + module + " version = " + version + " " + extra + " " + value);
	}
}
