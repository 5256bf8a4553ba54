/*
 * Handles custom push messages according to their title. Title "8" triggers chest-open handling.
 * Title "9" carries a JSON array of city ids for the crazy-zone handler. Both branches check
 * whether ScaleController is opened. Any exception raised while handling a message is caught and
 * printed.
 */
package com.tencent.qtcf.grabzone;

import android.text.TextUtils;

import com.tencent.qt.sns.activity.setting.ConfigManager;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.grabzone.crazyzone.CrazyZoneMessageHandler;
import com.tencent.qtcf.xgpush.CFOfflineMessageReceiver;

import org.json.JSONArray;
import org.json.JSONException;

public class GrabzoneMessageReceiver extends CFOfflineMessageReceiver {

    private final static ALog.ALogger logger = new ALog.ALogger("GrabZone", "GrabzoneMessageReceiver");

    @Override
    protected void onCustomMessage(String title, String context) {
        try {
            if (TextUtils.isEmpty(title)){
                return;
            }
            // Title 8 is dropped only when ScaleController is opened and the grab-zone message
            // setting is off. In every other case the chest handler runs.
            if (title.equals("8")){
                if (ScaleController.getInstance().isOpened() &&
                        !ConfigManager.getInstance().isGrabZoneMsgEnabled()){
                    return;
                }
                ChestMessageHandler.getInstance().handleChestOpen(getContext());
            } else if (title.equals("9")){
                // Title 9 is dropped whenever ScaleController is opened, whatever the setting.
                if (ScaleController.getInstance().isOpened()){
                    logger.info("ignore city message: switch=true");
                    return;
                }
                String[] arrCityIds = null;
                try {
                    arrCityIds = parseCityList(context);
                } catch (JSONException exception) {
                    logger.error("parse city list error: " + exception);
                    return;

                }
                // A null list is only logged, and init still receives null.
                if (arrCityIds == null){
                    logger.error("empty city list");
                }
                CrazyZoneMessageHandler.getInstance().init(getContext(), arrCityIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: ["101","202"] yields {"101","202"}, while [] yields null. Text that is not a JSON
     * array throws JSONException, which the caller logs before returning.
     */
    private String[] parseCityList(String content) throws JSONException {
        JSONArray arrCityIds = new JSONArray(content);
        if (arrCityIds != null && arrCityIds.length() > 0){
            String[] result = new String[arrCityIds.length()];
            for (int i = 0; i < arrCityIds.length(); i++){
                result[i] = arrCityIds.getString(i);
            }
            return result;
        }
        return null;
    }
}
