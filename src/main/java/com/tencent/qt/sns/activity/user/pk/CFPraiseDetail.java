/*
 * Holds one user's praise, contempt, PK and visitor totals for an area, plus whether the viewer
 * has already praised or shown contempt, as filled from a server reply by CFPraiseProfile.
 */
package com.tencent.qt.sns.activity.user.pk;

public class CFPraiseDetail {
    /**
     * Stays -1 until a loaded reply copies in the requested area.
     */
    public int areaId = -1;

    public int praiseTotalNum;
    /** 被讨厌总人数 */
    public int contemptTotalNum;
    /** pk总场次 */
    public int pkTotalNum;
    /** 访客总人数 */
    public int visitorNum;
    /** 是否赞过 */
    public boolean isPraise;
    /** 是否鄙视过 */
    public boolean isContempt;

    public CFPraiseDetail()
    {
    	this.areaId = -1;
    	this.praiseTotalNum = 0;
    	this.contemptTotalNum = 0;
    	this.pkTotalNum = 0;
    	this.visitorNum = 10;
    }

    @Override
    public String toString() {
        return String.format("areaId=%d,is_praise =" + isPraise + ",is_contempt=" + isContempt + ",praise_total_num = %d,contempt_total_num = %d,pk_total_num =%d",
                this.areaId,this.praiseTotalNum, this.contemptTotalNum,this.pkTotalNum);
    }
}
