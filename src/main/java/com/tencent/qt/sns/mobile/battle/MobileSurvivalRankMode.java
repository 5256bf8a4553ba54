/*
 * Defines the ways a survival-mode friend ranking can be ordered, each with a display name, a
 * protocol value and a rule for turning an EscapeModeFriendRankInfo into score text. getValue()
 * lets Wire treat the constants as a protocol enum. extractScoreText forwards to the constant's
 * own extractor, so list rows can render any mode without switching on it.
 */
package com.tencent.qt.sns.mobile.battle;

import android.support.annotation.NonNull;

import com.squareup.wire.ProtoEnum;
import com.squareup.wire.Wire;
import com.tencent.protocol.cfm_game_proxy_protos.EscapeModeFriendRankInfo;

import java.util.Locale;

public enum MobileSurvivalRankMode implements ProtoEnum {
    MSRM_SEASON("赛季分", 0x01, new ScoreExtractor() {
        @NonNull
        @Override
        public String extractScore(EscapeModeFriendRankInfo info) {
            // Wire.get substitutes 0 when season_score is absent, so a missing score shows as "0".
            return String.valueOf(
                    Wire.get(
                            info.season_score, 0));
        }
    }),

    MSRM_KD("KD值", 0x02, new ScoreExtractor() {
        @NonNull
        @Override
        public String extractScore(EscapeModeFriendRankInfo info) {
            // k_d is stored multiplied by 100. For example, 235 is divided as a float to 2.35 and
            // formatted as "2.35", and an absent value gives "0.00". The default locale decides
            // the decimal separator.
            return String.format(Locale.getDefault(), "%.2f",
                    (float)Wire.get(
                            info.k_d, 0) / 100
            );
        }
    }),

    MSRM_LIVE("胜利场次", 0x03, new ScoreExtractor() {
        @NonNull
        @Override
        public String extractScore(EscapeModeFriendRankInfo info) {
            return String.valueOf(Wire.get(info.win_num, 0));
        }
    }),

    ;

    private final String name;
    private final int value;
    private final ScoreExtractor scoreExtractor;

    MobileSurvivalRankMode(String name, int value, ScoreExtractor extractor) {
        this.name = name;
        this.value = value;
        this.scoreExtractor = extractor;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getValue() {
        return value;
    }

    @NonNull
    public String extractScoreText(EscapeModeFriendRankInfo info) {
        return scoreExtractor.extractScore(info);
    }

    public interface ScoreExtractor {
        @NonNull
        String extractScore(EscapeModeFriendRankInfo info);
    }

}
