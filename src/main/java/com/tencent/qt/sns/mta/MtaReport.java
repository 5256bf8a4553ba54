/*
 * Reports friend, verification, chat and startup statistics through MtaHelper, and sends per-day
 * events through MtaReportByDay. reportWithDay lazily initializes MtaReportByDay with appContext
 * and the channel read by CFSystemUtils, so setContext must be called before the first per-day
 * report. Counts are sent as string property values. The startup timer relies on a static flag so
 * that each end event follows a start.
 */
package com.tencent.qt.sns.mta;

import android.content.Context;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.base.protocol.member.SNSOpAction;
import com.tencent.qt.sns.activity.cf.CFGameFriendsManager;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.chat.Message;
import com.tencent.qt.sns.db.user.CheckUserMessage;
import com.tencent.qt.sns.db.user.RecommendQQMessage;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.system.CFSystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MtaReport {
    private static Context appContext;
    /**
     * Set on the first per-day report and never cleared afterwards.
     */
    private static boolean reportInitialized;
    private static boolean startupStaying = false;
    private static boolean sessionFlag = false;

    public static void reportVerifyStats(ArrayList<CheckUserMessage> newFriendMessages) {
        int verifyAddCount = 0;
        int agreeCount = 0;
        int noVerifyAddCount = 0;
        for (CheckUserMessage msg : newFriendMessages) {
            // Counts only entries whose last operation came from someone other than the current
            // session's user.
            boolean lastOpNotSelf = !msg.fromUserId.equals(AuthorizeSession.getInstance().getSessionId());
            if (lastOpNotSelf) {
                if (msg.action == SNSOpAction.ActVerifyAdd.getValue())
                    verifyAddCount++;
                else if (msg.action == SNSOpAction.ActAgree.getValue())
                    agreeCount++;
                else if (msg.action == SNSOpAction.ActNoVerifyAdd.getValue())
                    noVerifyAddCount++;
            }

        }
        Properties properties = new Properties();
        // Sent even when the count is zero, so every call records a count.
        properties.put("数量", verifyAddCount + "");
        MtaReport.reportWithDay("好友验证数量", properties);

        Properties propertiesStat = new Properties();
        // The agree and no-verify-add counts appear only when non-zero, so this second event may
        // carry no properties at all.
        if (agreeCount != 0)
            propertiesStat.put("同意", agreeCount + "");
        if (noVerifyAddCount != 0)
            propertiesStat.put("拒绝", noVerifyAddCount + "");
        MtaReport.reportWithDay("验证信息的情况", propertiesStat);
    }

    public static void reportFriendRecommend(List<RecommendQQMessage> newFriendMessages, boolean firstLogin) {
        int fromQq = 0;
        int fromCf = 0;
        int from = newFriendMessages.size();
        for (RecommendQQMessage message : newFriendMessages) {
            // Source 0 counts as QQ and source 1 as CF, while any other source shows only in the
            // total; for example, sources 0, 0, 1 and 2 give 2, 1 and 4.
            if (message.from == 0)
                fromQq++;
            else if (message.from == 1)
                fromCf++;
        }

        Properties properties = new Properties();
        properties.put("来自QQ", fromQq  + "");
        properties.put("来自CF", fromCf  + "");
		properties.put("总数", from + "");
        reportWithDay("好友推荐数量", properties);
		// On first login the same counts are also filed under a separate event.
		if (firstLogin) {
			reportWithDay("首次登陆好友推荐数量", properties);
		}
    }

    public static void reportDailyMessage(Conversation conversation, Message message, boolean send, boolean pcClient) {
        String peerUin = message.peerUin;
        boolean recent = message.type == 1 || message.type == 0;
        // Only types 0 and 1 continue; type 1 is reported as image and type 0 as text.
        if (!recent) {
            return;
        }
        String type = "text";
        if (message.type == 1)
            type = "image";
        else if (message.type == 2)
            type = "news";
        else if (message.type == 10001)
            type = "system";

        Properties propertiesSession = new Properties();
        boolean group = conversation.isGroupChat();
        propertiesSession.put("group_chat", group + "");
        propertiesSession.put("session_id", conversation.session_id);
        MtaReport.reportWithDay("每天用户会话数", propertiesSession);
        MtaHelper.traceEvent("聊天功能的用户数", (Properties) null);
        TLog.log("MtaReport", String.format("每天用户会话数:seesion_id = %s, group_chat = %s", conversation.session_id, group + ""));
        Properties prop = new Properties();
        prop.put("type", type);
        // Sent messages are split by whether the peer is a game friend, and received ones by
        // whether they came from the PC client.
        if (send) {
            if (CFGameFriendsManager.getInstance().isFriend(peerUin))
                prop.put("发送类型", "游戏好友");
            else
                prop.put("发送类型", "社区好友");
            MtaHelper.traceEvent("每天用户发的消息", prop);
            TLog.log("MtaReport", String.format("每天用户发的消息:type = %s", type));
        } else {
            if (pcClient)
                prop.put("接受类型", "PC端");
            else
                prop.put("接受类型", "手机端");
            MtaHelper.traceEvent("每天用户收的消息", prop);
            TLog.log("MtaReport", String.format("每天用户收的消息:type = %s", type));
        }

    }

    /**
     * The end event fires only after a matching start, and the flag is cleared first, so repeated
     * end calls send nothing; each start call invokes traceEventStart again.
     */
    public static void reportStartupStay(boolean start) {
        if (start) {
            MtaHelper.traceEventStart("启动页面停留时间", null);
            startupStaying = true;
        } else if (startupStaying){
            startupStaying = false;
            MtaHelper.traceEventEnd("启动页面停留时间", null);
        }
    }

    public static void reportWithDay(String event, Properties properties){
        ensureInit();
        MtaReportByDay.getInstance().reportEvent(event, properties);
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * The flag is set before init runs, so init is attempted at most once.
     */
    private static void ensureInit() {
        if (!reportInitialized) {
            reportInitialized = true;
            MtaReportByDay.getInstance().init(appContext, CFSystemUtils.readChannel(appContext));
        }
    }
}
