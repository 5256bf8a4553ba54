package com.tencent.qt.sns.db.user;

import java.io.Serializable;

/**
 * Outcome of comparing two players' records: pkResult as the server gives it, and each side's
 * points and figures. Missing counts and ratios are -1.
 */
public class PKDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public Integer pkResult;
    public PKResult opUserResult;
    public PKResult dstUserResult;
    public int areaId;

    public static class PKResult implements Serializable {
        private static final long serialVersionUID = 1L;

        public String uuid;
        public int headshotLvPoint;
        public Integer kdPoint;
        public Integer killCntPoint;
        public Integer luckyPoint;
        public Integer rank;
        public Integer winCntPoint;
        public Integer winLvPoint;
        public int winCnt;
        public double winLv;
        public int killCnt;
        public double kd;
        public double headshotLv;

        /** The PK total: the sum of the six point items that the detail screen lists. */
        public int getScore() {
            return headshotLvPoint + valueOf(kdPoint) + valueOf(killCntPoint) + valueOf(luckyPoint)
                    + valueOf(winCntPoint) + valueOf(winLvPoint);
        }

        private static int valueOf(Integer point) {
            return point == null ? 0 : point;
        }
    }
}
