/*
 * Process-wide singleton for local news bookkeeping. It wraps NewsDao to save, look up, clear and
 * expire stored news. It judges whether an entry's date range is still valid against a server time
 * read once from preferences, and it sends a protobuf request that clears lottery upgrade info.
 * Methods that open their own NewsDao build it with the uin current at call time.
 */
package com.tencent.qt.sns.activity.info.data;

import android.content.Context;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.alg.util.PreferenceUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.ClearLotteryNumUpgradeInfoReq;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.ClearLotteryNumUpgradeInfoRsp;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_cmd;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_subcmd;
import com.tencent.qt.base.protocol.scoresvr.biz_types;
import com.tencent.qt.sns.activity.info.NewsEntry;
import com.tencent.qt.sns.db.news.NewsDao;
import com.tencent.qt.sns.db.news.NewsInfo;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.step.CFContext;

public class NewsManager {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static NewsManager instance;
    /**
     * Static, so it is shared by every instance. -1 means unknown; loadServerTime fills it only
     * while it is still -1, and nothing in this class writes it afterwards.
     */
    private static long serverTime = -1;
    private int newCount;
    private int totalCount;
    private final long validDuration = 86400L;
    private Context context;

    /**
     * Public, so direct construction bypasses the singleton but still shares the static
     * serverTime.
     */
    public NewsManager() {
        context = CFContext.getContext();
        loadServerTime();
    }

    public static NewsManager getInstance() {
        // Locking on the class makes the check-then-create step atomic, so concurrent first
        // callers get the same instance.
        synchronized (NewsManager.class) {
            if (instance == null)
                instance = new NewsManager();
            return instance;
        }
    }

    /**
     * Reads the value from the preferences named after the package. If none is stored it stays -1,
     * and isCacheValid then always returns false.
     */
    private void loadServerTime() {
        if (serverTime == -1) {
            Context context = CFContext.getContext();
            serverTime = new PreferenceUtils(context, context.getPackageName()).getLong("serverTime", -1L);
        }
    }

    /**
     * 清理当前用户的所有资讯缓存
     */
    public void clearAllNews() {
        new NewsDao(context, AuthorizeSession.getInstance().getUin()).deleteAll();
    }

    /***
     * 删除指定时间之前的本地化数据
     */
    public void removeNews(int expireDays) {
        new NewsDao(context, AuthorizeSession.getInstance().getUin()).clearOld(expireDays);
    }

    /**
     * 是否保存过该条资讯
     */
    public boolean isNewsSaved(NewsDao newsDao, NewsEntry info) {
        // Uses the caller's DAO rather than one for the current account. A lookup failure is
        // logged and counted as not saved.
        try {
            if (newsDao.findByNewsId(Long.toString(info.id)) != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void saveNews(NewsEntry info) {
        // Upserts by news id, which is the entry's numeric id as a decimal string (id 42 becomes
        // "42"). Only the URL and id are set on the stored record.
        NewsDao dao = new NewsDao(context, AuthorizeSession.getInstance().getUin());
        NewsInfo newsInfo = new NewsInfo();
        newsInfo.newsUrl = info.url;
        newsInfo.newsId = Long.toString(info.id);
        if (dao.findByNewsId(newsInfo.newsId) != null) {
            dao.updateNews(newsInfo);
        } else {
            dao.insert(newsInfo);
        }
    }

    /**
     * 当前时间与缓存的截止日期
     */
    public boolean isCacheValid(NewsEntry info) {
        boolean isValid = false;
        try {
            // Valid only when serverTime is known, both dates are present, serverTime is before
            // endDate, and beginDate lies within 259200000 ms (3 × 86400 × 1000) of serverTime in
            // either direction. For example, a begin date 2 days after serverTime passes that
            // check, and one 4 days before fails it.
            if (serverTime != -1 && info.beginDate != null && info.endDate != null) {
                // 开始时间与服务器时间相差不超过3天
                if (serverTime < info.endDate.getTime()
                        && Math.abs(info.beginDate.getTime() - serverTime) < 259200000L) {
                    isValid = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    public int getNewCount() {
        return newCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void resetCounts() {
        this.newCount = 0;
        this.totalCount = 0;
    }

    /**
     * 清理抽奖次数
     */
    public void clearLotteryChance() {
        // The request carries the MCF business type and the session id encoded as UTF-8 bytes.
        ClearLotteryNumUpgradeInfoReq.Builder reqBuilder = new ClearLotteryNumUpgradeInfoReq.Builder();
        reqBuilder.biz_type(biz_types.BIZ_TYPE_MCF.getValue());
        reqBuilder.uuid(ByteStringUtils.encodeUtf8(AuthorizeSession.getInstance().getSessionId()));
        reqBuilder.client_type(15);

        MessageHandler handler = new MessageHandler() {
            @Override
            public boolean match(int command, int subcmd, int seqNo) {
                return command == giftsvr_cmd.CMD_GIFT_SVR.getValue() && subcmd == giftsvr_subcmd.SUBCMD_CLEAR_LOTTERY_NUM_UPGRADE_INFO.getValue();
            }

            @Override
            public void onMessage(Request request, Message message) {
                // Command and subcommand are checked again before parsing, so only the
                // clear-lottery reply is decoded. Its result is only logged, and timeouts are
                // ignored.
                if (!match(message.command, message.subcmd, message.sequenceNumber)) {
                    return;
                }

                try {
                    ClearLotteryNumUpgradeInfoRsp msg = QTWire.getWire().parseFrom(message.payload, ClearLotteryNumUpgradeInfoRsp.class);

                    // Wire.get falls back to DEFAULT_RESULT when the result field is absent.
                    int result = Wire.get(msg.result, ClearLotteryNumUpgradeInfoRsp.DEFAULT_RESULT);

                    TLog.i("EventLotteryLoader", "clear lottery chance result:" + result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTimeout(Request request) {

            }
        };
        NetworkEngine.shareEngine().sendRequest(giftsvr_cmd.CMD_GIFT_SVR.getValue(), giftsvr_subcmd.SUBCMD_CLEAR_LOTTERY_NUM_UPGRADE_INFO.getValue(), reqBuilder.build().toByteArray(), handler);

    }
}
