package com.tencent.qt.sns.db.user;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's VIP state as the data proxy reports it. Only a VIP has the fields past isVip filled;
 * for anyone else they keep their defaults.
 */
public class CFVipUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean isVip;
    public Integer days;
    public Date expireDate;
    public Integer grow;
    public Integer lastLevelPoint;
    public Integer level;
    public Integer nextLevelPoint;
    public Integer point;
    public Integer pointRank;
}
