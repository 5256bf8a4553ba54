/*
 * Pairs a numeric game_type value with its display name, which is resolved once in the constructor
 * and not updated if modeType changes later.
 */
package com.tencent.qt.sns.mobile.battle;

import com.tencent.protocol.cfm_game_proxy_protos.game_type;

public class GameModeInfo {
    public int modeType;
    public String modeName;
    public GameModeInfo(int modeType){
        this.modeType = modeType;
        this.modeName = getModeName(modeType);
    }

    /**
     * Compares against five game_type constants; any other value maps to an empty string rather
     * than null.
     */
    public static String getModeName(int modeType){
        if(modeType == game_type.GAME_TYPE_LEISURE_COMBAT.getValue()){
            return "休闲对抗";
        }else if(modeType == game_type.GAME_TYPE_LADDER_MATCH.getValue()){
            return "排位赛";
        }else if(modeType == game_type.GAME_TYPE_DRAMA_BATTLE.getValue()){
            return "剧情战役";
        }else if(modeType == game_type.GAME_TYPE_COOPERATION_COMBAT.getValue()){
            return "合作挑战";
        } else if(modeType == game_type.GAME_TYPE_CLASSICAL_COMBAT.getValue()){
            return "经典竞技";
        }else{
            return "";
        }
    }
}
