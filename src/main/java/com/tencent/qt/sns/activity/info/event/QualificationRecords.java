/*
 * Plain data holder for a qualification result and its invitation records, each with a status,
 * inviter id and invitee ids.
 */
package com.tencent.qt.sns.activity.info.event;

import java.util.ArrayList;

public class QualificationRecords {

    public int count;
    public boolean qualified;
    public String title;
    public long timestamp;
    public ArrayList<InvitationRecords> invitations;

    public static class InvitationRecords {
        public int status;
        public String inviterId;
        public ArrayList<String> inviteeIds;
    }
}
