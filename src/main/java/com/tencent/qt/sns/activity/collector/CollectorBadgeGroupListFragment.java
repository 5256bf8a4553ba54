/*
 * Lists the user's badge groups and handles the "set main badge" action on an item. onUserInteract
 * reads an event ID from the first argument and dispatches through the listeners map; event 1 is
 * the only one registered. That handler snapshots the items currently flagged as main, shows a
 * progress dialog and sends the set request. On success, on the UI thread, it clears the old
 * flags, flags the chosen group, caches and publishes its badge, and refreshes the list. On
 * failure it updates the progress message. parseArgs must find a zone context, because the request
 * and the cache key both use userContext.
 */
package com.tencent.qt.sns.activity.collector;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.tencent.common.ui.SmartProgressHelper;
import com.tencent.dslist.BaseItem;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.sns.activity.base.CFItemListFragment;
import com.tencent.qt.sns.activity.collector.model.CollectorSetMainBadgeProtocol;
import com.tencent.qt.sns.activity.collector.pojo.BadgeGroup;
import com.tencent.tgp.network.ProtocolCallbackOnUIThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的徽章列表
 *
 */
public class CollectorBadgeGroupListFragment extends CFItemListFragment {
    /**
     * Taken from the extras in parseArgs and sent with every set-main-badge request.
     */
    private UserMobileZoneContext userContext;

    /**
     * Created lazily by getProgressHelper; use that method rather than this field.
     */
    private SmartProgressHelper progressHelper;

    /**
     * An anonymous HashMap subclass filled in an instance initializer, so the listener it holds
     * captures this fragment.
     */
    private Map<Integer, BaseItem.Listener> listeners = new HashMap<Integer, BaseItem.Listener>() {
        {
            // 设置主称号事件（事件ID为1）
            put(1, new BaseItem.Listener() {
                @Override
                public void onUserInteract(BaseItem item, Object... args) {
                    final BadgeGroup badgeGroup = (BadgeGroup) item.getData();
                    // 常规主称号
                    final List<BaseItem> oldMainBadgeItemList = FPUtils.filter(getAdapter().getItems(), new FPUtils.FilterOp<BaseItem>() {
                        @Override
                        public boolean filter(BaseItem baseItem) {
                            return ((BadgeGroup) baseItem.getData()).isMainBadge();
                        }
                    });

                    CollectorReportHelper.reportSetBadgeClick(CollectorReportHelper.ClickSource.CS_BADGE_GROUP_LIST);

                    // The dialog is hidden only on success; on failure it stays up with a changed
                    // message.
                    getProgressHelper().show(getRealContext(), "设置主称号中...");
                    new CollectorSetMainBadgeProtocol().request(new CollectorSetMainBadgeProtocol.Param(
                                    userContext,
                                    badgeGroup.getGroupId(),
                                    badgeGroup.getBadgeId()
                            ),
                            new ProtocolCallbackOnUIThread() {
                                @Override
                                public void handleSuccess(Object o) {
                                    // The response object is cast to the request Param;
                                    // handleSetSuccess is a plain method of this callback, not an
                                    // override.
                                    handleSetSuccess((CollectorSetMainBadgeProtocol.Param) o);
                                }

                                public void handleSetSuccess(CollectorSetMainBadgeProtocol.Param param) {
                                    // If the fragment was destroyed before the response arrived,
                                    // the UI and list updates are skipped.
                                    if (isDestroyed_()) {
                                        return;
                                    }
                                    getProgressHelper().hide();
                                    // Old flags are cleared before the new one is set. So if the
                                    // tapped group was already main, it is in the snapshot, is
                                    // cleared here and then set true again below.
                                    FPUtils.visit(oldMainBadgeItemList, new FPUtils.VisitOp<BaseItem>() {
                                        @Override
                                        public void visit(BaseItem baseItem) {
                                            ((BadgeGroup) baseItem.getData()).setMainBadge(false);
                                        }
                                    });
                                    badgeGroup.setMainBadge(true);
                                    // The badge is cached first and then published, so listeners
                                    // that read the cache already see the new badge.
                                    CollectorCacheManager.saveMainBadge(userContext, badgeGroup.getOutsideBadge());
                                    CollectorCommon.OnMainBadgeUpdateEvent.publish(userContext, badgeGroup.getOutsideBadge());
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void handleFailure(int i, String s) {
                                    if (isDestroyed_()) {
                                        return;
                                    }
                                    getProgressHelper().updateMessage("设置主称号失败");
                                }
                            });
                }
            });
        }
    };

    /**
     * Returns -1 for null or empty args or a non-Integer first argument. For example, (1, x) gives
     * 1 and ("1") gives -1; no listener is stored under -1, so such interactions are dropped.
     */
    private static int getEventId(Object... args) {
        if (args == null || args.length <= 0) {
            return -1;
        }
        return (args[0] instanceof Integer) ? ((int) args[0]) : -1;
    }

    @Override
    protected boolean parseArgs(Bundle bundle) {
        // The base class must accept the bundle first; the zone context is then read from the
        // inherited extras.
        boolean result = super.parseArgs(bundle);
        if (!result) {
            return false;
        }
        // The do-while(false) block lets break jump straight to the single return.
        do {
            {
                UserMobileZoneContext userMobileZoneContext = CollectorCommon.getZoneContext(extras);
                if (userMobileZoneContext != null) {
                    userContext = userMobileZoneContext;
                } else {
                    // A missing zone context makes argument parsing fail.
                    result = false;
                    break;
                }
            }
        } while (false);
        return result;
    }

    @NonNull
    private SmartProgressHelper getProgressHelper() {
        if (progressHelper == null) {
            progressHelper = new SmartProgressHelper();
        }
        return progressHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getProgressHelper creates a helper if none was shown, so destroy always has an object to
        // act on.
        getProgressHelper().destroy();
    }

    @Override
    public void onUserInteract(BaseItem item, Object... args) {
        // An unregistered event ID returns a null listener, and the interaction is ignored.
        BaseItem.Listener listener = listeners.get(getEventId(args));
        if (listener != null) {
            listener.onUserInteract(item, args);
        }
    }
}
