/*
 * Holds one highlight record as a plain bean and turns its raw fields into display strings.
 * time_kill is a count of seconds that getFormatTime and getTimeWithSec scale to milliseconds and
 * format in the device's default time zone. getKillString picks a label from kill, and falls back
 * to reason2 when kill is zero. getExtraString joins that label and the full timestamp with
 * divider, and getBigUrl derives an image address from url_preffix.
 */
package com.tencent.qt.sns.mobile.v3.item;

import android.text.TextUtils;

import com.tencent.common.model.NonProguard;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GloryItem implements NonProguard {
	/**
	 * Separator placed between the label and the timestamp in getExtraString. It is public and not
	 * final, so any code that later splits that string must use the same current value.
	 */
	public static String divider = "&&&";
	private int battle_id;

	private int battle_mode;

	private int id;

	private int kill;

	private int map_id;

	private int reason2;

	private int time_kill;

	private int time_rec;

	private String url_preffix;

	private int zone_id;

	public GloryItem() {
	}

	public int getBattle_id() {
		return this.battle_id;
	}

	public void setBattle_id(int battle_id) {
		this.battle_id = battle_id;
	}

	public int getBattle_mode() {
		return this.battle_mode;
	}

	public void setBattle_mode(int battle_mode) {
		this.battle_mode = battle_mode;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getKill() {
		return this.kill;
	}

	public void setKill(int kill) {
		this.kill = kill;
	}

	public int getMap_id() {
		return this.map_id;
	}

	public void setMap_id(int map_id) {
		this.map_id = map_id;
	}

	public int getReason2() {
		return this.reason2;
	}

	public void setReason2(int reason2) {
		this.reason2 = reason2;
	}

	public int getTime_kill() {
		return this.time_kill;
	}

	public void setTime_kill(int time_kill) {
		this.time_kill = time_kill;
	}

	public int getTime_rec() {
		return this.time_rec;
	}

	public void setTime_rec(int time_rec) {
		this.time_rec = time_rec;
	}

	public String getUrl_preffix() {
		return this.url_preffix;
	}

	public void setUrl_preffix(String url_preffix) {
		this.url_preffix = url_preffix;
	}

	public int getZone_id() {
		return this.zone_id;
	}

	public void setZone_id(int zone_id) {
		this.zone_id = zone_id;
	}

	public String getBigUrl() {
		// Returns null for a null or empty url_preffix. Otherwise it appends "/800", so "p"
		// becomes "p/800".
		return TextUtils.isEmpty(url_preffix) ? null : (url_preffix + "/800");
	}

	public String getExtraString() {
		return "我的" + getKillString() + "时刻" + divider + getTimeWithSec();
	}

	public String getFormatTime() {
		// The cast to long comes before the multiply because, as an int product, any time_kill
		// above 2147483 seconds would overflow.
		long tmp = (long) time_kill * 1000;
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		return sdf.format(new Date(tmp));
	}

	public String getKillString() {
		String ret = "";
		if (kill > 0) {
			// Any kill count of 7 or more gets one fixed label. A count of 1 to 6 yields the
			// number followed by a suffix, so 3 gives "3杀".
			if (kill > 6) {
				ret = "超神";
			} else {
				ret = kill + "杀";
			}

		} else if (kill == 0) {

			// Only when kill is exactly 0 does reason2 choose the label. The cases match whole
			// values, so a combined value such as 3 falls to the default label. A negative kill
			// skips both branches and returns an empty string.
			switch (reason2) {
			case 1:
				ret = "灭队";
				break;
			case 2:
				ret = "战神";
				break;
			case 4:
				ret = "首杀";
				break;

			case 8:
				ret = "ACE/MVP";
				break;
			default:
				ret = "手动";
				break;

			}
		}

		return ret;
	}

	public String getTimeWithSec() {
		// Uses the same seconds-to-milliseconds scaling as getFormatTime, with a pattern that
		// keeps the full date and the seconds.
		long tmp = (long) time_kill * 1000;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		return sdf.format(new Date(tmp));
	}

}
