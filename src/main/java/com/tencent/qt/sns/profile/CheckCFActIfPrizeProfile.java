/*
 * Handles the response to a prize check for an activity and reports it to an optional listener as
 * one of three states. onMessage passes only responses with the matching command and subcommand to
 * handleResponse, which parses the payload with Wire.
 */
package com.tencent.qt.sns.profile;

import com.squareup.wire.Wire;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.alg.util.ExceptionUtil;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CheckCFActIfPrizeRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;

import java.io.IOException;

public class CheckCFActIfPrizeProfile implements MessageHandler{
    PrizeCheckListener listener;

    /**
     * The listener is called only for a zero result: if_prize 1 maps to YES, 0 to NO, and any
     * other value stays FAILED. A non-zero result or a parse error reports nothing to it.
     */
    private void handleResponse(Message response) {
        try {
            CheckCFActIfPrizeRes resp = WireHelper.getWire().parseFrom(response.payload, CheckCFActIfPrizeRes.class);
            // Wire.get substitutes the message defaults for fields missing from the payload.
            int result = Wire.get(resp.result, CheckCFActIfPrizeRes.DEFAULT_RESULT);
            int if_prize = Wire.get(resp.if_prize, CheckCFActIfPrizeRes.DEFAULT_IF_PRIZE);
            IfPrizeStatus status = IfPrizeStatus.FAILED;
            if (result == 0) {
            	if (if_prize == 1)
            		status = IfPrizeStatus.YES;
            	else if (if_prize == 0)
            		status = IfPrizeStatus.NO;
            	
                if (listener != null)
                    listener.onPrizeResult(status);
            }
        } catch (IOException e) {
            ExceptionUtil.print(e);
        }
    }

    @Override
    public void onTimeout(Request request) {
    }

    @Override
    public boolean match(int cmd, int subcmd, int requestId) {
        return false;
    }
    
    public static enum IfPrizeStatus {
        FAILED, YES, NO
    }

    public static interface PrizeCheckListener {
        void onPrizeResult(IfPrizeStatus status);
    }

	@Override
	public void onMessage(Request request, Message response) {
		// Both the command and the subcommand must match before the payload is parsed; other
		// responses are ignored.
		if (cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() == response.command
                && cf_data_proxy_subcmd.SUBCMD_CHECK_CF_ACT_IF_PRIZE.getValue() == response.subcmd) {
            handleResponse(response);
        }
	}
}
