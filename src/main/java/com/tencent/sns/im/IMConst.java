/*
 * Groups nested constant interfaces for IM ids, session types and messages; all are empty.
 */
package com.tencent.sns.im;

public interface IMConst {
	public interface XIAOYUE {
	}
	
	public interface PublicId {
	}
	
	/*
	 * 会话类型
	 */
    public interface SessionType {
    }
    
    /*
     * 消息来源
     */
    public interface MsgFrom{
    }
    
    /*
     * 消息类型
     */
    public interface MsgType{
    }
}
