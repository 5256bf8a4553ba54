/*
 * Lists the user's game areas, each with a switch that sets that area's game data to public
 * (privacy 1) or not (0). Area loading and database writes run on CFContext's IO looper through
 * postToHandler, and load results are moved back to the UI thread before the list is touched.
 * Flipping a switch sends a SetUserPrivacyReq through NetworkEngine with a PrivacyHandler that
 * remembers the area's privacy from before the request. A success response stores the new value
 * and saves the area; an error, parse failure or timeout restores the old value and rebinds the
 * list.
 */
package com.tencent.qt.sns.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.DefaultHandler;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.cfdataproxy.SetUserPrivacyReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.SetUserPrivacyRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.ex.loader.GameAreaLoadManager;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.db.card.GameAreaExDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qt.sns.views.SlideSwitch;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * 游戏资料公开设置
 *
 */
@SuppressLint("NewApi")
public class GameRightSettingActivity extends TitleBarActivity {

    /**
     * Cached lookups of one row's label and switch.
     */
    static class RightViewHolder {
        TextView labelView;
        SlideSwitch switchView;
    }

    ListView rightsList;

    /**
     * Backing list for the adapter, replaced wholesale by updateAreaList.
     */
    List<GameAreaEx> areas;

    RightsAdapter adapter;

    /**
     * Created on the first postToHandler and bound to the IO looper, so posted work runs in order
     * off the UI thread.
     */
    Handler handler = null;

    private SlideSwitch.SlideListener slideListener = new SlideSwitch.SlideListener() {
        @Override
        public void onStateChanged(SlideSwitch sw, boolean on) {
            // The tag is the row position set in getView. The bounds check skips a position past
            // the current list size.
            int position = (Integer) sw.getTag();
            if (position < adapter.getCount()) {
                GameAreaEx area = (GameAreaEx) adapter.getItem(position);
                // Here only a failure to send reverts the switch; a failed response is handled
                // later by PrivacyHandler.
                if (!submitPrivacy(area, on)) {
                    // 提交失败, 恢复开关状态
                    sw.setState(!on);
                }
            }
        }
    };

    /**
     * Created lazily on the IO thread for the current uin, then reused for later saves.
     */
    GameAreaExDao areaDao = null;

    private class RightsAdapter extends BaseAdapter {
        private Context context;

        public RightsAdapter(Context c) {
            this.context = c;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return areas == null ? 0 : areas.size();
        }

        @Override
        public Object getItem(int position) {
            return (areas == null) ? null : areas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RightViewHolder viewHolder = null;

            // A recycled row reuses the holder stored in its tag when there is one; otherwise a
            // new holder is built by looking up the two views.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.listitem_rights_setting, null);
            } else {
                viewHolder = (RightViewHolder) convertView.getTag();
            }

