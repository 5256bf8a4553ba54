/*
 * Snapshot of loaded rank rows, the user's own row, and parse status.
 */
package com.tencent.qt.sns.lottery.rank;

import java.util.List;

public class RankData {
	public List<RankItem> items;
	public RankItem myItem;
	public boolean success = false;
}
