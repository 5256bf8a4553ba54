/*
 * Holds fields of an exchange item; the constructor sets type 0, cost "10" and empty description
 * and remark, leaving the other fields at Java defaults.
 */
package com.tencent.qt.sns.lottery;

public class XchgItem{
	public XchgItem(){
		exchangeType = 0;
		cost = "10";
		description = "";
		remark = "";
	}
	int exchangeType;
	String cost;
	String description;
	String remark;
	long beginTime;
	long endTime;
    String extra;
    String iconUrl;
    String iconName;
    String title;
    String subtitle;
    long updateTime;
    String propId;
    String price;
}