            if (viewHolder == null) {
                viewHolder = new RightViewHolder();
                viewHolder.labelView = (TextView) convertView.findViewById(R.id.right_label);
                viewHolder.switchView = (SlideSwitch) convertView.findViewById(R.id.right_cb);
            }
            GameAreaEx area = (GameAreaEx) getItem(position);
            if (area != null) {
                viewHolder.labelView.setText(area.areaName);
                // privacy 1 shows as on, and any other value as off.
                viewHolder.switchView.setState(area.privacy == 1);
                // The position tag and the listener are set on every bind, so a recycled switch
                // reports the row it now shows.
                viewHolder.switchView.setTag(Integer.valueOf(position));
                viewHolder.switchView.setSlideListener(slideListener);
            }
            return convertView;
        }
    }

    /**
     * Callback for one privacy request. originalPrivacy is captured at construction, before any
     * response changes area.privacy, and is the value restored on failure.
     */
    private class PrivacyHandler extends DefaultHandler {
        final GameAreaEx area;

        int originalPrivacy;

        public PrivacyHandler(GameAreaEx a) {
            this.area = a;
            this.originalPrivacy = a.privacy;
        }

        @Override
        public void onMessage(Request request, Message message) {
            try {
                SetUserPrivacyRes res = QTWire.getWire().parseFrom(message.payload, SetUserPrivacyRes.class);
                // A missing result field falls back to the message's declared default.
                int result = Wire.get(res.result, SetUserPrivacyRes.DEFAULT_RESULT);
                TLog.logFormat("GameRightSettingActivity", "SetUserPrivacyRes result = %d", result);
                // A result of 0 is success. If the response omits privacy, the area keeps its
                // pre-request value, and the database write is posted to the IO looper.
                if (result == 0) {
                    // success
                    area.privacy = Wire.get(res.privacy, originalPrivacy);
                    postToHandler(new Runnable() {
                        @Override
                        public void run() {
                            if (areaDao == null) {
                                areaDao = new GameAreaExDao(getApplicationContext(), AuthorizeSession.getInstance().getUin());
                            }
                            areaDao.save(area);
                        }
                    });
                } else {
                    String errorInfo = Wire.get(res.error_msg, "");
                    if (!TextUtils.isEmpty(errorInfo)) {
                        TLog.e("GameRightSettingActivity", "SetUserPrivacy failed, cause = " + errorInfo);
                    }
                    area.privacy = originalPrivacy;
                    // The list is rebound only while the activity is alive, so the switch shows
                    // the restored value again.
                    if (!isDestroyed() && !isFinishing()) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                TLog.logException(e);
                area.privacy = originalPrivacy;
                if (!isDestroyed() && !isFinishing()) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * A timeout counts as failure and also restores the old value.
         */
        @Override
        public void onTimeout(Request request) {
            area.privacy = originalPrivacy;
            if (!isDestroyed() && !isFinishing()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_game_rights_setting;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        rightsList = (ListView) findViewById(R.id.game_rights_list);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("游戏资料公开设置");

        areas = new ArrayList<GameAreaEx>();
        adapter = new RightsAdapter(this);
        rightsList.setAdapter(adapter);

        // Loading starts on the IO looper once the empty list and adapter are in place.
        postToHandler(new Runnable() {
            @Override
            public void run() {
                loadGameRights();
            }
        });
    }

    /**
     * Creates handler on CFContext's IO looper the first time, then posts the runnable to it.
     */
    protected void postToHandler(Runnable runnable) {
        if (handler == null) {
            Looper looper = CFContext.getIoLooper();
            handler = new Handler(looper);
        }
        handler.post(runnable);
    }

    // 获取游戏资料公开度设置数据
    private void loadGameRights() {

        // Without a session id nothing is requested and the list stays empty.
        String uuid = AuthorizeSession.getInstance().getSessionId();
        if (TextUtils.isEmpty(uuid)) {
            TLog.e("GameRightSettingActivity", "what!!!no uuid!fuck anyway!");
            return;
        }

        new GameAreaLoadManager(AuthorizeSession.getInstance().getSessionId()).loadAreas(new GameAreaLoadManager.LoaderCallback() {

            @Override
            public void onTimeout() {
                // A timeout shows the empty view only when nothing has been loaded yet, so an
                // earlier list stays visible.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isDestroyed() || isFinishing()) {
                            return;
                        }
                        if (areas == null || areas.size() == 0) {
                            showEmptyView();
                            rightsList.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onResult(final boolean success, final List<GameAreaEx> areas2) {
                // 回调可能在子线程, 切回主线程更新界面
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load (success false) leaves the screen unchanged.
                        if (success) {
                            if (areas2 == null || areas2.size() <= 0) {
                                showEmptyHintUnchecked("暂无可设置的大区!");
                                showEmptyView();
                                rightsList.setVisibility(View.INVISIBLE);
                            } else {
                                hideEmptyView();
                                rightsList.setVisibility(View.VISIBLE);
                                updateAreaList(areas2);
                            }
                        }
                    }
                });

            }

            @Override
            public void onLoading(boolean cacheExists) {
            }
        });
    }

    /**
     * Activity.isDestroyed exists only from API 17. On older platforms the call throws, the
     * Throwable is caught and the activity is treated as not destroyed.
     */
    @Override
    public boolean isDestroyed() {
        boolean isDestroyed = false;
        try {
            isDestroyed = super.isDestroyed();
        } catch (Throwable ignored) {
        }
        return isDestroyed;
    }

    private void updateAreaList(List<GameAreaEx> areas2) {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        // The list is replaced, and the adapter is notified unless both the old and new lists are
        // empty. For example, 0 old and 3 new areas differ, so the rows are logged and the adapter
        // refreshed.
        int oldCount = 0;
        if (this.areas != null) {
            oldCount = this.areas.size();
        }
        int newCount = areas2.size();

        this.areas = areas2;

        if ((oldCount != newCount) || oldCount != 0) {
            for (GameAreaEx a : areas2) {
                TLog.logFormat("GameRightSettingActivity", "game area id = %d, name = %s, privacy = %d",
                        a.areaId, a.areaName, a.privacy);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when a request was handed to NetworkEngine (its return value is not -1). It
     * returns false when there is no session id or sending failed. The privacy field is 1 for on
     * and 0 for off, and the uuid is sent as UTF-8 bytes.
     */
    private boolean submitPrivacy(GameAreaEx area, boolean on) {
        boolean submitResult = false;

        String uuid = AuthorizeSession.getInstance().getSessionId();
        if (TextUtils.isEmpty(uuid)) {
            TLog.e("GameRightSettingActivity", "what!!!no uuid!fuck anyway!");
        } else {
            SetUserPrivacyReq.Builder builder = new SetUserPrivacyReq.Builder();
            builder.uuid(ByteString.encodeUtf8(uuid));
            builder.area_id(area.areaId);
            builder.privacy(on ? 1 : 0);

            byte[] req = builder.build().toByteArray();
            // A new handler per request ties each response to its own area and prior value.
            PrivacyHandler handler = new PrivacyHandler(area);
            int result = NetworkEngine.shareEngine().sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                    cf_data_proxy_subcmd.SUBCMD_SET_USER_PRIVACY.getValue(), req, handler);
            submitResult = (result != -1);
        }

        return submitResult;
    }
}
