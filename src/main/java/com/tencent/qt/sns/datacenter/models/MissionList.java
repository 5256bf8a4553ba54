/*
 * Keeps the list of missions for a uuid, built from the set that MissionCenter.getAll returns and
 * updated with the user's progress from a get-all-usage-step query. readFromDisk simply refills
 * the list from MissionCenter. On result 0 or 3, parseFromNetWork merges each returned step into
 * the mission with the matching id and marks the list valid. getFromNetWork clears that mark, and
 * saveToDisk writes only while it is set.
 */
package com.tencent.qt.sns.datacenter.models;

import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.protocol.cf.first_here.GetAllUsageStepReq;
import com.tencent.qt.base.protocol.cf.first_here.GetAllUsageStepRsp;
import com.tencent.qt.base.protocol.cf.first_here.UsageStep;
import com.tencent.qt.base.protocol.cf.first_here.first_here_cmd_types;
import com.tencent.qt.base.protocol.cf.first_here.first_here_subcmd_types;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.mission.Mission;
import com.tencent.qt.sns.db.mission.MissionCenter;
import com.tencent.qt.sns.db.mission.MissionDao;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.List;

public class MissionList extends ArrayList<Mission> implements BaseCacheData {
    private String mUuid;
    /**
     * Cleared when a request is sent and set after a successful merge; saveToDisk checks it.
     */
    private boolean isDataValid = false;

    @Override
    public String getKey() {
        return mUuid;
    }

    @Override
    public void setKey(String key) {
        mUuid = key;
    }

    /**
     * Equality and hash follow the list elements only; the uuid key is ignored.
     */
    @Override
    public boolean equals(Object object) {
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void saveToDisk() {
        if (!isDataValid()) {
            return;
        }
        // clear all, and save to disk
        MissionDao dao = (MissionDao) DataCenter.getInstance().getDaoFor(this);
        if (dao != null) {
            dao.deleteAll();
            dao.saveAll(this);
        }
    }

    @Override
    public DataState readFromDisk() {
        // The list is rebuilt from MissionCenter, not read back through MissionDao.
        Mission[] array = MissionCenter.getAll();
        int size = array.length;
        ArrayList<Mission> list = new ArrayList<Mission>(size);
        for (int i = 0; i < size; ++i) {
            list.add(array[i]);
        }
        this.clear();
        this.addAll(list);
        return DataState.DataStateFAIL;
    }

    @Override
    public int getFromNetWork(MessageHandler handler, int flag) {
        isDataValid = false;
        GetAllUsageStepReq.Builder builder = new GetAllUsageStepReq.Builder();
        builder.uuid(mUuid);
        return NetworkEngine.shareEngine().sendRequest(
                first_here_cmd_types.CMD_FIRST_HERE.getValue(),
                first_here_subcmd_types.SUBCMD_GET_ALL_USAGE_STEP.getValue(),
                builder.build().toByteArray(), handler);
    }

    @Override
    public DataState parseFromNetWork(final Message msg, int flag) {
        try {
            if (first_here_subcmd_types.SUBCMD_GET_ALL_USAGE_STEP.getValue() == msg.subcmd) {
                final GetAllUsageStepRsp rsp = QTWire.getWire().parseFrom(msg.payload,
                        GetAllUsageStepRsp.class);
                // A missing result reads as 1 and fails; both 0 and 3 count as success.
                switch (Wire.get(rsp.result, 1)) {
                case 0:
                case 3:
                    List<UsageStep> list = Wire.get(rsp.steps, GetAllUsageStepRsp.DEFAULT_STEPS);
                    ArrayList<Mission> newMissions = fillMissionListByUsageStep(mUuid, list);
                    this.clear();
                    this.addAll(newMissions);
                    isDataValid = true;
                    return DataState.DataStateSUCCESS;
                default:
                    return DataState.DataStateFAIL;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DataState.DataStateFAIL;
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public boolean isDataValid() {
        return isDataValid;
    }

    /**
     * Walks every mission from MissionCenter.getAll in order and adds each one, whether or not a
     * step matches. For a mission whose taskId matches a step's missionid, total step, cd key and
     * initial step are taken from the reply, and the fields are set on the objects in the array
     * getAll returns.
     */
    private static ArrayList<Mission> fillMissionListByUsageStep(String uuid,
            final List<UsageStep> list) {
        Mission[] array = MissionCenter.getAll();
        int size = array.length;
        ArrayList<Mission> newMissions = new ArrayList<Mission>(size);
        for (int i = 0; i < size; ++i) {
            Mission t = array[i];
            int index = indexOf(list, t.taskId);
            if (index != -1) {
                UsageStep s = list.get(index);
                t.totalStep = s.total_step;
                t.cdKey = s.cdkey;
                t.initialStep = s.finish_step;
                // finishedStep never decreases: with 4 already recorded, a server value of 2 keeps
                // 4 and a value of 6 gives 6.
                t.finishedStep = Math.max(t.finishedStep, s.finish_step);
            }
            newMissions.add(t);
        }
        return newMissions;
    }

    /**
     * Linear search that returns the index of the first step whose missionid equals id, or -1;
     * with duplicate ids, later steps are ignored.
     */
    private static int indexOf(List<UsageStep> list, int id) {
        for (int i = 0; i < list.size(); ++i) {
            if (id == list.get(i).missionid) {
                return i;
            }
        }
        return -1;
    }

}
