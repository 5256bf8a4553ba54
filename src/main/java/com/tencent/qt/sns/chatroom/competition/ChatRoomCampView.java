/*
 * Shows the two competing camps of a chat room with icons, names, vote shares and join buttons.
 * start() loads camp data for the room at once and every five minutes, and each result is handled
 * on the UI thread. When the result's game_id differs from the known one, the view restores the
 * user's stored camp for that game, posts a GameChangeEvent and reports the two camp ids through
 * CampCallback. bindCamps fills the views and wires the buttons, joinCamp saves a choice locally
 * and sends it to the server, and updateVoteButtons turns the current choice into button states
 * and a color.
 */
package com.tencent.qt.sns.chatroom.competition;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonListLoader;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.PoolHelper;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomCampView extends LinearLayout {
    public interface CampCallback {
        /**
         * Receives the joined team id, which may be empty or null, and an ARGB color: 0xffe24242
         * for camp A, 0xff45aae3 for camp B, grey otherwise.
         */
        void onVoteColorChanged(String teamId, int color);

        /**
         * Called with success and both ids only when the game id changed; every failure passes
         * false and empty ids, while an unchanged refresh calls nothing.
         */
        void onCampsLoaded(boolean success, String campA, String campB);
    }

    @InjectView(R.id.icon_a)
    private RoundedImageView iconA;

    @InjectView(R.id.icon_b)
    private RoundedImageView iconB;

    @InjectView(R.id.tv_name_a)
    private TextView nameA;

    @InjectView(R.id.tv_name_b)
    private TextView nameB;

    @InjectView(R.id.tv_score)
    private TextView scoreView;

    @InjectView(R.id.btn_vote_a)
    private Button voteButtonA;

    @InjectView(R.id.btn_vote_b)
    private Button voteButtonB;

    @InjectView(R.id.tv_portion_a)
    private TextView portionA;

    @InjectView(R.id.tv_portion_b)
    private TextView portionB;

    @InjectView(R.id.progress)
    private ProgressBar progressBar;

    private Handler handler;
    private String roomId;
    /**
     * Starts empty, so the first load with a non-empty game_id counts as a change and fires the
     * event and callback.
     */
    private String gameId = "";
    private CampCallback campCallback;
    private int campColor = 0xff808080;
    /**
     * Id of the camp joined for the current game; empty when none is stored, and null until a game
     * id first arrives, which updateVoteButtons treats like empty.
     */
    private String teamId;

    public ChatRoomCampView(Context context) {
        super(context);
        init(context);
    }

    public ChatRoomCampView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setCampCallback(CampCallback campCallback) {
        this.campCallback = campCallback;
    }

    /**
     * Only stores the id; start() must follow, since loadCamps returns without a room id.
     */
    public void setRoomInfo(String roomId) {
        this.roomId = roomId;
        onRoomInfoChanged();
    }

    public void start() {
        loadCamps();
        handler.removeCallbacks(refreshRunnable);
        // Removing first keeps repeated start() calls from stacking refresh chains.
        handler.postDelayed(refreshRunnable, 5 * 60 * 1000);
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    private void init(Context context) {
        // Inflates the layout into this view before injecting, since the injected fields are
        // children of that layout.
        inflate(context, R.layout.view_competition_camp, this);
        InjectUtil.inject(this, this);
        handler = new Handler();
    }

    private void onRoomInfoChanged() {

    }

    /**
     * Re-posts itself before loading so the cycle keeps running even when loadCamps returns early.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 5 * 60 * 1000);
            loadCamps();
        }
    };

    private void loadCamps() {
        // Without a room id nothing is loaded and no callback fires.
        if (TextUtils.isEmpty(roomId)) return;
        final String url = UrlUtil.resolveUrl(String.format("/php_cgi/cf_news/php/chatroom/varcache_match.php?chatroom_id=%s", roomId));

        new JsonListLoader(url).load(false, new JsonListLoader.LoadCallback() {
            @Override
            public void onLoaded(final Downloader.ResultCode resultCode, final JSONObject object) {
                // The result is handled on the UI thread because it updates views and callback
                // state.
                MainLooper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TLog.log("ChatRoomCampView", "load url:" + url);
                        // A fresh or a locally cached result is accepted; a null object or any
                        // other result code reports failure.
                        if (object != null && (resultCode == Downloader.ResultCode.SUCCESS || resultCode == Downloader.ResultCode.FROM_LOCAL)) {
                            try {
                                TLog.log("ChatRoomCampView", "result:" + object.toString());
                                // A missing code, data or game_id throws and is turned into a
                                // failure by the catch below.
                                int code = object.getInt("code");
                                if (code != 0) {
                                    notifyLoadFailed();
                                } else {
                                    JSONArray data = object.getJSONArray("data");
                                    // Exactly two camps are required; one or three entries report
                                    // failure and leave the views as they were.
                                    if (data.length() != 2) {
                                        notifyLoadFailed();
                                    } else {
                                        boolean gameChanged = false;
                                        String newGameId = object.getString("game_id");
                                        // An empty game_id keeps the previous game and its stored
                                        // choice.
                                        if (!TextUtils.isEmpty(newGameId) && !newGameId.equals(gameId)) {
                                            gameId = newGameId;
                                            // Must follow the gameId update because the storage
                                            // key includes the game id.
                                            restoreTeamId();
                                            gameChanged = true;
                                            GameChangeEvent event = new GameChangeEvent();
                                            event.gameId = gameId;
                                            NotificationCenter.getInstance().post(event);
                                        }

                                        final CampInfo campA = new CampInfo();
                                        campA.setData(JsonHelper.toMap(data.getJSONObject(0)));
                                        final CampInfo campB = new CampInfo();
                                        campB.setData(JsonHelper.toMap(data.getJSONObject(1)));
                                        // Binding runs on every successful load, so vote shares
                                        // refresh every five minutes even when the game is
                                        // unchanged.
                                        bindCamps(campA, campB);
                                        if (campCallback != null && gameChanged) {
                                            campCallback.onCampsLoaded(true, campA.getId(), campB.getId());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                notifyLoadFailed();
                            }
                        } else {
                            notifyLoadFailed();
                        }
                    }
                });
            }
        });
    }

    private void notifyLoadFailed() {
        if (campCallback != null) {
            campCallback.onCampsLoaded(false, "", "");
        }
    }

    private void joinCamp(final CampInfo camp, final CampInfo campA, final CampInfo campB) {
        // Joining needs both a game id and a camp id; without them the click does nothing.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(camp.getId())) return;
        // teamId and the buttons change before the request is sent, and the server response is
        // ignored, so the choice shows even if the request fails.
        teamId = camp.getId();
        updateVoteButtons(campA, campB);
        // The key combines user id and game id; user "u1" and game "g9" give
        // "key_vote_camp_for_game_u1_g9", which restoreTeamId reads back.
        PoolHelper.put("key_vote_camp_for_game_" + AuthorizeSession.getInstance().getUserId() + "_" + gameId, camp.getId());
        String url = UrlUtil.resolveUrl(String.format("/php_cgi/cf_news/php/chatroom/join_team.php?game_id=%s&team_id=%s", gameId, camp.getId()));
        new JsonListLoader(url).load(false, new JsonListLoader.LoadCallback() {
            @Override
            public void onLoaded(Downloader.ResultCode resultCode, JSONObject object) {
            }
        });
        MtaHelper.traceEvent("赛事聊天室_加入阵营点击");
    }

    private void restoreTeamId() {
        // Reads the choice stored by joinCamp for the current user and game.
        Serializable stored = PoolHelper.get("key_vote_camp_for_game_" + AuthorizeSession.getInstance().getUserId() + "_" + gameId);
        // Clears to an empty string when nothing is stored. updateVoteButtons then enables both
        // buttons.
        if (stored != null && !TextUtils.isEmpty(stored.toString())) {
            this.teamId = stored.toString();
            TLog.log("ChatRoomCampView", "teamId:" + teamId);
        } else {
            this.teamId = "";
        }
    }

    private void bindCamps(final CampInfo campA, final CampInfo campB) {
        TGPImageLoader.displayImage(campA.getImageUrl(), iconA, R.drawable.cf_ware_house_logo_gray);
        nameA.setText(campA.getName());

        TGPImageLoader.displayImage(campB.getImageUrl(), iconB, R.drawable.cf_ware_house_logo_gray);
        nameB.setText(campB.getName());

        scoreView.setText("VS");
        float aRate = 0.0f;
        float bRate = 0.0f;
        // getNum re-parses the count on each call; the total drives both shares.
        int count = campA.getNum() + campB.getNum();
        if (count > 0) {
            // For example A 30 and B 10 give a total of 40, aRate 75.0 and bRate 25.0, shown as
            // "75.0%" and "25.0%"; a total of 0 leaves both at 0.0%.
            aRate = campA.getNum() * 1.0f / count * 100.0f;
        }
        if (count > 0) {
            // Taking B as the complement keeps the two shares summing to 100 before formatting.
            bRate = 100.0f - aRate;
        }
        portionA.setText(String.format("%.1f", aRate) + "%");
        portionB.setText(String.format("%.1f", bRate) + "%");
        // Secondary progress gets A's share cut to an int, so 66.7 becomes 66.
        progressBar.setSecondaryProgress((int) aRate);

        // Listeners are replaced on each bind and capture these CampInfo objects, so a click
        // always joins a camp from the latest data.
        voteButtonA.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                joinCamp(campA, campA, campB);
            }
        });

        voteButtonB.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                joinCamp(campB, campA, campB);
            }
        });

        // Runs after binding so button states match the restored or current teamId for the new
        // camp ids.
        updateVoteButtons(campA, campB);
    }

    private void updateVoteButtons(CampInfo campA, CampInfo campB) {
        // When teamId is empty or matches neither camp, both buttons are enabled and campColor
        // returns to grey. The callback still receives the current color.
        voteButtonA.setEnabled(true);
        voteButtonA.setText("加入阵营");
        voteButtonB.setEnabled(true);
        voteButtonB.setText("加入阵营");
        campColor = 0xff808080;
        if (!TextUtils.isEmpty(teamId)) {
            // Camp A is checked first, so a teamId matching both ids marks only A.
            if (teamId.equals(campA.getId())) {
                voteButtonA.setEnabled(false);
                voteButtonA.setText("已加入");
                campColor = 0xffe24242;
            } else if (teamId.equals(campB.getId())) {
                voteButtonB.setEnabled(false);
                voteButtonB.setText("已加入");
                campColor = 0xff45aae3;
            }
        }
        if (campCallback != null) {
            // Called on every update, including the grey case, so listeners can also reset their
            // color.
            campCallback.onVoteColorChanged(teamId, campColor);
            TLog.log("ChatRoomCampView", "vote for team:" + teamId + ", color is " + campColor);
        }
    }
}
