/*
 * Loads a user's voucher task list over HTTP and claims a task's reward with an Uploader POST.
 * Both results go to the single VoucherTaskCallback stored by setCallback. parseTaskList strips a
 * script assignment prefix, decodes a JSON array nested inside a string field, keeps only
 * unclaimed tasks and sorts completed ones first. uploadListener parses the reward reply into a
 * success flag, an item count and a prompt.
 */
package com.tencent.qt.sns.cfvoucher.proto;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.uploader.Uploader;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.cfvoucher.VoucherConstants;
import com.tencent.qt.sns.cfvoucher.VoucherTask;
import com.tencent.qtcf.step.CFContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoucherTaskProxy {
    private static String logTag = "VoucherTaskProxy";
    /**
     * One comparator instance is reused by every parseTaskList call.
     */
    private TaskComparator taskComparator = new TaskComparator();

    public interface VoucherTaskCallback {
        void onTaskListLoaded(boolean success, List<VoucherTask> taskList);
        void onRewardResult(boolean success, int voucherCount, String prompt);
    }

    /**
     * Shared by both flows, and read at delivery time. Replacing it before a request finishes
     * sends the result to the new callback.
     */
    private VoucherTaskCallback callback;

    public void setCallback(VoucherTaskCallback callback) {
        this.callback = callback;
    }

    /**
     * Orders completed tasks before incomplete ones and treats any two with equal flags as equal.
     * Collections.sort is stable, so server order holds within each group: [A no, B yes, C no]
     * becomes [B, A, C].
     */
    static class TaskComparator implements Serializable, Comparator<VoucherTask> {

        @Override
        public int compare(VoucherTask o1, VoucherTask o2) {
            return o1.completed == o2.completed ? 0 : o1.completed ? -1 : 1;
        }
    }

    public void requestTaskList(final int type, boolean readFromCache) {
        String url = VoucherConstants.taskListUrl;
        // taskListUrl is a format string filled with the task type.
        url = String.format(url, type);
        Downloader downloader = Downloader.Factory.create(url, readFromCache);
        // Cookies are filled for one fixed domain instead of being set as the tag the way
        // VoucherSignProxy does.
        CfUtil.fillCookiesForDomain(downloader, "portal.example");
        String result = downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String s) {
            }

            @Override
            public void onProgress(String s, float v) {
            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String result) {
                TLog.i(logTag, "onDownloadFinished url = " + url);
                TLog.i(logTag, "onDownloadFinished result = " + result);
                // Cancelled downloads get no callback. Otherwise success is simply whether parsing
                // produced a list, so a failed download reports false with a null list.
                if (Downloader.ResultCode.CANCEL == resultCode)
                    return;
                List<VoucherTask> taskList = parseTaskList(result);
                if (callback != null) {
                    callback.onTaskListLoaded(taskList != null, taskList);
                }
            }
        });

        // When reading from cache, a non-empty string returned by download() is parsed and
        // delivered right away. The callback may therefore fire twice: once here and once from
        // onFinish.
        if (readFromCache && !TextUtils.isEmpty(result)) {
            List<VoucherTask> taskList = parseTaskList(result);
            if (callback != null) {
                callback.onTaskListLoaded(taskList != null, taskList);
            }
        }
    }

    /**
     * Returns null for empty input, a non-zero iRet, or any JSON error. Errors are logged only at
     * debug level, and the callback then sees success false.
     */
    private List<VoucherTask> parseTaskList(String result) {
        List<VoucherTask> taskList = null;
        if (!TextUtils.isEmpty(result)) {
            JSONObject json = null;
            String execFormat = "var getmytasklist_result = ";
            // The reply is script text. Removing the assignment prefix leaves the JSON object
            // literal that the next line parses.
            result = result.replace(execFormat, "");
            try {
                json = new JSONObject(result);
                if (json != null && json.getInt("iRet") == 0) {
                    // jData holds the task array as a JSON string, so it is parsed a second time.
                    String jdata = json.getString("jData");
                    JSONArray jsonArray = new JSONArray(jdata);
                    if (jsonArray != null) {
                        List<VoucherTask> parsedList = new ArrayList<VoucherTask>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            VoucherTask task = new VoucherTask();
                            task.taskId = item.getString("model");
                            // Tasks with iStatus 1 are dropped entirely; only unclaimed tasks get
                            // their completion flag, title and prize filled.
                            task.claimed = item.getInt("iStatus") == 1;
                            if (!task.claimed) {
                                task.completed = item.getInt("currstat") == 1;
                                task.title = item.getString("name");
                                task.prize = NumberUtils.parseIntSafe(item.getString("gift"));
                                parsedList.add(task);
                            }
                        }
                        Collections.sort(parsedList, taskComparator);
                        TLog.i(logTag, "task list size: " + parsedList.size());
                        taskList = parsedList;
                    }
                }
            } catch (Exception e) {
                TLog.d(logTag, e.getMessage());
            }
        }
        return taskList;
    }

    /**
     * Does nothing when no callback is set, since the result would have nowhere to go. The POST
     * carries the flow id, a fixed activity id, the area and g_tk.
     */
    public void requestReward(String flowId, int area) {
        if (callback != null) {
            String url = VoucherConstants.ameActivityUrl;
            //创建上传器
            Uploader uploader = Uploader.Builder.create(CFContext.getContext());
            // set cookie
            String cookies = CfUtil.getSkeyCookieString() + "pt4_token=pt4_token;IED_LOG_INFO2=IED_LOG_INFO2";
            TLog.v(logTag, "cookie length: " + cookies.length());
            if (!TextUtils.isEmpty(cookies)) {
                uploader.setCookie(cookies);
            }

            //设置上传参数
            uploader.addParam("iFlowId", flowId);
            uploader.addParam("iActivityId", "55856");
            uploader.addParam("sArea", String.valueOf(area));
            // g_tk is the decimal string of CfUtil.getSkeyHash().
            String token = String.valueOf(CfUtil.getSkeyHash());
            uploader.addParam("g_tk", token);

            TLog.i(logTag, "getReward param: flowid " + flowId + ", area " + area);

            //开始上传
            uploader.upload(url, uploadListener);
        }
    }

    /**
     * An instance field, so it is built when the proxy is constructed even though it is declared
     * after requestReward.
     */
    Uploader.Listener uploadListener = new Uploader.Listener() {
        @Override
        public void onUploadStart() {

        }

        @Override
        public void onUploadSuccess(Map<String, String> stringStringMap, String result) {
            TLog.v(logTag, "onUploadSuccess:" + result);
            boolean success = false;
            int voucherCount = 0;
            String prompt = "领取失败";
            // The values start as a failure with the fixed prompt, and only a parsed zero iRet
            // changes them.
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json != null) {
                        // Without modRet, the reply stays a failure with the default prompt.
                        if(!json.isNull("modRet")) {
                            JSONObject modRet = json.getJSONObject("modRet");
                            int ret = modRet.getInt("iRet");
                            TLog.i(logTag, "get reward return:" + ret);
                            if (ret == 0) {
                                // getJSONArray throws when all_item_list is missing, before
                                // success is set, so that case stays a failure.
                                JSONArray jsonArray = modRet.getJSONArray("all_item_list");
                                // a zero return counts as success even when no item count is found
                                success = true;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    // Takes the first item that has iItemCount. Example: [{},
                                    // {"iItemCount":"5"}] gives 5.
                                    if (!item.isNull("iItemCount")) {
                                        voucherCount = NumberUtils.parseIntSafe(item.getString("iItemCount"));
                                        break;
                                    }
                                }
                            } else if (!json.isNull("sMsg")) {
                                prompt = json.getString("sMsg");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Values already set are kept. If an item inside the loop throws after success
                    // was set, the result is success with count 0.
                    TLog.printStackTrace(e);
                }
            }

            if (VoucherTaskProxy.this.callback != null)
            {
                VoucherTaskProxy.this.callback.onRewardResult(success, voucherCount, prompt);
            }
        }

        @Override
        public void onUploadProgress(float v) {

        }

        @Override
        public void onUploadFail(Uploader.ErroCode erroCode, int code) {
            TLog.e(logTag, "onUploadFail:" + erroCode);
            if (VoucherTaskProxy.this.callback != null)
            {
                VoucherTaskProxy.this.callback.onRewardResult(false, 0, "领取失败");
            }
        }
    };
}
