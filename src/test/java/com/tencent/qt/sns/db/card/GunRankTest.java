/*
 * Checks the GunRank card without a server: how getBestItem chooses among the mode items, how
 * level names, score progress and kill/death values are worked out with their fallbacks, and how a
 * rank built by create from server rank items goes through its table helper and reads back. The
 * item helper leaves str_rank_name empty, so names come from the numeric rank_name unless a test
 * sets the string.
 */
package com.tencent.qt.sns.db.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.base.protocol.cf.cfdataproxy.RankInfoSubItem;

import java.util.ArrayList;
import java.util.Arrays;

import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The gun rank card: which mode's rank is shown, how it is named, and its stored record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GunRankTest {

    /**
     * The empty str_rank_name makes getLevelName fall back to the name for the numeric rank_name.
     */
    private static GunRank.GunRankItem item(int rankName, int medal, int matches) {
        GunRank.GunRankItem item = new GunRank.GunRankItem();
        item.rank_name = rankName;
        item.medal = medal;
        item.all_match_count = matches;
        item.str_rank_name = "";
        return item;
    }

    @Test
    public void bestRankIsTheHighestRankThenMedalThenMatchesAmongModesWithTenMatches() {
        GunRank rank = new GunRank();
        GunRank.GunRankItem tooFewMatches = item(5, 6, 9);
        GunRank.GunRankItem lowerMedal = item(3, 2, 50);
        GunRank.GunRankItem best = item(3, 4, 20);
        GunRank.GunRankItem sameButFewerMatches = item(3, 4, 15);
        rank.items = new ArrayList<>(Arrays.asList(tooFewMatches, lowerMedal, best, sameButFewerMatches));

        assertSame(best, rank.getBestItem());
        assertEquals("专家4等级", rank.getLevelName());
        // The total counts every mode, including the one skipped for too few matches: 9 + 50 + 20
        // + 15 = 94.
        assertEquals(94, rank.getTotalMatchCount());

        rank.items = new ArrayList<>(Arrays.asList(tooFewMatches));
        // With only a mode below ten matches, no best item exists, and the level name falls back
        // to the unrated label.
        assertNull(rank.getBestItem());
        assertEquals("未定级", rank.getLevelName());
    }

    @Test
    public void shownRankValuesFollowTheirFallbacks() {
        GunRank.GunRankItem item = item(2, 3, 10);
        assertEquals("精英3等级", item.getLevelName());
        item.str_rank_name = "传说";
        assertEquals("传说3等级", item.getLevelName());
        // A rank_name of 9 with medal 0 still yields the first level name with level 1.
        assertEquals("新锐1等级", item(9, 0, 10).getLevelName());

        item.rank_score_begin = 100;
        item.rank_score_end = 200;
        item.rank_score = 150;
        // Traced: (150 - 100) / (200 - 100) of 100 gives 50.
        assertEquals(50, item.getScoreProgress());
        item.rank_score = 90;
        // A score of 90, below the range's start, gives 0 instead of a negative progress.
        assertEquals(0, item.getScoreProgress());

        item.kill_count = 7;
        item.death_count = 0;
        item.kd_value = 1.5;
        // With no deaths, the kill count of 7 is used and kd_value is ignored.
        assertEquals(7.0, item.getKDValue(), 0);
        item.death_count = 2;
        // With deaths, kd_value of 1.5 is returned as is, not 7 / 2.
        assertEquals(1.5, item.getKDValue(), 0);
    }

    @Test
    public void rankFromTheServerIsStoredAndReadBackWithItsModes() {
        GunRank rank = GunRank.create(null, 31, Arrays.asList(new RankInfoSubItem.Builder().ranktype(2)
                .all_match_count(12).rank_name(4).match_season_name(ByteString.encodeUtf8("S3")).build()));
        // A null uuid passed to create is stored as an empty string, and the medal reads 1 though
        // the server item never set it.
        assertEquals("", rank.uuid);
        assertEquals(1, rank.items.get(0).medal);

        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            GunRank.TABLE_HELPER.onCreateTable(db);
            db.insertOrThrow(GunRank.TABLE_HELPER.getTableName(), null, GunRank.TABLE_HELPER.toValues(rank));
            try (Cursor cursor = db.query(GunRank.TABLE_HELPER.getTableName(), null, null, null, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                GunRank read = GunRank.TABLE_HELPER.fromCursor(cursor);
                assertEquals(31, read.areaId);
                assertEquals("S3", read.getSeasonName());
                // The mode name is looked up by the ranktype of 2 that the server item carried.
                assertEquals("爆破模式", read.findItemByType(2).getModeName());
                assertEquals(12, read.getTotalMatchCount());
            }
        } finally {
            db.close();
        }
    }
}
