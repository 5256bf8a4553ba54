/*
 * Chat-picture uploader that replaces the hex Comm protocol with protobuf messages. uploadItem
 * builds a CSHead (upload-server command, picture-upload subcommand, session id) and a
 * PicUploadReq (business id, account type, access token, file name, size, md5, jpg extension,
 * dimensions). It sends both Base64-encoded as ProtoHead and ProtoBody form fields with the file,
 * and gives the reply to PBIUResponseHandler. That handler decodes the Base64 ProtoBody reply
 * header into a PicUploadRsp; on result 0 it reports an UploaderResult holding the picture URL
 * with its host prefix removed. buildCommField and parseResponse return fixed values and are not
 * called from this class's uploadItem or handler.
 */
package com.tencent.qt.sns.pic;

import android.text.TextUtils;

import com.qq.taf.jce.HexUtil;
import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.component.utils.StringUtils;
import com.tencent.protocol.uploadsvr.CSHead;
import com.tencent.protocol.uploadsvr.PIC_BIZID_DEF;
import com.tencent.protocol.uploadsvr.PicUploadReq;
import com.tencent.protocol.uploadsvr.PicUploadRsp;
import com.tencent.protocol.uploadsvr.cmd_types;
import com.tencent.protocol.uploadsvr.subcmd_types;
import com.tencent.qt.alg.crypt.Base64;
import com.tencent.qt.alg.util.FileUtils;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCardSettingRes;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.step.CFContext;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

import org.apache.http.NameValuePair;

public class CChatImageUploaderEx extends CAbsImageUploader {
    private static final String logTag = CChatImageUploaderEx.class.getSimpleName();

    /**
     * Replaces the base header checks completely and does not call super, so Version, Cmd and Comm
     * headers are ignored.
     */
    protected class PBIUResponseHandler extends CAbsImageUploader.IUResponseHandler {
        protected PBIUResponseHandler() {
        }

        @Override
        public int handleResponse(HttpURLConnection connection) {
            TLog.debug(CChatImageUploaderEx.logTag, "handle");
            String rspProtoBodyB64 = connection.getHeaderField("ProtoBody");
            try {
                // A missing ProtoBody header makes getBytes throw NullPointerException; it is
                // caught and the upload ends in -1 with an empty message.
                PicUploadRsp rspBody = QTWire.getWire().parseFrom(Base64.decode(rspProtoBodyB64.getBytes("US-ASCII"), Base64.DEFAULT), PicUploadRsp.class);
                // An absent result field falls back to QueryCardSettingRes.DEFAULT_RESULT before
                // it is compared with 0.
                if (Wire.get(rspBody.result, QueryCardSettingRes.DEFAULT_RESULT).intValue() == 0) {
                    CCustomUserHeadUploader.UploaderResult result = new CCustomUserHeadUploader.UploaderResult();
                    String picUrl = ByteStringUtils.utf8OrEmpty(rspBody.picurl);
                    String head = "http://p.example/";
                    String head2 = "https://p.example/";
                    if (StringUtils.startsWith(picUrl, head) || StringUtils.startsWith(picUrl, head2)) {
                        picUrl = picUrl.substring((StringUtils.startsWith(picUrl, head) ? 17 : 18));
                    }
                    result.urlBytes = StringUtils.toBytes(picUrl);
                    CChatImageUploaderEx.this.setCallbackData(result);
                    // Success is reported here with the result object, and the method returns
                    // before the shared failure report below.
                    CChatImageUploaderEx.this.notifyCompleted(0, result);
                    return 0;
                }
                // The notifyCompleted call below passes an empty string, not this stored text.
                CChatImageUploaderEx.this.setCallbackData("上传失败");
            } catch (Exception e) {
            }
            CChatImageUploaderEx.this.notifyCompleted(-1, "");
            return -1;
        }
    }


    @Override
    public String getUploadUrl() {
        return "http://pic-upload.example/cgi-bin/upload";
    }

    @Override
    public int getCommand() {
        return 0;
    }

    @Override
    protected String buildCommField(UploadImageItem item) {
        return AuthorizeSession.getInstance() == null ? "" : null;
    }

    @Override
    protected int parseResponse(byte[] data) {
        return 0;
    }

    /**
     * Returns -1 for a missing file or any exception, -3 when the access token or md5 is missing,
     * or otherwise the client's post result. Neither the -3 cases nor exceptions call the
     * callback; post codes -5, -2, -3 and -6 are reported as network errors.
     */
    @Override
    protected int uploadItem(CAbsImageUploader.UploadImageItem item) {
        int err = 0;
        String url = getUploadUrl();
        File file = new File(item.filePath);
        if (file == null || !file.exists()) {
            err = -1;
            notifyCompleted(err, "文件没找到");
            return err;
        }
        try {
            AuthorizeSession authorizeSession = AuthorizeSession.getInstance();
            String fileName = file.getName();
            List<NameValuePair> postParams = new ArrayList<>();
            CSHead.Builder headBuilder = new CSHead.Builder();
            headBuilder.command(cmd_types.CMD_uploadsvr.getValue());
            headBuilder.subcmd(subcmd_types.SUBCMD_PIC_UPLOAD.getValue());
            headBuilder.user_id(ByteString.encodeUtf8(authorizeSession.getSessionId()));
            PicUploadReq.Builder reqBuilder = new PicUploadReq.Builder();
            reqBuilder.bizid = PIC_BIZID_DEF.PIC_BIZID_CFM_CHAT_PIC.getValue();
            // Session account type 1 becomes 2 in the request; every other type becomes 1.
            reqBuilder.account_type = authorizeSession.getAccountType() == 1 ? 2 : 1;
            reqBuilder.uuid = ByteString.encodeUtf8(authorizeSession.getSessionId());
            String st = authorizeSession.getTgpAccessToken();
            if (TextUtils.isEmpty(st)) {
                TLog.error(logTag, "TgpAccToken is null");
                err = -3;
                return err;
            }
            // The uin is sent only for QQ accounts and stays unset for other accounts.
            if (authorizeSession.isQQAccount()) {
                reqBuilder.uin = authorizeSession.getUin();
            }
            reqBuilder.access_token = ByteString.encodeUtf8(st);
            byte[] md5 = FileUtils.computeMd5(file);
            if (md5 == null) {
                TLog.error(logTag, "null md5, ");
                err = -3;
                return err;
            }

            reqBuilder.filename = ByteString.encodeUtf8(fileName);
            // The cast to int wraps for files larger than Integer.MAX_VALUE bytes.
            reqBuilder.filesize = (int) file.length();
            reqBuilder.md5 = ByteString.of(md5);
            reqBuilder.ext = ByteString.encodeUtf8("jpg");
            reqBuilder.width = item.width;
            reqBuilder.height = item.height;
            TLog.info(logTag, " md5:" + HexUtil.a(md5) + ", filesize:" + file.length() + ",uploadFile:" + file.getName());
            postParams.add(new CAbsImageUploader.FormNameValueItem("ProtoHead", Base64.encodeToString(headBuilder.build().toByteArray())));
            postParams.add(new CAbsImageUploader.FormNameValueItem("ProtoBody", Base64.encodeToString(reqBuilder.build().toByteArray())));
            err = this.httpClient.post(url, null, postParams, null, "MIME", file, new PBIUResponseHandler());
            if (err == -5 || err == -2 || err == -3 || err == -6) {
                notifyCompleted(err, "网络异常");
            }
            return err;
        } catch (Exception e) {
            // Any exception, such as a null session making getSessionId throw, returns -1 without
            // notifying the callback.
            err = -1;
        }
        return err;
    }

}
