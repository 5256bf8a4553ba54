/*
 * User record with an id that defaults to 0 and a name that the second constructor sets.
 */
package com.tencent.qtcf.grabzone.datastructure;

public class CfUserInfo {
	public long userId = 0;
	public String userName;
	
	public CfUserInfo() {}
	public CfUserInfo(final String userName){
		this.userName = userName;
	}
}
