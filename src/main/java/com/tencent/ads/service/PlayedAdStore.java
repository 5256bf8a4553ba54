/*
 * Persists ad playback history in two SharedPreferences files. One maps a vid to the time it was
 * played; the other holds a daily played count and the last played time. The first getInstance
 * call opens both files and removes played entries older than one day. getPlayedAmount resets the
 * count when the last played time falls on a different day, so the count lasts only while
 * updateLastPlayedTime keeps that time within today.
 */
package com.tencent.ads.service;

import android.content.SharedPreferences;

import com.tencent.ads.utility.Utils3;

import java.util.Map;

public class PlayedAdStore {

	private static PlayedAdStore instance = null;
	private SharedPreferences playedPrefs;
	private SharedPreferences configPrefs;

	private PlayedAdStore() {

	}

	public synchronized static PlayedAdStore getInstance() {
		if (instance == null) {
			instance = new PlayedAdStore();
			instance.configPrefs = Utils3.appContext.getSharedPreferences(
					"ads.service.AppConfiguration", 0);
			instance.playedPrefs = Utils3.appContext.getSharedPreferences(
					"ads.service.PlayedAdList", 0);
			try {
				// drop entries older than one day
				Map<String, ?> entries = instance.playedPrefs.getAll();
				SharedPreferences.Editor playedAdEditor = instance.playedPrefs
						.edit();
				long now = System.currentTimeMillis();
				for (Map.Entry<String, ?> item : entries.entrySet()) {
					String vid = item.getKey();
					// Each value is cast to Long; any exception, such as from a value of another
					// type, abandons the whole cleanup before the commit.
					Long playTime = Long.valueOf(((Long) item.getValue())
							.longValue());
					// Example: an entry played 25 hours ago exceeds 86400000 ms and is removed.
					if (now - playTime.longValue() > 86400000L) {
						playedAdEditor.remove(vid);
					}
				}
				playedAdEditor.commit();
			} catch (Exception e) {
			}
		}
		return instance;
	}

	private void saveAdPlayedAmount(int amount) {
		SharedPreferences.Editor playedAmountEditor = this.configPrefs.edit();
		playedAmountEditor.putInt("ad_played_amount", amount);
		playedAmountEditor.commit();
	}

	/**
	 * Returns 0 for a vid that was never played or was already pruned.
	 */
	public long getPlayedTime(long vid) {
		if (this.playedPrefs.contains(String.valueOf(vid))) {
			return this.playedPrefs.getLong(String.valueOf(vid), 0L);
		}
		return 0L;
	}

	public int getPlayedAmount() {
		int playedAmount = 0;

		long lastTime = getLastPlayedTime();
		long currentTime = System.currentTimeMillis();

		// Example: last played yesterday, so the stored amount is reset to 0 and 0 is returned.
		if (!Utils3.isSameDay(lastTime, currentTime)) {
			saveAdPlayedAmount(0);
		} else {
			playedAmount = this.configPrefs.getInt("ad_played_amount", 0);
		}

		return playedAmount;
	}

	public synchronized void markPlayed(long vid) {
		SharedPreferences.Editor playedAdEditor = this.playedPrefs.edit();
		playedAdEditor.putLong(String.valueOf(vid), System.currentTimeMillis());
		playedAdEditor.commit();
	}

	public synchronized void incrementPlayedAmount() {
		// No counting takes place while the session reports ready.
		if (!AdSessionManager.getInstance().getReady()) {
			// Reading through getPlayedAmount first applies the day reset, so the first play of a
			// new day stores 1.
			int amount = getPlayedAmount();
			saveAdPlayedAmount(amount + 1);
		}
	}

	public long getLastPlayedTime() {
		return this.configPrefs.getLong("ad_played_last_time", 0L);
	}

	public synchronized void updateLastPlayedTime() {
		SharedPreferences.Editor playedTimeEditor = this.configPrefs.edit();
		playedTimeEditor.putLong("ad_played_last_time",
				System.currentTimeMillis());
		playedTimeEditor.commit();
	}
}
