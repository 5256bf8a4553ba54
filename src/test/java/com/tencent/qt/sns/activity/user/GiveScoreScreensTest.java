/*
 * Drives the give-score flow against served replies. The friend-list query returns two uuids, the
 * profile query gives each uuid a nickname, and the give and score-status queries answer with
 * success. The test opens the score screen from the signed-in main screen and taps its give
 * button. It waits for both friends to be listed with a give action, then taps the first friend's
 * action and expects only that row to turn to given.
 */
package com.tencent.qt.sns.activity.user;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.tencent.qt.base.protocol.cf.personplay.*;
import com.tencent.qt.base.protocol.member.*;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.user.score.GetScoreActivity;

import okio.ByteString;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Giving score: the signed-in player's friends are listed, and the one given to is marked. */
public class GiveScoreScreensTest extends QQSignedInRun {

    @Test
    public void giveScoreListsTheFriendsAndMarksTheOneGivenTo() throws Exception {
        serve(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_GET_USER_FRIEND_LIST,
                new GetCommunityFriendListRsp.Builder().result(0).operstate(1).finishflag(1).uuid_list(Arrays.asList("uuid-a", "uuid-b"))
                        .relmdvalue(ByteString.encodeUtf8("md5")).endindex(2).build());
        // Each pair is one of the two uuids served in the friend list above, with the nickname its
        // profile carries under the base-nick attribute id, so every listed friend gets a name.
        List<UserInfoTlv> users = new ArrayList<>();
        for (String[] user : new String[][]{{"uuid-a", "阿强"}, {"uuid-b", "阿珍"}}) {
            users.add(new UserInfoTlv.Builder().uuid(user[0]).user_profile(Arrays.asList(new Profile_attrInfo.Builder()
                    .tid((long) UserInfoTids.UserInfo_Base_Nick.getValue()).str_value(ByteString.encodeUtf8(user[1])).build())).build());
        }
        serve(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE,
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(users).build());
        serve(grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY, _event_bet_subcmd_type.SUBCMD_GIVE_FRI_SCORE,
                new CollectClipProto.Builder().result(0).give_fri_score_rsp(new GiveFriScoreRsp.Builder().give_fri_score(20).build()).build());
        serve(grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY, _event_bet_subcmd_type.SUBCMD_GET_SCORE_STAT_UUID,
                new CollectClipProto.Builder().result(0).get_scorestat_uuid_rsp(new GetScoreStatUuidRsp.Builder().active_stat(1)
                        .daily_bet_stat(1).reborn_stat(1).give_fri_stat(1).build()).build());
        GetScoreActivity.start(signIn());
        Activity getScore = ScreenRun.startNext();
        getScore.findViewById(R.id.button4).performClick(); // 赠送积分
        Activity give = ScreenRun.startNext();
        View list = give.findViewById(R.id.xList);
        waitFor(() -> ScreenRun.rows(list).contains("|阿珍|"));
        // Rows read as one brace group per row with each text between bars, so this expects both
        // friends in served order, each still offering the give action.
        assertTrue(ScreenRun.rows(list), ScreenRun.rows(list).contains("{|阿强||赠送|}{|阿珍||赠送|}"));
        ((ListView) list).getChildAt(((ListView) list).getHeaderViewsCount()).findViewById(R.id.btn_operate).performClick();
        // The child at the header count is the first friend's row only while the list sits at its
        // top; its button should turn that row alone to given and leave the second row offering
        // the give action.
        waitFor(() -> ScreenRun.rows(list).contains("{|阿强||已赠送|}{|阿珍||赠送|}"));
    }

}
