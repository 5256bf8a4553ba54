/*
 * Plain holder for a day count and before, equal and after counts, all zero until set.
 */
package com.tencent.qt.sns.db.mission;

public class DaysNumInfo {
	public int days = 0;
	public int before_num = 0;
	public int equal_num = 0;
	public int after_num = 0;
	@Override
	public String toString() {
		return String.format("days=%d, before_num=%d, equal_num=%d, after_num=%d", days, before_num, equal_num, after_num);
	}
	
	
}
