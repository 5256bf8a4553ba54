package com.tencent.qtlogin;

/**
 * 向QT登录服务器发起的操作。
 */
public enum WtAuthOperation {
	
	/**正常登录方式*/
	NORMAL_AUTH,
	/**验证*/
	VERIFY,
	/**一键登录*/
	QUICK_AUTH,
	/**验证图片验证码*/
	COMMIT_IMAGE,
	/**刷新图片验证码*/
	REFRESH_IMAGE,
	/**使用上一次的登录帐号进行登录*/
	LAST_ACCOUNT_AUTH,
	
	/**
	 * AuthorizeSession stores the last reported value of this enum with each WT error.
	 */
	CANCEL_REQUEST,
	
	UNKNOW,
	
	/**初始状态*/
	NONE;
}
