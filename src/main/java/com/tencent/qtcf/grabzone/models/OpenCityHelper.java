/*
 * Finds out whether the city at a coordinate has the grab-zone feature open, in two stages. First
 * a background task reads the map API key from the app's manifest meta-data, sends an HTTP
 * reverse-geocoding request and pulls the city code and name out of the JSON text by string
 * search. Back on the main thread, a valid result is wrapped in a one-element array and handed to
 * the shared OpenedCityResolver, which encodes the city code into a protobuf request and, on
 * reply, sets opened on that same object. Any failure along the way ends with a null result or a
 * false status for the caller.
 */
package com.tencent.qtcf.grabzone.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.GetCityIfOpenGrablandReq;
import com.tencent.qt.base.protocol.cf.personplay.GetCityIfOpenGrablandRsp;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_subcmd_type;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.common2.GeneralListener;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoMessager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 城市开通情况帮助类.
 */
public class OpenCityHelper {

    /**
     * Carries one city through both stages: code and name come from geocoding, and opened stays
     * false until the server reply sets it.
     */
    public static class OpenCityInfo {
        public String cityName;
        public int cityCode;
        public boolean opened;

        @Override
        public String toString() {
            // Example: code 440300, not yet confirmed, prints as "OpenCityInfo[name, 440300,
            // closed]".
            return "OpenCityInfo["+cityName+", "+cityCode+(opened?", opened":", closed")+"]";
        }
    }

    private Context context;
    /**
     * One resolver per helper instance; every queryOpenCity call goes through it.
     */
    private OpenedCityResolver resolver;

    public OpenCityHelper(Context context) {
        this.context = context;
        this.resolver = new OpenedCityResolver();
    }

    /**
     * Entry point that chains geocoding and the server check; the listener hears either the
     * resolver's outcome or onResult(false, null).
     */
    public void queryOpenCity(double latitude, double longitude, final OnProtoMessagerListener<OpenCityInfo, Boolean> listener) {
        queryOpenCityAsync(latitude, longitude, context, new GeneralListener<OpenCityInfo>() {
            @Override
            public void onResult(OpenCityInfo result) {
                // A code of 0 or less (including the -1 parse-failure value) or a missing name
                // stops the chain before any server request.
                if (result != null && result.cityCode > 0 && result.cityName != null) {
                    resolver.send(listener, new OpenCityInfo[]{result});
                } else {
                    // 城市代码非法, 没法继续查询
                    TLog.e("OpenCityHelper", "query city code error");
                    listener.onResult(false, null);
                }
            }
        });
    }

    /**
     * 根据经纬度查询该坐标对应的城市编码.
     * @param latitude 纬度
     * @param longitude 经度
     * @param listener 回调接口
     */
    public void queryOpenCityAsync(final double latitude, final double longitude, final Context context, final GeneralListener<OpenCityInfo> listener) {
        // The network read runs in doInBackground, and onPostExecute brings the result back to the
        // main thread before the listener is called.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return fetchInfo(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                deliverResult((OpenCityInfo) o);
            }

            protected OpenCityInfo fetchInfo(Object... params) {
                OpenCityInfo cityInfo;
                try {
                    // An IOException from the network is logged and turned into null, so the
                    // listener is still called once, with null.
                    cityInfo = fetchCityInfo(latitude, longitude, context);
                } catch (IOException e) {
                    TLog.e("OpenCityHelper", "query city code error: " + e);
                    cityInfo = null;
                }
                return cityInfo;
            }

