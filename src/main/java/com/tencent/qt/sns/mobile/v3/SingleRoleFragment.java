/*
 * Base for fragments about one game role: putRoleArgs stores the uuid, the role and the self flag
 * under the keys that parseArgs reads back, so the two must stay in step.
 */
package com.tencent.qt.sns.mobile.v3;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.zone.GameRole;

import java.io.Serializable;

public abstract class SingleRoleFragment extends BaseCardListFragment {

    protected String uuid;
    protected boolean isSelf;
    protected GameRole gameRole;


    public static Bundle putRoleArgs(@NonNull Bundle args, String uuid, GameRole gameRole, boolean self) {
        args.putString("uuid", uuid);
        args.putSerializable("game_role", gameRole);
        args.putBoolean("is_self", self);
        return args;
    }

    @Override
    protected boolean parseArgs(Bundle args) {
        boolean ret = false;
        // The do/while(false) acts as a breakable block, so any failed check exits with ret false
        // and leaves the fields unchanged.
        do {
            if (!super.parseArgs(args)) break;

            if (args == null) {
                break;
            }
            String uuid = args.getString("uuid");
            if (TextUtils.isEmpty(uuid)) {
                break;
            }
            Serializable role = args.getSerializable("game_role");
            if (!(role instanceof GameRole)) {
                break;
            }
            // When is_self is missing, it defaults to true.
            boolean isSelf = args.getBoolean("is_self", true);

            // The fields are assigned only after every check passes, so a rejected Bundle never
            // leaves them half set.
            this.uuid = uuid;
            this.gameRole = (GameRole) role;
            this.isSelf = isSelf;
            ret = true;

            TLog.info(TAG, String.format("[parseArgs] uuid=%s, gameRole=%s", this.uuid, this.gameRole));
        } while (false);

        return ret;
    }
}
