/*
 * Lists the kinds of failure in the WT login flow; each value can also carry an account and an
 * error title and content.
 */
package com.tencent.qtlogin;

/**
 * WT方式登陆过程发生错误时的错误类型。
 */
public enum WtAuthError {
	
	/**网络错误/无法连接到登陆服务器*/
	SEND_REQUEST_ERROR,
	/**连接登陆服务器超时*/
	TIME_OUT,
	/**密码错误*/
	PASSWD_WRONG,
	/**帐号错误*/
	ACCOUNT_OTHER_ERROR,
	/**图片验证码错误*/
	IMAGE_VALUE_OTHER_ERROR,
	/**刷新图片验证码错误*/
	REFRESH_IMAGE_FAILED,
	/**不支持快速登陆的情况*/
	QUICK_AUTH_UNSUPPORT,
	/**一键登录被用户取消*/
	QUICK_AUTH_UESR_CANCELED,
	/**一键登录失败*/
	QUICK_AUTH_FAILED,
	/**要求输入帐号*/
	REQUIRE_ACCOUNT,
	/**非法请求*/
	ILLEGAL_REQUEST,
	/**正忙*/
	AUTH_BUSY,
	/**其他错误*/
	OTHER_ERROR;
	
	/**
	 * Enum constants are single shared instances, so values set through the package-private
	 * setters persist until overwritten and are seen by every holder of the same constant.
	 */
	private String errorContent;
	private String errotTitle;
	private String account;
	
	void setAccount(String account) {
		this.account = account;
	}
	
	void setErrorMessage(String errotTitle, String errorContent) {
		this.errotTitle = errotTitle;
		this.errorContent = errorContent;
	}
	
	public String getAccount() {
		return account;
	}
	
	public String getErrorMessageTitle() {
		return errotTitle;
	}
	
	public String getErrorMessageContent() {
		return errorContent;
	}
}
