/*
 * Holds the outcome code and error text that parsers return and BasePBHttpProtocol reports,
 * together with the shared negative error codes and their localized messages.
 */
package com.tencent.wegame.common.protocol;

import android.content.res.Resources;

import com.tencent.wegame.common.component.R;
import com.tencent.wegame.common.context.ContextHolder;
import com.tencent.wegame.common.miscellaneous.NonProguard;

/**
 * <P>
 * 协议发送数据的响应结果
 * </P>
 */
public class ProtocolResult implements NonProguard {
	public static final int RESULT_CODE_SUCCESS = 0;
	public static final int RESULT_CODE_TIMEOUT = -2;
	public static final int RESULT_CODE_UNKNOWN = -1;
	public static final int RESULT_CODE_SENDFAIL = -3;
	public static final int RESULT_CODE_SERVERFAIL = -4;
	public static final int RESULT_CODE_NO_NETWORK = -5;
	public static final int RESULT_CODE_PROTO_PACK = -7;
	public static final int RESULT_CODE_INVALID_PARAM = -8;
	public static final int RESULT_CODE_TOKEN_FAIL = -9;

	/**
	 * Starts as RESULT_CODE_UNKNOWN, so a result whose code is never set is treated as a failure.
	 */
	public int result = RESULT_CODE_UNKNOWN;
	public String errMsg = null;

	/**
	 * Loaded once, when the class is first used, so ContextHolder must already hold the
	 * application context then. All the ERROR_MSG strings below are fixed at that moment, in the
	 * locale then in effect.
	 */
	private static final Resources resources = ContextHolder.getApplicationContext().getResources();
	public static final String ERROR_MSG__UNKNOWN =  resources.getString(R.string.unknown_error_wording);
	public static final String ERROR_MSG__TIMEOUT =  resources.getString(R.string.request_timeout_wording);
	public static String ERROR_MSG__SENDFAIL =  resources.getString(R.string.request_failed_wording);
	public static final String ERROR_MSG__SERVERFAIL =  resources.getString(R.string.server_error_wording);
	public static final String ERROR_MSG__NO_NETWORK =  resources.getString(R.string.network_unvailable_wording);
	public static final String ERROR_MSG__PROTO_PACK =  resources.getString(R.string.parse_pb_failed_wording);
    public static final String ERROR_MSG__INVALID_PARAM =  resources.getString(R.string.invalid_param_wording);
    public static final String ERROR_MSG__TOKEN_FAIL=  resources.getString(R.string.invalid_token_wording);
}
