/*
 * Reports the user's position to the server. uploadLocation asks the LocationHelper singleton for
 * a fix and, when a usable one arrives, passes it as a point to uploadPoint, which hands it to a
 * shared CfUpdataLocationResolver. The resolver, a ProtoMessager, packs the point into a
 * SetPersonLocationReq inside a CollectClipProto, sent under the personplay command and the
 * set-location subcommand. It then turns the reply's result code into a Boolean and a status flag
 * for the listener.
 */
package com.tencent.qtcf.location;

import java.io.IOException;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.Location;
import com.tencent.qt.base.protocol.cf.personplay.SetPersonLocationReq;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_retcode_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_subcmd_type;
import com.tencent.qt.location.LocationHelper;
import com.tencent.qt.location.PointD;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoMessager;

public class LocationUploadHelper {
    private CfUpdataLocationResolver resolver = new CfUpdataLocationResolver();

    /** 上报当前位置信息 **/
    public void uploadLocation(final OnProtoMessagerListener<Boolean, Boolean> listener) {
        LocationHelper.OnLocationListener locationListener = new LocationHelper.OnLocationListener() {
            @Override
            public void onLocationUpdate(LocationHelper.LocationInfo curLoc) {
                // Null and the LocationHelper.emptyLocation sentinel (compared by reference) are
                // dropped, so nothing is sent and the listener hears nothing for that update.
                if (curLoc != null && curLoc != LocationHelper.emptyLocation) {
                    // Latitude goes into x and longitude into y, and buildRequest passes them to
                    // Location in that same order.
                    uploadPoint(new PointD(curLoc.latitude, curLoc.longitude), listener);
                }
            }
        };

        LocationHelper.getInstance().requestLocation(locationListener);
    }

    /** 上报当前经纬度信息 **/
    public void uploadPoint(PointD point, final OnProtoMessagerListener<Boolean, Boolean> listener) {
        // The point is wrapped in a one-element array because encodeParams casts its params to
        // PointD[] and buildRequest reads only the first entry.
        resolver.send(listener, new PointD[]{point});
    }

    public static class CfUpdataLocationResolver extends ProtoMessager {

        /** 上报当前经纬度信息 **/
        @Override
        protected byte[] encodeParams(Object... params) {
            return buildRequest((PointD[]) params);
        }

        @Override
        public Object decode(byte[] reponsePbData) throws IOException {
            return parseResult(reponsePbData);
        }

        @Override
        protected int getCommand() {
            return grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue();
        }

        @Override
        protected int getSubCommand() {
            return grabland_personplay_subcmd_type.SUBCMD_SET_PERSON_LOCATION.getValue();
        }

        public byte[] buildRequest(PointD... params) {
            // Only the first point is encoded, and an empty array throws
            // ArrayIndexOutOfBoundsException.
            PointD point = params[0];
            SetPersonLocationReq.Builder setLocationReq = new SetPersonLocationReq.Builder();
            setLocationReq.location(new Location(point.x, point.y));

            CollectClipProto.Builder encodePack = new CollectClipProto.Builder();
            encodePack.set_person_location_req(setLocationReq.build());
            return encodePack.build().toByteArray();
        }

        public Boolean parseResult(byte[] reponsePbData) throws IOException {
            CollectClipProto proto = QTWire.getWire().parseFrom(reponsePbData, CollectClipProto.class);

            // Wire.get yields -1 when the result field is absent, so a missing code falls into the
            // generic non-zero error branch.
            int errCode = Wire.get(proto.result, -1);
            // The set-location error code is logged and returns false like other errors, but it
            // sets status true, while other non-zero codes set it false.
            if (grabland_personplay_retcode_type.RET_ERR_SET_PERSON_LOCATION.getValue() == errCode) {
                TLog.e("LocationUploadHelper", "parse set location failed!");
                setStatus(true);
                return false;
            } else if (errCode != 0) {
                TLog.e("LocationUploadHelper", "parse set location occurred error: code=" + errCode);
                setStatus(false);
                return false;
            }

            setStatus(true);
            return true;
        }
    }
}
