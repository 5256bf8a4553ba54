/*
 * Lets the signed-in user change two account-wide privacy flags and one privacy flag per game
 * area, with every change sent to the server. The two account switches are filled from the user
 * record that DataCenter returns. Any toggle sends both flags through AccountProfile, and the
 * reply either stores them or puts the switches back. The game-area list comes from
 * GameAreaLoadManager. Each row toggle sends its own SetUserPrivacyReq, and a
 * PrivacyRequestHandler restores or saves that area when the reply arrives. The shared
 * suppressListener flag keeps programmatic switch updates from being treated as user edits.
 */
package com.tencent.qt.sns.activity.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.DeviceManager;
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
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.ex.loader.GameAreaLoadManager;
import com.tencent.qt.sns.datacenter.models.CacheUser;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.db.card.GameAreaExDao;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.AccountProfile;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qt.sns.views.SlideSwitch;
import com.tencent.qtcf.common2.Utils2;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class PrivacySettingsActivity extends TitleBarActivity {
    /**
     * Account-level switches: verifySwitch maps to User.verifyFlag and searchSwitch to
     * User.searchFlag, both using the 2=private / 1=public encoding.
     */
    private SlideSwitch verifySwitch;
    private SlideSwitch searchSwitch;

    /**
     * 更新UI
     */
    private boolean suppressListener;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_privacy_setting;
    }



    private ProgressDialog progressDialog;

    /**
     * Finds the views and attaches the shared listener before loadUserConfig. Applying a loaded
     * config calls setState on these switches, so they must already exist at that point.
     */
    @Override
    protected void initLayout() {
        super.initLayout();

        verifySwitch = (SlideSwitch) findViewById(R.id.checkBox_verification);
        searchSwitch = (SlideSwitch) findViewById(R.id.checkBox_canbesearch);

        verifySwitch.setSlideListener(switchListener);
        searchSwitch.setSlideListener(switchListener);

        gameRightsList = (ListView) findViewById(R.id.game_rights_list);

        loadUserConfig();
    }

    private void enableSwitches() {
        searchSwitch.setEnabled(true);
        verifySwitch.setEnabled(true);
    }

    /**
     * Both flags are always sent together, even when only one switch moved. The AccountProfile
     * instance is created on first use and reused afterwards.
     */
    private void savePrivacy(int verifyFlag, int searchFlag) {
        if (accountProfile == null) {
            accountProfile = new AccountProfile();
        }

        accountProfile.requestSetPrivacyProfile(verifyFlag, searchFlag,
                accountProfileListener);
    }

    private void loadUserConfig() {
        // Asks DataCenter to fetch the user record for the current session from the network. The
        // return value may already hold a cached record, and the listener fires later with the
        // fresh one.
        cacheUser = (CacheUser) DataCenter.getInstance().getUser(
                AuthorizeSession.getInstance().getSessionId(), new DataCenter.DataListener() {
                    @Override
                    public void onError(int errno) {
                        hideProgressDialog();
                        Toast.makeText(PrivacySettingsActivity.this, "似乎网络有问题", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onDataStateChanged(BaseCacheData cacheData,
                            BaseCacheData.DataState dataState) {
                        if (cacheData != null && cacheData instanceof CacheUser) {
                            final CacheUser cUser = (CacheUser) cacheData;
                            Utils2.noOp("PrivaceSettingsActivity", "config from server is: verifyFlag="
                                    + cUser.verifyFlag + "searchFlag="
                                    + cUser.searchFlag);
                            applyUserPrivacy(cUser);
                            hideProgressDialog();
                        } else {
                            hideProgressDialog();
                            Toast.makeText(PrivacySettingsActivity.this, "服务器出错了", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);

        // A cached record that has a name is shown at once. Otherwise a blocking dialog stays up
        // until the listener either applies the server data or reports an error.
        if (null != cacheUser && null != cacheUser.name) {
            applyUserPrivacy(cacheUser);
        } else {
            showProgressDialog();
        }
    }

    /**
     * Raises suppressListener around setState so that switchListener does not treat these
     * programmatic changes as user edits and resend the same values to the server.
     */
    private void applyUserPrivacy(User user) {
        suppressListener = true;

        verifySwitch.setState(isPrivacyOn(user.verifyFlag));
        searchSwitch.setState(isPrivacyOn(user.searchFlag));

        suppressListener = false;
    }

    /**
     * Reads both switches at the moment of the change rather than only the one that moved. For
     * example, turning search off while verify is on sends verifyFlag=2 and searchFlag=1.
     */
    private SlideSwitch.SlideListener switchListener = new SlideSwitch.SlideListener() {
        @Override
        public void onStateChanged(SlideSwitch v, boolean isOpen) {
            if (!suppressListener) {
                final int verifyFlag = toPrivacyValue(verifySwitch.isOpen());
                final int searchFlag = toPrivacyValue(searchSwitch.isOpen());
                savePrivacy(verifyFlag, searchFlag);
            }
        }
    };

    private AccountProfile.OnAccountProfileListener accountProfileListener = new AccountProfile.OnAccountProfileListener() {
        @Override
        public void onSetProfileResult(int result, String error) {
            // Result 0 means the server accepted the values. The current switch states are then
            // written into cacheUser and persisted. Any other result reapplies cacheUser's stored
            // flags, which moves the switches back to the last saved values.
            if (result == 0) {
                cacheUser.verifyFlag = toPrivacyValue(verifySwitch.isOpen());
                cacheUser.searchFlag = toPrivacyValue(searchSwitch.isOpen());
                cacheUser.saveToDisk();
                enableSwitches();
            } else {
                applyUserPrivacy(cacheUser);
                enableSwitches();
            }
        }

        @Override
        public void onUserListResult(int result, String error, List<User> users) {
            // here we don't care about user list
        }
    };

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    private AccountProfile accountProfile;
    private CacheUser cacheUser;

    @Override
    protected void initData() {
        super.initData();

        setTitle("隐私设置");
        // The list starts empty, so the adapter reports zero rows until loadGameAreas delivers
        // data.
        gameAreas = new ArrayList<GameAreaEx>();
        adapter = new RightsAdapter(this);
        gameRightsList.setAdapter(adapter);

        loadGameAreas();
    }

    /**
     * The dialog is created once and reused. It cannot be cancelled by the user, so only
     * hideProgressDialog closes it.
     */
    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("配置更新");
            progressDialog.setMessage("等一下...");
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * 是否私密
     *
     * @param privacyFlag 取值[2=私密 1=公开]
     */
    private boolean isPrivacyOn(int privacyFlag) {
        // Only 1 counts as public. Any other value, including 0, shows the switch as private.
        return privacyFlag != 1;
    }

    /**
     * 私密转输出值
     *
     * @param showPrivacy 是否私密
     */
    private int toPrivacyValue(boolean showPrivacy) {
        // Inverse of isPrivacyOn for the two values it handles: true gives 2, false gives 1.
        return showPrivacy ? 2 : 1;
    }

    /*------------ game area config list --------------*/
    ListView gameRightsList;
    RightsAdapter adapter;
    /**
     * Shared data source for RightsAdapter. It is replaced as a whole by showGameAreas, never
     * edited in place.
     */
    List<GameAreaEx> gameAreas;

    private void loadGameAreas() {
        final String uuid = AuthorizeSession.getInstance().getSessionId();
        // Without a session id nothing is loaded, and the list keeps its initial empty adapter.
        if (TextUtils.isEmpty(uuid)) {
            TLog.e("PrivaceSettingsActivity", "what!!!no uuid!fuck anyway!");
        } else {
            GameAreaLoadManager mgr = new GameAreaLoadManager(AuthorizeSession.getInstance().getSessionId());
            mgr.loadAreas(new GameAreaLoadManager.LoaderCallback() {
                @Override
                public void onResult(final boolean success, final List<GameAreaEx> areas) {
                    // The loader's callbacks are hopped onto the UI thread before any view is
                    // touched.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (success) {
                                // A successful, non-empty load shows the list. A successful empty
                                // load hides it. A failed load leaves the view unchanged.
                                if (areas != null && areas.size() > 0) {
                                    hideEmptyView();
                                    gameRightsList.setVisibility(View.VISIBLE);
                                    showGameAreas(areas);
                                } else {
                                    gameRightsList.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onLoading(boolean loading) {
                }

                @Override
                public void onTimeout() {
                    // On timeout the list is hidden only when no areas were shown before, so data
                    // from an earlier load stays visible.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishingOrDestroyed()
                                    && !isFinishing()) {
                                if (gameAreas == null
                                        || gameAreas.size() == 0) {
                                    gameRightsList.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Skips work once the activity is finishing. The new list is assigned before the check, so the
     * adapter always reads the latest values.
     */
    private void showGameAreas(List<GameAreaEx> values) {
        if (isFinishingOrDestroyed()) {
            return;
        }

        int oldSize = 0;
        if (gameAreas != null) {
            oldSize = gameAreas.size();
        }

        int newSize = values.size();

        gameAreas = values;
        // A refresh is skipped only when both the old and new lists are empty. Otherwise the rows
        // are redrawn and the list is resized.
        if (oldSize != newSize
                || oldSize != 0) {
            for (GameAreaEx area : values) {
                TLog.logFormat("PrivaceSettingsActivity", "game area id = %d, name = %s, privacy = %d", area.areaId, area.areaName, area.privacy);
            }

            adapter.notifyDataSetChanged();

            adjustListHeight(50);
        }
    }

    /**
     * The list height is fixed rather than wrap-content, so it must be recomputed whenever the row
     * count changes.
     */
    private void adjustListHeight(int pxPerItem) {
        // sizes the list to hold every row plus one spare row
        ListAdapter mAdapter = gameRightsList.getAdapter();
        if (mAdapter == null) {
            return;
        }

        int n = mAdapter.getCount();
        // Each row is pxPerItem converted from dp plus one pixel, multiplied by count+1. For
        // example, if dpToPx gives 100 for 50 and 20 for 10, three rows give 101*4+20 = 424 px.
        // With zero rows, only the 10 dp margin remains.
        int totalHeight = (n > 0 ? DeviceManager.dpToPx(CFContext.getContext(), pxPerItem) + 1 : 0)
                * (mAdapter.getCount() + 1);
        ViewGroup.LayoutParams params = gameRightsList.getLayoutParams();
        params.height = totalHeight
                + DeviceManager.dpToPx(CFContext.getContext(), 10);
        gameRightsList.setLayoutParams(params);
    }

    /**
     * Reads gameAreas from the activity directly, so it has no data of its own. A null list gives
     * zero rows and null items.
     */
    class RightsAdapter extends BaseAdapter {
        private Context context;

        public RightsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return gameAreas == null ? 0 : gameAreas.size();
        }

        @Override
        public Object getItem(int position) {
            return gameAreas == null ? null : gameAreas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row's tag is read as its holder. When no holder is found there, the label and
         * toggle are looked up again from the row view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View convertview;
            SwitchRowHolder holder = null;

            if (convertView == null) {
                convertview = View.inflate(context, R.layout.listitem_rights_setting, null);
            } else {
                convertview = convertView;
                holder = (SwitchRowHolder) convertview.getTag();
            }

            if (holder == null) {
                holder = new SwitchRowHolder();
                holder.label = (TextView) convertview.findViewById(R.id.right_label);
                holder.toggle = (SlideSwitch) convertview.findViewById(R.id.right_cb);
            }

            GameAreaEx area = (GameAreaEx) this.getItem(position);

            if (null != area) {
                holder.label.setText(area.areaName);

                // An area is drawn as open only when its privacy is exactly 1. This matches
                // setAreaPrivacy, which sends 1 for open and 0 otherwise. suppressListener is
                // raised so that drawing does not count as a user toggle.
                suppressListener = true;
                holder.toggle.setState(area.privacy == 1);
                suppressListener = false;
                // The tag stores the row position, which rightSwitchListener uses to find the
                // matching area.
                holder.toggle.setTag(position);
                holder.toggle.setSlideListener(rightSwitchListener);
            }

            return convertview;
        }
    }

    static class SwitchRowHolder {
        TextView label;
        SlideSwitch toggle;
    }

    /**
     * Per-area toggle handler. It ignores programmatic state changes and checks the tagged index
     * against the current count, because the list may have been replaced since the row was drawn.
     */
    private SlideSwitch.SlideListener rightSwitchListener = new SlideSwitch.SlideListener() {
        @Override
        public void onStateChanged(SlideSwitch v, boolean isOpen) {
            if (suppressListener) {
                return;
            }
            int index = (Integer) v.getTag();

            if (index < adapter.getCount()) {
                GameAreaEx item = (GameAreaEx) adapter.getItem(index);

                // The area's stored privacy is not changed here, only after the server replies. If
                // the request could not be sent, the switch is flipped straight back to its
                // previous position.
                if (!setAreaPrivacy(item, isOpen)) {
                    v.setState(!isOpen);
                }
            }
        }
    };

    /**
     * Created lazily on the UI thread for the signed-in uin and reused for every saved area.
     */
    GameAreaExDao gameAreaDao = null;

    /**
     * Returns true only when a session id exists and NetworkEngine returns a request id other than
     * -1. The reply is handled by a new PrivacyRequestHandler bound to this area.
     */
    private boolean setAreaPrivacy(GameAreaEx area, boolean isOpen) {
        boolean isSent = false;

        String uuid = AuthorizeSession.getInstance().getSessionId();
        if (TextUtils.isEmpty(uuid)) {
            TLog.e("PrivaceSettingsActivity", "what!!!no uuid!fuck anyway!");
        } else {
            SetUserPrivacyReq.Builder builder = new SetUserPrivacyReq.Builder();
            // The session id is sent as UTF-8 bytes in the uuid field.
            builder.uuid(ByteString.encodeUtf8(uuid));
            builder.area_id(area.areaId);
            builder.privacy(isOpen ? 1 : 0);
            byte[] body = builder.build().toByteArray();
            PrivacyRequestHandler handler = new PrivacyRequestHandler(area);
            int requestId = NetworkEngine.shareEngine().sendRequest(
                    cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                    cf_data_proxy_subcmd.SUBCMD_SET_USER_PRIVACY.getValue(),
                    body, handler);

            isSent = requestId != -1;
        }

        return isSent;
    }

    /**
     * Each handler belongs to one request and one area. It keeps the area's privacy from the
     * moment of sending, so a failure can restore it.
     */
    private class PrivacyRequestHandler extends DefaultHandler {
        final GameAreaEx area;
        int originalPrivacy;

        public PrivacyRequestHandler(GameAreaEx ea) {
            area = ea;
            originalPrivacy = ea.privacy;
        }

        @Override
        public void onMessage(Request request, final Message response) {
            try {
                // Parsing errors land in the catch block below and are handled like a server
                // failure.
                SetUserPrivacyRes res = QTWire.getWire().parseFrom(response.payload, SetUserPrivacyRes.class);
                int result = Wire.get(res.result,
                        SetUserPrivacyRes.DEFAULT_RESULT);
                TLog.logFormat("PrivaceSettingsActivity", "SetUserPrivacyRes result = %d", result);
                // On success the area takes the privacy value echoed by the server, or keeps its
                // original value if the field is absent. It is then saved to the local database on
                // the UI thread.
                if (result == 0/* success */) {
                    area.privacy = Wire.get(res.privacy,
                            originalPrivacy);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (gameAreaDao == null) {
                                gameAreaDao = new GameAreaExDao(getApplicationContext(), AuthorizeSession.getInstance().getUin());
                            }

                            gameAreaDao.save(area);
                        }
                    });
                } else {
                    String errMsg = Wire.get(res.error_msg, "");
                    if (!TextUtils.isEmpty(errMsg)) {
                        TLog.e("PrivaceSettingsActivity", "SetUserPrivacy failed, cause = " + errMsg);
                    }

                    // Restoring the model and notifying the adapter redraws the row from
                    // area.privacy, which moves the toggle back to its pre-request state.
                    area.privacy = originalPrivacy;

                    if (!isDestroyed()
                            && !isFinishing()) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                TLog.printStackTrace(e);
                area.privacy = originalPrivacy;
                if (!isDestroyed()
                        && !isFinishing()) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onTimeout(Request request) {
            // A timeout is treated like a failure: the original privacy is restored and, while the
            // activity is alive, the rows are redrawn.
            area.privacy = originalPrivacy;
            if (!isDestroyed()
                    && !isFinishing()) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
