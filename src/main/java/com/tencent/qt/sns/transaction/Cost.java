package com.tencent.qt.sns.transaction;

/**
 * One purchase built from an ExpenseRecord. beginTime keeps the server's string as is.
 */
public class Cost {
	/** 道具名称 */
	public String name;
	/** 价格 */
	public int price;
	/** 购买时间 */
	public String beginTime;
}
