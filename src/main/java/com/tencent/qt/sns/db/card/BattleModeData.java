/*
 * Holds the win, loss and draw counts for one player, area and game mode, and builds a display
 * name for that mode.
 */
package com.tencent.qt.sns.db.card;

import android.text.TextUtils;

public class BattleModeData {

	/**
	 * 玩家uuid
	 */
	public final String uuid;

	/**
	 * 大区ID
	 */
	public final int areaId;

	/**
	 * 游戏模式类型，如爆破，竞技。。。
	 */
	public final int modeType;

	/**
	 * 胜利数量
	 */
	public int winCount = 0;

	/**
	 * 失败数量
	 */
	public int lostCount = 0;

	/**
	 * 平局数量
	 */
	public int drawCount = 0;

	/**
	 * 自定义模式名称
	 */
	public String customModeName;
	
	public String description;
	
	public BattleModeData(String uuid, int areaId, int modeType) {
		this.uuid = uuid;
		this.areaId = areaId;
		this.modeType = modeType;
	}

	
	@Override
	public String toString() {
		return String.format("uuid=%s,areaId=%d,modeType=%d,win_cnt=%d,lost_cnt=%d,draw_cnt=%d", uuid, areaId, modeType,
				this.winCount, this.lostCount, this.drawCount);
	}
	
	/**
	 * Sums the three counters; 5 wins, 3 losses and 2 draws give 10.
	 */
	public int getTotalCount() {
		return this.winCount + this.lostCount + this.drawCount;
	}
	
	/**
	 * A non-empty customModeName takes precedence; otherwise mode types 0 to 5 map to fixed
	 * labels, and any other type maps to the unknown label.
	 */
	public String getModeName() {
		String name = "未知";
		if (!TextUtils.isEmpty(this.customModeName)) {
			name = customModeName;
		} else {
			switch (modeType) {
			case 0:
				name = "爆破";
				break;
			case 1:
				name = "竞技";
				break;
			case 2:
				name = "团队";
				break;
			case 3:
				name = "幽灵";
				break;
			case 4:
				name = "突围";
				break;
			case 5:
				name = "歼灭";
				break;
			default:
				name = "未知";
				break;
			}
		}
		return name;
	}
}
