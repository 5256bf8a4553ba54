/*
 * Reports a finished task to the server. sendTaskDone puts the current session's uin and the given
 * task id into a TaskDoneReq, wraps that in a CollectClipProto, serializes it, and sends it
 * through the shared network engine with the personal-play command and task-done subcommand.
 */
package com.tencent.qt.sns.taskRecord;

import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.TaskDoneReq;
import com.tencent.qt.base.protocol.cf.personplay._activity_subcmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;

public class TaskDoneManager {
	public static int sendTaskDone(int taskId){
		
		// Stays -1 when building or sending throws; otherwise it is the value sendRequest returns.
		int result = -1;
		
		try {
			TaskDoneReq.Builder build = new TaskDoneReq.Builder();
			
			// The session uin is a long and is narrowed to int before it goes into the request.
			int uin = (int)AuthorizeSession.getInstance().getUin();
			
			build.uin(uin);
			build.task_id(taskId);
			
			CollectClipProto.Builder tmpTaskBuilder = new CollectClipProto.Builder();
			tmpTaskBuilder.task_done_req(build.build());
			byte[] laoSend = tmpTaskBuilder.build().toByteArray();
			// No reply handler is passed, so the caller gets only the send result and no server
			// answer.
			result = NetworkEngine.shareEngine().sendRequest(grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue(), 
					_activity_subcmd_type.SUBCMD_TASK_DONE.getValue(), laoSend, null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result; 
	}
}
