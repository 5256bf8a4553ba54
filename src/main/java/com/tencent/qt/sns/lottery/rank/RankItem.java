package com.tencent.qt.sns.lottery.rank;

/**
 * One row of a lottery rank list, as parsed from the rank response.
 */
public class RankItem {
	public String uuid;
	public String nickName;
	public String area;
	public String prizeName;
	public int rank;
	public int lotteryNum;
	public int ticketNum;
	public int reward;
	/** A row added to fill the list, standing for no user. */
	public boolean isPlaceholder;
}
