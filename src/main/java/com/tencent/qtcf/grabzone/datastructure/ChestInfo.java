/*
 * Holds one tactical chest's id, total and current counts, type, award flag and sort order, plus a
 * private flag for the local opened state. It also offers a copy, a fill check and conversion both
 * ways between local chest type numbers and protocol chest type values. The two conversions are
 * inverses for the three mapped types and return any other value unchanged.
 */
package com.tencent.qtcf.grabzone.datastructure;

import com.tencent.qt.base.protocol.cf.cfdataproxy.user_chest_type;

/**
 * 代表战术盒的数据
 */
public class ChestInfo implements Cloneable {
	public String chestId;
	public int totalCount;
	public int currentCount;
	public int chestType;
	public boolean isAward;
	public int sortOrder;
	//关于打开动作本地数据
	private boolean hasOpen;
	
	@Override
	public Object clone() {  
        // Builds a fresh instance field by field rather than calling super.clone, so the private
        // hasOpen flag has to be copied explicitly like the public ones.
        ChestInfo co = new ChestInfo();  
        // Copies every field.
        co.chestId = this.chestId;  
        co.totalCount = this.totalCount;
        co.currentCount = this.currentCount;
        co.chestType = this.chestType;
        co.hasOpen = this.hasOpen;
        co.isAward = this.isAward;
        co.sortOrder = this.sortOrder;
        return co;  
    } 
	
	@Override
	public String toString(){
		return new StringBuilder("ChestInfo[").append("id=").append(chestId).append(", totalCount=").append(totalCount).append(", currentCount=").append(currentCount)
				.append(", hasOpen=").append(hasOpen).append(", isAward").append(isAward).append("]").toString();
	}
	
	public boolean isFull(){
		// Tests exact equality, so 5 of 5 counts as full and 4 of 5 does not.
		return this.currentCount == this.totalCount;
	}
	
	// 本地类型（2、1、3）转换为协议中的战术盒类型，其他值原样返回
	public static int toProtoChestType(int type){
		if(type == 2){
			return user_chest_type.CHEST_TYPE_NORMAL.getValue();
		}else if(type == 1){
			return user_chest_type.CHEST_TYPE_RECRUIT.getValue();
		}else if(type == 3){
			return user_chest_type.CHEST_TYPE_BEST.getValue();
		}
		return type;
	}
	
	// 协议中的战术盒类型转换为本地类型，其他值原样返回
	public static int fromProtoChestType(int type){
		// Because unmapped values pass through in both directions, toProtoChestType(2) gives the
		// protocol normal value and passing that back here returns 2 again.
		if(type == user_chest_type.CHEST_TYPE_NORMAL.getValue()){
			return 2;
		}else if(type == user_chest_type.CHEST_TYPE_RECRUIT.getValue()){
			return 1;
		}else if(type == user_chest_type.CHEST_TYPE_BEST.getValue()){
			return 3;
		}
		return type;
	}
}
