/*
 * Holds one platform account and its game roles, split into PC, mobile and web lists by game type.
 * Each GameProfile keeps its UserGameProfile as encoded protobuf bytes and parses them lazily into
 * a transient cache, so a role can pass through both Java serialization and a Parcel. Getters read
 * fields from the parsed profile and turn byte strings into text, falling back to empty or default
 * values. Level, rank image URLs and display strings add one to the stored level for PC roles. The
 * account getters return empty strings while no PlatProfile is set.
 */
package com.tencent.qt.sns.zone;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.common.EnumTranslation;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.protocol.cfm_game_proxy_protos.SelfExtraInfo;
import com.tencent.qt.base.protocol.account.UserGameProfile;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.ui.common.dialog.OptionItemData;
import com.tencent.qt.sns.zone.protocol.AccountGroupProfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountRole implements Serializable {
    private static final long serialVersionUID = -8750888232692099335L;

    /**
     * Game type codes stored in GameProfile.gameType; PC roles have their level raised by one, and
     * only mobile and web roles report a plat id.
     */
    public static final int GAME_TYPE_PC_CF = 1;
    public static final int GAME_TYPE_MOBILE_CF = 2;
    public static final int GAME_TYPE_WEB_CF = 3;

    public PlatProfile platProfile;
    /**
     * The lists start empty rather than null, so callers can iterate them without a null check.
     */
    public List<GameProfile> pcRoleList = new ArrayList<>();
    public List<GameProfile> mcfRoleList = new ArrayList<>();
    public List<GameProfile> wcfRoleList = new ArrayList<>();

    public String getAccount() {
        return platProfile == null ? "" : platProfile.account;
    }

    public String getOpenId() {
        return platProfile == null ? "" : platProfile.openId;
    }

    public String getCfwOpenId() {
        return platProfile == null ? "" : platProfile.cfwOpenId;
    }

    @Override
    public String toString() {
        return "AccountRole{" +
                "platProfile=" + platProfile +
                "\n, pcRoleList=" + FPUtils.mapJoin(pcRoleList, "\n\t\t, ", new FPUtils.MapOp<GameProfile, String>() {
            @Override
            public String map(GameProfile profile) {
                return profile.toString();
            }
        }) +
                "\n, mcfRoleList=" + FPUtils.mapJoin(mcfRoleList, "\n\t\t, ", new FPUtils.MapOp<GameProfile, String>() {
            @Override
            public String map(GameProfile profile) {
                return profile.toString();
            }
        }) +
                '}';
    }

    /**
     * A single game role that can be offered in option lists through getOptionName; its selection
     * flag can change, and every other field is fixed at construction.
     */
    public static class GameProfile implements Parcelable, OptionItemData.Option, Serializable {
        private static final long serialVersionUID = -1508611142816251850L;
        /**
         * Empty profile used whenever none is given or parsing fails, so getProfile never returns
         * null.
         */
        private static final UserGameProfile PROFILE_DEFAULT = new UserGameProfile.Builder().build();

        /**
         * Parsed cache of profileBuf. Being transient, it is not written by Java serialization and
         * is rebuilt from the bytes on the first getProfile call after deserialization.
         */
        private transient UserGameProfile profile;

        @NonNull
        private final byte[] profileBuf;
        private final int gameType;
        @NonNull
        private final String openId;
        @NonNull
        private final String cfwOpenId;
        private boolean isSelect;//是否已选

        public GameProfile(UserGameProfile profile, int gameType, String openId, String cfwOpenId, boolean isSelect) {
            // A null profile is stored as the encoded empty default, and null ids become empty
            // strings to honour the @NonNull fields.
            this.profileBuf = (profile == null ? PROFILE_DEFAULT : profile).toByteArray();
            this.gameType = gameType;
            this.openId = StringUtil.nullToEmpty(openId);
            this.isSelect = isSelect;
            this.cfwOpenId = StringUtil.nullToEmpty(cfwOpenId);
        }

        public GameProfile(UserGameProfile profile, int gameType, String openId, String cfwOpenId) {
            this(profile, gameType, openId, cfwOpenId, false);
        }

        @NonNull
        public UserGameProfile getProfile() {
            // The bytes are parsed at most once per instance. On a parse failure the error is
            // printed and the default is cached instead, so later calls don't retry.
            if (profile == null) {
                try {
                    profile = WireHelper.getWire().parseFrom(profileBuf, UserGameProfile.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (profile == null) {
                profile = PROFILE_DEFAULT;
            }
            return profile;
        }

        @Override
        public String toString() {
            return "GameProfile{" +
                    "gameType=" + gameType + "(" + EnumTranslation.nameOf(GameType.class, gameType) + ")" +
                    ", openId='" + openId + '\'' +
                    ", cfwOpenId='" + cfwOpenId + '\'' +
                    ", isSelect=" + isSelect +
                    ", profile=" + AccountGroupProfile.gameProfileToString(getProfile()) +
                    '}';
        }

        public int getGameType() {
            return gameType;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelected(boolean isSelect) {
            this.isSelect = isSelect;
        }

        @NonNull
        public String getOpenId() {
            return openId;
        }

        @NonNull
        public String getCfwOpenId() {
            return cfwOpenId;
        }

        public int getLevel() {
            // PC roles are shown one level higher than stored: a stored level of 5 yields 6 for
            // GAME_TYPE_PC_CF and 5 for mobile or web roles.
            int level = NumberUtils.getIntValue(getProfile().level);
            if (gameType == GAME_TYPE_PC_CF) {
                level ++;
            }
            return level;
        }

        @NonNull
        public String getRankUrl() {
            // Uses the same PC adjustment as getLevel, so the image number matches the level
            // shown: a stored level of 5 on PC selects image 6.
            int rankLevel = NumberUtils.getIntValue(getProfile().level);
            if (gameType == GAME_TYPE_PC_CF) {
                rankLevel ++;
            }
            return "http://img.example/images/rank/BigClass_" + rankLevel + ".png";
        }

        @NonNull
        public String getRankHDCirclePicUrl() {
            // The HD variants repeat that adjustment and differ only in file prefix and extension.
            int rankLevel = NumberUtils.getIntValue(getProfile().level);
            if (gameType == GAME_TYPE_PC_CF) {
                rankLevel ++;
            }
            return "http://img.example/images/rank/h_BigClass_" + rankLevel + ".png";
        }

        @NonNull
        public String getRankHDSquarePicUrl() {
            int rankLevel = NumberUtils.getIntValue(getProfile().level);
            if (gameType == GAME_TYPE_PC_CF) {
                rankLevel ++;
            }
            return "http://img.example/images/rank/h_BigClass_" + rankLevel + ".jpg";
        }

        @NonNull
        public String getHeadUrl() {
            return ByteStringUtils.utf8OrEmpty(getProfile().gameheadimgurl);
        }

        @NonNull
        public String getRankName() {
            return ByteStringUtils.utf8OrEmpty(getProfile().rank);
        }

        @NonNull
        public String getShowGameAreaName() {
            // Builds "rank | LvN | area" with the adjusted level; an empty rank still leaves the
            // leading separator, unlike getRankLevel.
            String str = ByteStringUtils.utf8OrEmpty(getProfile().rank);
            int rankLevel = NumberUtils.getIntValue(getProfile().level);
            if(gameType == GAME_TYPE_PC_CF){
                rankLevel++;
            }
            str = str + " | Lv"+rankLevel;
            str = str +" | "+ ByteStringUtils.utf8OrEmpty(getProfile().area_name);
            return str;
        }

        @NonNull
        public String getRoleAndAreaName() {
            String str = ByteStringUtils.utf8OrEmpty(getProfile().nick);
            str = str + " | "+ ByteStringUtils.utf8OrEmpty(getProfile().area_name);
            return str;
        }

        @NonNull
        public String getRoleNickName(){
            return ByteStringUtils.utf8OrDefault(getProfile().nick, "[未命名]");
        }

        @NonNull
        public String getRankRoleArea() {
            String str = ByteStringUtils.utf8OrEmpty(getProfile().rank);
            str = str + " | "+ ByteStringUtils.utf8OrEmpty(getProfile().nick);
            str = str +" | "+ ByteStringUtils.utf8OrEmpty(getProfile().area_name);
            return str;
        }

        /**
         * 获取等级
         *
         * @return 军衔 | LvX
         */
        @NonNull
        public String getRankLevel() {
            String rankName = ByteStringUtils.utf8OrEmpty(getProfile().rank);
            int level = getLevel();
            // The rank part is dropped when empty: rank "R" at level 6 gives "R | Lv6", and no
            // rank gives "Lv6".
            return TextUtils.isEmpty(rankName) ? "Lv" + level : rankName + " | Lv" + level;
        }

        public int getAreaId() {
            return NumberUtils.getIntValue(getProfile().area_id);
        }

        public int getPlatId() {
            // Only mobile and web roles carry a plat id; PC roles and any other type return -1.
            if (gameType == AccountRole.GAME_TYPE_MOBILE_CF || gameType == AccountRole.GAME_TYPE_WEB_CF) {
                return NumberUtils.getIntValue(getProfile().platid);
            }
            return -1;
        }

        @NonNull
        public String getAreaName() {
            return ByteStringUtils.utf8OrEmpty(getProfile().area_name);
        }

        public boolean isSameArea(GameProfile p) {
            // The argument's type decides whether plat id is compared. A PC argument needs only
            // matching area ids; otherwise area and plat id must both match, so two mobile roles
            // in area 3 on different plat ids count as different areas.
            if (p.gameType == GAME_TYPE_PC_CF) {
                return this.getAreaId() == p.getAreaId();
            }

            return this.getAreaId() == p.getAreaId() && this.getPlatId() == p.getPlatId();
        }

        @NonNull
        public String getRoleId() {
            return ByteStringUtils.utf8OrEmpty(getProfile().role_id);
        }

        @NonNull
        @Override
        public String getOptionName() {
            // Label is "nick(area)", using the default nick text when the profile has none.
            return String.format("%s(%s)", getRoleNickName(), getAreaName());
        }

        /**
         * Copies nick and head URL from the profile as the raw byte strings, without UTF-8
         * conversion.
         */
        public SelfExtraInfo buildSelfExtraInfo() {
            SelfExtraInfo.Builder builder = new SelfExtraInfo.Builder();
            builder.game_nick_name(getProfile().nick);
            builder.game_head_url(getProfile().gameheadimgurl);
            return builder.build();
        }

        // ------------------------ Parcelable -----------------------
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order of bytes, type, selection flag, openId and cfwOpenId must match the
            // read order in build.
            dest.writeByteArray(getProfile().toByteArray());
            dest.writeInt(this.gameType);
            dest.writeInt(isSelect ? 1 : 0);
            dest.writeValue(openId);
            dest.writeValue(cfwOpenId);
        }

        private static GameProfile build(Parcel source) {
            GameProfile profile = null;
            // A null parcel yields null. Missing or unparsable bytes leave gameProfile null, which
            // the constructor replaces with the default profile.
            if (source != null) {
                byte[] buf = source.createByteArray();
                UserGameProfile gameProfile = null;
                if (buf != null) {
                    try {
                        gameProfile = WireHelper.getWire().parseFrom(buf, UserGameProfile.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                int gameType = source.readInt();
                boolean isSelect = source.readInt() != 0;
                String openId = (String) source.readValue(String.class.getClassLoader());
                String cfwOpenId = (String) source.readValue(String.class.getClassLoader());

                profile = new GameProfile(gameProfile, gameType, openId, cfwOpenId, isSelect);
            }
            return profile;
        }

        public static final Creator<GameProfile> CREATOR = new Creator<GameProfile>() {
            @Override
            public GameProfile createFromParcel(Parcel in) {
                return build(in);
            }

            @Override
            public GameProfile[] newArray(int size) {
                return new GameProfile[size];
            }
        };
    }

    /**
     * Identity of the platform account; the constructor turns every null string into an empty one.
     */
    public static class PlatProfile implements Serializable {
        private static final long serialVersionUID = 4847089025624821539L;

        public final int accountType;//账号类型(qq/微信)
        @NonNull
        public final String account;//平台账号
        @NonNull
        public final String nick;
        @NonNull
        public final String headUrl;
        @NonNull
        public final String openId;
        @NonNull
        public final String cfwOpenId;
        public final long uin;

        public PlatProfile(int accountType, String account, String nick, String headUrl, String openId, String cfwOpenId, long uin) {
            this.accountType = accountType;
            this.account = StringUtil.nullToEmpty(account);
            this.nick = StringUtil.nullToEmpty(nick);
            this.headUrl = StringUtil.nullToEmpty(headUrl);
            this.openId = StringUtil.nullToEmpty(openId);
            this.cfwOpenId = StringUtil.nullToEmpty(cfwOpenId);
            this.uin = uin;
        }

        public String getAccountShowName() {
            // QQ accounts show the uin after the nick, so nick "A" with uin 10001 gives "A
            // (10001)"; other account types show the nick alone.
            String qqStr = accountType == AccountType.AccountType_QQ.getValue() ? " ("+uin+")" : "";
            return  accountType == AccountType.AccountType_QQ.getValue() ? nick+qqStr : nick;
        }

        @Override
        public String toString() {
            return "PlatProfile{" +
                    "accountType=" + accountType + "(" + EnumTranslation.nameOf(AccountType.class, accountType) + ")" +
                    ", account='" + account + '\'' +
                    ", nick='" + nick + '\'' +
                    ", headUrl='" + headUrl + '\'' +
                    ", openId='" + openId + '\'' +
                    ", cfwOpenId='" + cfwOpenId + '\'' +
                    ", uin=" + uin +
                    '}';
        }
    }
}
