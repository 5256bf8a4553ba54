/*
 * Declares shared result and reason codes plus an empty generic callback interface.
 */
package com.tencent.qt.sns.profile;

public class GameCardProfile {
	
	public static enum Result {SUCCESS, FAIL, ERROR,TIMEOUT};
	public static enum Reason {UNKONW,MESSAGE_EXIST};
	
	public interface ResultCallback<T>{ 
		
	}
}