            protected void deliverResult(OpenCityInfo cityInfo) {
                if (listener != null) {
                    listener.onResult(cityInfo);
                }
            }
        }.execute();
    }

    public OpenCityInfo fetchCityInfo(double latitude, double longitude, Context context) throws IOException {
        String apiKey = getMapApiKey(context);
        // Without an API key no request is sent and the result is null.
        return apiKey == null ? null : requestCityInfo(latitude, longitude, apiKey);
    }

    private OpenCityInfo requestCityInfo(double latitude, double longitude, String apiKey) throws IOException {
        // The coordinates are appended as "latitude,longitude" using Java's default
        // double-to-string formatting.
        String url = "https://apis.map.qq.com/ws/geocoder/v1?location=" + latitude + "," + longitude + "&key=" + apiKey;

        URL location = new URL(url);
        ByteArrayOutputStream os = new ByteArrayOutputStream(2048);
        InputStream is = location.openStream();
        int endMark = -1;
        // Reads one byte at a time until read() returns -1 at end of stream; the buffer starts at
        // 2048 bytes and grows as needed.
        for (;;) {
            int b = is.read();
            if (b == endMark) {
                break;
            }
            os.write(b);
        }

        // The bytes are decoded as UTF-8 only after the whole body is in, so multi-byte characters
        // are never split.
        String content = new String(os.toByteArray(), "utf8");
        int cityCode = extractCityCode(content);
        String cityName = extractCityName(content);
        OpenCityInfo cityInfo = new OpenCityInfo();
        cityInfo.cityCode = cityCode;
        cityInfo.cityName = cityName;
        TLog.debug("OpenCityHelper", "queryCityInfo: cityInfo=" + cityInfo);
        return cityInfo;
    }

    /**
     * 从腾讯的地图API返回的JSON内容中提取城市编码.
     * @param content 地图API返回的JSON内容
     * @return 城市编码, 解析失败时返回-1
     */
    private int extractCityCode(String content) {
        // Takes the text between the next pair of quotes after the "adcode" key; for
        // ..."adcode":"440300"... this parses to 440300.
        int ai = content.indexOf("\"adcode\"");
        int left = content.indexOf("\"", ai + "\"adcode\"".length()) + 1;
        int right = content.indexOf("\"", left);

        int cityCode = -1;
        // When no closing quote follows, right is -1, so left exceeds it and -1 is returned;
        // non-numeric text is logged and also gives -1.
        if (left <= right) {
            try {
                cityCode = Integer.parseInt(content.substring(left, right));
            } catch (NumberFormatException e) {
                TLog.e("OpenCityHelper", "extractCityCode bug: content=|" + content + "|, exception=" + e);
            }
        }
        return cityCode;
    }

    private String extractCityName(String content) {
        // Same quote-scanning as extractCityCode, applied to the "city" key; returns null when no
        // closing quote is found.
        int ai = content.indexOf("\"city\"");
        int left = content.indexOf("\"", ai + "\"city\"".length()) + 1;
        int right = content.indexOf("\"", left);

        String cityName = null;
        if (left <= right) {
            cityName = content.substring(left, right);
        }
        return cityName;
    }

    /**
     * 获取腾讯地图SDK用的Api Key.
     * @param context Context实例
     * @return Api Key, 出错时返回null.
     */
    public static String getMapApiKey(Context context) {
        try {
            // GET_META_DATA is needed for metaData to be filled in; Bundle.getString gives null
            // when the entry is absent.
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            return bundle.getString("TencentMapSDK");

        } catch (PackageManager.NameNotFoundException e) {
            // 不可能
            TLog.e("OpenCityHelper", "system error: "+e);
            return null;
        }
    }

    /**
     * 向服务器查询城市是否开通抢地盘.
     */
    public static class OpenedCityResolver extends ProtoMessager {
        @Override
        protected byte[] encodeParams(Object... params) {
            // The params passed to send arrive here and must be an OpenCityInfo array.
            return buildRequest((OpenCityInfo[]) params);
        }

        @Override
        public Object decode(byte[] data) throws IOException {
            return parseResponse(data);
        }

        @Override
        protected int getCommand() {
            return grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue();
        }

        @Override
        protected int getSubCommand() {
            return grabland_personplay_subcmd_type.SUBCMD_CITY_IF_OPEN_GRABLAND.getValue();
        }

        public byte[] buildRequest(OpenCityInfo... infos) {
            GetCityIfOpenGrablandReq.Builder reqBuilder = new GetCityIfOpenGrablandReq.Builder();
            // Only the first element's city code is sent; any further elements are ignored.
            reqBuilder.city_code(infos[0].cityCode);
            CollectClipProto.Builder protoBuilder = new CollectClipProto.Builder();
            protoBuilder.get_city_if_open_grabland_req(reqBuilder.build());
            return protoBuilder.build().toByteArray();
        }

        public OpenCityInfo parseResponse(byte[] data) throws IOException {
            // A missing result field defaults to -1, so a reply without it counts as a failure;
            // echo_buf is decoded only for the error log.
            CollectClipProto proto = QTWire.getWire().parseFrom(data, CollectClipProto.class);
            int result = Wire.get(proto.result, -1);
            String echo = fromByteString(Wire.get(proto.echo_buf, CollectClipProto.DEFAULT_ECHO_BUF));
            GetCityIfOpenGrablandRsp rsp = proto.get_city_if_open_grabland_rsp;
            OpenCityInfo cityInfo;
            if (result == 0 && rsp != null) {
                // An if_open value of exactly 1 means open; any other value, or the default when
                // absent, means not open.
                boolean opened = Wire.get(rsp.if_open, GetCityIfOpenGrablandRsp.DEFAULT_IF_OPEN) == 1;
                setStatus(true);
                // Updates the same OpenCityInfo object that was sent, read back from getParams(),
                // rather than building a new one.
                cityInfo = ((OpenCityInfo[]) getParams())[0];
                cityInfo.opened = opened;
            } else {
                TLog.e("OpenCityHelper",
                        "parse open city error: code=" + result + ", echo=" + echo + ", params="
                        + ((OpenCityInfo[]) getParams())[0]);
                // A failed reply yields a false status and a null result.
                setStatus(false);
                cityInfo = null;
            }
            return cityInfo;
        }
    }
}
