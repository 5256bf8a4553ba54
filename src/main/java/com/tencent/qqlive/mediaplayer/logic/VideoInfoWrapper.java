/*
 * Turns the result of a video info request into a VideoInfo with play URLs and a list of
 * definitions, then reports success or failure to a VideoInfoListener. onResult takes one of three
 * shapes: null, a VideoInfo that is already parsed (its definitions are merged into a new
 * TVK_NetVideoInfo), or raw response text, which goes to onVinfoXml. onVinfoXml calls
 * parseVideoInfo to read the text as XML or JSON. Both formats fill a VideoInfo and a
 * TVK_NetVideoInfo side by side, and fillDefaultDefinition then makes sure a current definition
 * exists. After that, onVinfoXml builds the primary play URL from the first refer URL and backup
 * URLs from the rest through buildPlayUrls. The only state held is the listener field, and a null
 * listener makes every outcome go unreported.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.GetVideoInfoCallback;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo.DefnInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo.Logo;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo.HlsNode;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo.ReferFormat;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo.ReferUrl;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo.Section;

import java.io.StringReader;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Acts as a GetVideoInfoCallback, so the request side calls onResult, onVinfoXml or onError, and
 * every path ends in at most one listener call.
 */
public class VideoInfoWrapper implements GetVideoInfoCallback {
    /**
     * May be null at any point. Every notification checks for null first, so with no listener the
     * result is built and then dropped.
     */
    private VideoInfoListener listener;

    /**
     * A null listener is accepted here and can be supplied later through setListener.
     */
    public VideoInfoWrapper(VideoInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the receiver for callbacks that arrive after this call. Nothing is queued, so results
     * that were delivered while no listener was set are not replayed.
     */
    public void setListener(VideoInfoListener listener) {
        this.listener = listener;
    }

    /**
     * A null result and any object that is neither a VideoInfo nor a String are both reported as
     * failure code 10006 with an empty message. A String is treated as raw response text.
     */
    @Override
    public void onResult(int playId, Object result) {
        if (result == null) {
            if (listener != null) {
                listener.onGetVideoInfoFailed(playId, 10006, "");
            }
            return;
        }

        if (result instanceof VideoInfo) {
            VideoInfo info = (VideoInfo) result;
            // A new net info is filled from the getters of info and attached to info at the end.
            // Its definition list starts out empty, so each definition goes through
            // mergeDefinition.
            TVK_NetVideoInfo videoInfo = new TVK_NetVideoInfo();

            videoInfo.setCurDefinition(info.getCurDefinition());

            // The list size is read on each pass. Each element is cast to DefnInfo, and
            // mergeDefinition normalizes it in place, so an "mp4" entry in info's list is itself
            // rewritten to "hd".
            for (int index = 0; index < info.getDefinitionList().size(); index++) {
                videoInfo = mergeDefinition(videoInfo, (DefnInfo) info.getDefinitionList().get(index));
            }
            videoInfo.setDanmuState(info.getDanmuState());
            videoInfo.setmLnk(info.getLnk());
            videoInfo.setmTitle(info.getTitle());
            videoInfo.setChargeState(info.getChargeState());
            videoInfo.setmPLType(info.getPLType());
            videoInfo.setState(info.getState());
            // The cast drops any fractional part of the duration, for example 125.7 becomes 125.
            videoInfo.setDuration((int) info.getDuration());
            videoInfo.setFileSize(info.getFileSize());
            videoInfo.setmPLString(info.getPLString());
            videoInfo.setPrePlayTime(info.getPrePlayTime());
            // The merged net info rides on the same VideoInfo that the listener receives, so the
            // listener can read either view.
            info.setNetVideoInfo(videoInfo);

            if (listener != null) {
                listener.onGetVideoInfoSucceed(playId, info);
            }
        } else if (result instanceof String) {
            onVinfoXml(playId, (String) result);
        } else if (listener != null) {
            listener.onGetVideoInfoFailed(playId, 10006, "");
        }
    }

    @Override
    public void onVinfoXml(int playId, String vinfoXml) {
        // Logs the whole response text together with the play id before any checks.
        LogUtil.printTag("GetVideoInfoWrapper", 0, 40, "MediaPlayermgr",
                "playId ==" + playId + "::getvinfo = " + vinfoXml);
        // Null text is reported as code 0 with a null message, which differs from the 10006 and
        // empty message used by onResult. An empty string passes this check and is handled by
        // parseVideoInfo.
        if (vinfoXml == null) {
            if (listener != null) {
                listener.onGetVideoInfoFailed(playId, 0, null);
            }
            return;
        }

        try {
            // parseVideoInfo wraps its parse errors in a RuntimeException, which ends up in the
            // catch below. The URL building below also expects at least one refer url.
            VideoInfo videoInfo = parseVideoInfo(vinfoXml);

            Uri.Builder builder;
            // For HLS the base is the HLS url that the VideoInfo reports, and only an hlskey
            // parameter is added. The key comes from the HLS node of the first refer url, so that
            // entry must have a node.
            if (videoInfo.isHlsFormat()) {
                builder = Uri.parse(videoInfo.getHlsUrl()).buildUpon();
                String hlsKey = ((ReferUrl) videoInfo.getReferUrlList().get(0)).getHlsNode().getHk();
                // A missing key and the literal "empty" both produce hlskey with an empty value,
                // so an HLS url built here carries the parameter in both branches.
                if (TextUtils.isEmpty(hlsKey) || "empty".equals(hlsKey)) {
                    builder.appendQueryParameter("hlskey", "");
                } else {
                    // The key is read again from the first refer url. It is non-empty at this
                    // point, so it is appended as it is.
                    builder.appendQueryParameter("hlskey",
                            ((ReferUrl) videoInfo.getReferUrlList().get(0)).getHlsNode().getHk());
                }

            } else {
                // No separator is inserted between base and file name: a base ending in /p/ plus
                // a.mp4 gives .../p/a.mp4.
                builder = Uri.parse(videoInfo.getFirstUrl() + videoInfo.getFileName()).buildUpon();
                // The parameters are appended in a fixed order, platform, br, fmt, vkey, level,
                // and Uri.Builder percent-encodes each name and value.
                builder.appendQueryParameter("platform", PlayerParams.getPlatform());
                builder.appendQueryParameter("br", videoInfo.getBr());
                builder.appendQueryParameter("fmt", videoInfo.getFmt());
                builder.appendQueryParameter("vkey", videoInfo.getVkey());
                builder.appendQueryParameter("level", videoInfo.getLevel());
                // sha is the only conditional parameter. It is left out when empty, while the
                // others are added even if their value is empty.
                if (!TextUtils.isEmpty(videoInfo.getSha())) {
                    builder.appendQueryParameter("sha", videoInfo.getSha());
                }
            }

            // sdtfrom and guid are appended after the branch-specific parameters in both branches,
            // so they always end the query.
            builder.appendQueryParameter("sdtfrom", PlayerParams.getSdtfrom());
            builder.appendQueryParameter("guid", TencentVideo.getStaGuid());
            String fullUrl = builder.toString();

            // Backup urls follow the same rules from the second refer url on. The first refer url
            // is represented only by fullUrl.
            String[] urls = buildPlayUrls(videoInfo);
            videoInfo.setPlayUrl(fullUrl);
            videoInfo.setBackPlayUrls(urls);

            if (listener != null) {
                listener.onGetVideoInfoSucceed(playId, videoInfo);
            }
        } catch (Exception e) {
            // Parse failures and failures from URL building reach this point, and they are
            // reported as code 40000.
            LogUtil.printTag("GetVideoInfoWrapper", 0, 40, "MediaPlayermgr", "isNeedRemove " + e.toString());
            LogUtil.printException("MediaPlayermgr", e);
            if (listener != null) {
                listener.onGetVideoInfoFailed(playId, 40000, "");
            }
        }
    }

    @Override
    public void onError(int playId, int error, String vinfoXml) {
        // Logs the raw text and passes the error code and text on unchanged. No parsing is tried
        // here.
        LogUtil.printTag("GetVideoInfoWrapper", 0, 40, "MediaPlayermgr", "vinfoXml == ", vinfoXml);
        if (listener != null) {
            listener.onGetVideoInfoFailed(playId, error, vinfoXml);
        }
    }

    /**
     * Builds the play urls of all refer urls after the first one.
     */
    private String[] buildPlayUrls(VideoInfo videoInfo) {
        // There is one slot for each refer url after the first: three refer urls give two backups,
        // in slots 0 and 1.
        int urlSize = videoInfo.getReferUrlList().size();
        String[] urls = new String[(urlSize - 1)];
        for (int index = 1; index < urlSize; index++) {
            Uri.Builder builder;
            // The HLS flag belongs to the whole VideoInfo and is read on every pass, so all
            // backups follow the format chosen for the primary url.
            if (videoInfo.isHlsFormat()) {
                // A backup HLS url is the refer url with the node's pt appended and no separator.
                // When the entry has no HLS node, the bare refer url is used.
                String hlsUrl = ((ReferUrl) videoInfo.getReferUrlList().get(index)).getUrl();
                if (((ReferUrl) videoInfo.getReferUrlList().get(index)).getHlsNode() != null) {
                    hlsUrl = hlsUrl + ((ReferUrl) videoInfo.getReferUrlList().get(index)).getHlsNode().getPt();
                }

                builder = Uri.parse(hlsUrl).buildUpon();
                HlsNode backupHlsNode = ((ReferUrl) videoInfo.getReferUrlList().get(index)).getHlsNode();
                // The key is null when the node is missing. TextUtils.isEmpty treats null as
                // empty, so such entries get an empty hlskey.
                String hlsKey = backupHlsNode == null ? null : backupHlsNode.getHk();
                if (TextUtils.isEmpty(hlsKey) || "empty".equals(hlsKey)) {
                    builder.appendQueryParameter("hlskey", "");
                } else {
                    // The node is present here because a non-empty key could only come from it.
                    builder.appendQueryParameter("hlskey",
                            ((ReferUrl) videoInfo.getReferUrlList().get(index)).getHlsNode().getHk());
                }

            } else {
                // The non-HLS backup uses this entry's url with the shared file name, and takes
                // the same parameters as the primary url.
                builder = Uri.parse(((ReferUrl) videoInfo.getReferUrlList().get(index)).getUrl()
                        + videoInfo.getFileName()).buildUpon();
                builder.appendQueryParameter("platform", PlayerParams.getPlatform());
                builder.appendQueryParameter("br", videoInfo.getBr());
                builder.appendQueryParameter("fmt", videoInfo.getFmt());
                builder.appendQueryParameter("vkey", videoInfo.getVkey());
                builder.appendQueryParameter("level", videoInfo.getLevel());
                if (!TextUtils.isEmpty(videoInfo.getSha())) {
                    builder.appendQueryParameter("sha", videoInfo.getSha());
                }
            }

            builder.appendQueryParameter("sdtfrom", PlayerParams.getSdtfrom());
            builder.appendQueryParameter("guid", TencentVideo.getStaGuid());
            // index - 1 maps refer url 1 to slot 0, which keeps the array dense.
            urls[index - 1] = builder.toString();
        }
        return urls;
    }

    /**
     * Parses the getvinfo response, which is either XML or JSON.
     */
    private VideoInfo parseVideoInfo(String vinfoXml) {
        // videoInfo is the net view that holds definitions and display fields. vinfo holds all
        // parsed data, including urls, sections and logos. mergeDefinition returns the object it
        // is given, so reassigning videoInfo never switches objects.
        TVK_NetVideoInfo videoInfo = new TVK_NetVideoInfo();
        VideoInfo vinfo = new VideoInfo();
        // The raw text is stored before any parsing, so it is kept on the result even when nothing
        // else could be read.
        vinfo.setVinfoXml(vinfoXml);
        if (!TextUtils.isEmpty(vinfoXml)) {
            try {
                // A substring test picks the format: text containing "<?xml" anywhere is parsed as
                // XML, and everything else as JSON.
                if (vinfoXml.contains("<?xml")) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        // External general and parameter entities are switched off before the
                        // builder is made. A parser that rejects these feature names throws
                        // ParserConfigurationException, which is ignored, and parsing goes on with
                        // that parser's defaults.
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException e) {
                        // features not supported by this parser
                    }
                    // getElementsByTagName below searches the whole tree in document order, so
                    // each tag is found at any depth, not only under a particular parent.
                    Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(vinfoXml)));
                    // Each fi element describes one definition. Its children are matched by name
                    // without regard to case, and names not listed are ignored.
                    NodeList fiNodeList = document.getElementsByTagName("fi");
                    for (int i1 = 0; i1 < fiNodeList.getLength(); i1++) {
                        NodeList fiChildNodes = fiNodeList.item(i1).getChildNodes();
                        // These locals are declared inside the loop, so a field missing from one
                        // fi falls back to these defaults and never to the value from the previous
                        // fi.
                        String tmpDefnId = "";
                        int mIsVip = 0;
                        long fileSize = 0L;
                        String tmpDefnName = "";
                        String tmpDefn = "";
                        int isCuur = 0;
                        for (int j = 0; j < fiChildNodes.getLength(); j++) {
                            if (fiChildNodes.item(j).getNodeName().equalsIgnoreCase("name")) {
                                tmpDefn = fiChildNodes.item(j).getTextContent();
                            } else if (!fiChildNodes.item(j).getNodeName().equalsIgnoreCase("br")) {
                                if (fiChildNodes.item(j).getNodeName().equalsIgnoreCase("id")) {
                                    tmpDefnId = fiChildNodes.item(j).getTextContent();
                                } else if (fiChildNodes.item(j).getNodeName().equalsIgnoreCase("sl")) {
                                    // sl marks the selected definition. Text that is not a number
                                    // becomes 0 through the default passed to Utils.optInt.
                                    isCuur = Utils.optInt(fiChildNodes.item(j).getTextContent(), 0);
                                } else if (fiChildNodes.item(j).getNodeName().equalsIgnoreCase("cname")) {
                                    tmpDefnName = fiChildNodes.item(j).getTextContent();
                                } else if (fiChildNodes.item(j).getNodeName().equalsIgnoreCase("lmt")) {
                                    // lmt is reduced to a 0/1 vip flag: any non-zero value, for
                                    // example 2 or -1, becomes 1.
                                    mIsVip = Utils.optInt(fiChildNodes.item(j).getTextContent(), 0);
                                    if (mIsVip != 0) {
                                        mIsVip = 1;
                                    }
                                } else if (fiChildNodes.item(j).getNodeName().equalsIgnoreCase("fs")) {
                                    fileSize = Utils.optLong(fiChildNodes.item(j).getTextContent(), 0L);
                                }
                            }
                        }
                        DefnInfo mDefnInfo = new DefnInfo();
                        mDefnInfo.setmDefn(tmpDefn);
                        mDefnInfo.setVip(mIsVip);
                        mDefnInfo.setmDefnId(Utils.optInt(tmpDefnId, 0));
                        mDefnInfo.setFileSize(fileSize);
                        // Without a cname, the display name is looked up from the short name
                        // through DefnNameHelper. With one, the cname goes through
                        // Utils.toDefnName.
                        if (TextUtils.isEmpty(tmpDefnName)) {
                            mDefnInfo.setmDefnName(DefnNameHelper.getDefnName(tmpDefn));
                        } else {
                            mDefnInfo.setmDefnName(Utils.toDefnName(tmpDefnName));
                        }

                        // Only sl equal to 1 selects a definition. When several fi have it, the
                        // last one wins, and when none does, fillDefaultDefinition later supplies
                        // "hd". In this branch only the net view's current definition is set, not
                        // vinfo's.
                        if (isCuur == 1) {
                            videoInfo.setCurDefinition(mDefnInfo);
                        }

                        // mergeDefinition rewrites mDefnInfo in place, so a selected "mp4"
                        // definition already set as current also becomes "hd".
                        videoInfo = mergeDefinition(videoInfo, mDefnInfo);

                        // A ReferFormat is added for every fi, including ones that mergeDefinition
                        // dropped, and it uses the raw tmpDefn. The format list can therefore be
                        // longer than the definition list and can still hold "mp4".
                        ReferFormat itemFormat = new ReferFormat();
                        itemFormat.setId(Utils.optInt(tmpDefnId, 0));
                        if (TextUtils.isEmpty(tmpDefnName)) {
                            itemFormat.setCname(DefnNameHelper.getDefnName(tmpDefn));
                        } else {
                            itemFormat.setCname(Utils.toDefnName(tmpDefnName));
                        }

                        itemFormat.setName(tmpDefn);
                        itemFormat.setSl(isCuur);
                        itemFormat.setLmt(mIsVip);
                        vinfo.addReferFormat(itemFormat);
                    }

                    // Only the first dltype is used, and its value is read from its first child
                    // node. A positive fc inside a later cl overrides it with 4.
                    NodeList dltypeNodeList = document.getElementsByTagName("dltype");
                    if (dltypeNodeList.getLength() > 0) {
                        vinfo.setDownloadType(Utils.optInt(dltypeNodeList.item(0).getFirstChild().getNodeValue(), 0));
                    }

                    // Inside each cl, an fc child with a positive count sets the download type to
                    // 4, and every ci child becomes one Section.
                    NodeList clNodeList = document.getElementsByTagName("cl");
                    for (int i2 = 0; i2 < clNodeList.getLength(); i2++) {
                        NodeList nodeListfc = clNodeList.item(i2).getChildNodes();
                        for (int j = 0; j < nodeListfc.getLength(); j++) {
                            if (!nodeListfc.item(j).getNodeName().equalsIgnoreCase("fc")) {
                                if (nodeListfc.item(j).getNodeName().equalsIgnoreCase("ci")) {
                                    NodeList sections = nodeListfc.item(j).getChildNodes();
                                    Section section = new Section();
                                    for (int k = 0; k < sections.getLength(); k++) {
                                        if (sections.item(k).getNodeName().equalsIgnoreCase("cd")) {
                                            // Within ci, cd gives the duration, cs the size and
                                            // keyid the key id. idx and other children are not
                                            // stored in this branch, so XML sections get no file
                                            // name.
                                            section.setDuration(Utils.optDouble(sections.item(k).getTextContent(), 0.0d));
                                        } else if (sections.item(k).getNodeName().equalsIgnoreCase("cs")) {
                                            section.setSize(Utils.optInt(sections.item(k).getTextContent(), 0));
                                        } else if (!sections.item(k).getNodeName().equalsIgnoreCase("idx") && sections.item(k).getNodeName().equalsIgnoreCase("keyid")) {
                                            section.setKeyId(sections.item(k).getTextContent());
                                        }
                                    }
                                    // A Section is added for each ci even when none of its fields
                                    // were present, so the section count matches the ci count.
                                    vinfo.addSection(section);
                                }
                            } else if (Utils.optInt(nodeListfc.item(j).getTextContent(), 0) > 0) {
                                vinfo.setDownloadType(4);
                            }
                        }
                    }

                    // Fields of every vi element are applied in turn, so with several vi the last
                    // value of each field wins. Most fields are written to both vinfo and the net
                    // view.
                    NodeList viNodeList = document.getElementsByTagName("vi");
                    for (int i3 = 0; i3 < viNodeList.getLength(); i3++) {
                        NodeList nodeListvi = viNodeList.item(i3).getChildNodes();
                        for (int j = 0; j < nodeListvi.getLength(); j++) {
                            if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("dm")) {
                                int danmuState = Utils.optInt(nodeListvi.item(j).getTextContent(), 0);
                                vinfo.setDanmuState(danmuState);
                                videoInfo.setDanmuState(danmuState);
                            } else if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("ch")) {
                                int chargeState = Utils.optInt(nodeListvi.item(j).getTextContent(), 0);
                                vinfo.setChargeState(chargeState);
                                videoInfo.setChargeState(chargeState);
                            } else if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("st")) {
                                int state = Utils.optInt(nodeListvi.item(j).getTextContent(), 0);
                                vinfo.setState(state);
                                videoInfo.setState(state);
                            } else if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("td")) {
                                double tmpTd = Utils.optDouble(nodeListvi.item(j).getTextContent(), 0.0d);
                                // td is cut to whole units in both views: 125.7 is stored as 125
                                // in the net view and as 125.0 in vinfo.
                                vinfo.setDuration((double) (int) tmpTd);
                                videoInfo.setDuration((int) tmpTd);
                            } else if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("fs")) {
                                long tmpFileSize = Utils.optLong(nodeListvi.item(j).getTextContent(), 0L);
                                vinfo.setFileSize(tmpFileSize);
                                videoInfo.setFileSize(tmpFileSize);
                            } else if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("ti")) {
                                String title = nodeListvi.item(j).getTextContent();
                                vinfo.setTitle(title);
                                videoInfo.setmTitle(title);
                            } else if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("targetid")) {
                                vinfo.setTargetId(nodeListvi.item(j).getTextContent());
                            } else if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("pl")) {
                                // pl is kept as serialized XML text with PL type 2. serializeNode
                                // removes the children of pl from the DOM while it writes them.
                                String plString = serializeNode(nodeListvi.item(j));
                                vinfo.setPLString(plString);
                                vinfo.setPLType(2);
                                videoInfo.setmPLString(plString);
                                videoInfo.setmPLType(2);
                            } else if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("lnk")) {
                                String lnk = nodeListvi.item(j).getTextContent();
                                vinfo.setLnk(lnk);
                                videoInfo.setmLnk(lnk);
                            } else if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("drm")) {
                                vinfo.setDrm(Utils.optInt(nodeListvi.item(j).getTextContent(), 0));
                            } else if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("enc")) {
                                vinfo.setEnc(Utils.optInt(nodeListvi.item(j).getTextContent(), 0));
                            } else if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("hevc")) {
                                if (Utils.optInt(nodeListvi.item(j).getTextContent(), 0) == 0) {
                                    vinfo.setHevc(false);
                                    videoInfo.setIsHevc(false);
                                } else {
                                    vinfo.setHevc(true);
                                    videoInfo.setIsHevc(true);
                                }
                            } else if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("fn")) {
                                // fn, iflag, drm, enc and the video size go only to vinfo. The net
                                // view gets none of them.
                                vinfo.setFileName(nodeListvi.item(j).getTextContent());
                            } else if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("iflag")) {
                                vinfo.setIflag(Utils.optInt(nodeListvi.item(j).getTextContent(), 0));
                            } else if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("base")) {
                                // base records presence only: any non-empty text sets hasBase,
                                // whatever it contains.
                                vinfo.setHasBase(!nodeListvi.item(j).getTextContent().isEmpty());
                            } else if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("vw")) {
                                vinfo.setVideoWidth(Utils.optInt(nodeListvi.item(j).getTextContent(), 0));
                            } else if (nodeListvi.item(j).getNodeName().equalsIgnoreCase("vh")) {
                                vinfo.setVideoHeight(Utils.optInt(nodeListvi.item(j).getTextContent(), 0));
                            }
                        }
                    }

                    // Each wi becomes one Logo. Children are tested with independent ifs, and the
                    // Logo is added even when no known child was found.
                    NodeList wiNodeList = document.getElementsByTagName("wi");
                    for (int i4 = 0; i4 < wiNodeList.getLength(); i4++) {
                        NodeList nodeListwi = wiNodeList.item(i4).getChildNodes();
                        Logo logo = new Logo();
                        for (int j = 0; j < nodeListwi.getLength(); j++) {
                            if (nodeListwi.item(j).getNodeName().equalsIgnoreCase("y")) {
                                logo.setY(Utils.optInt(nodeListwi.item(j).getTextContent(), 0));
                            }

                            if (nodeListwi.item(j).getNodeName().equalsIgnoreCase("x")) {
                                logo.setX(Utils.optInt(nodeListwi.item(j).getTextContent(), 0));
                            }

                            if (nodeListwi.item(j).getNodeName().equalsIgnoreCase("w")) {
                                logo.setWidth(Utils.optInt(nodeListwi.item(j).getTextContent(), 0));
                            }

                            if (nodeListwi.item(j).getNodeName().equalsIgnoreCase("h")) {
                                logo.setHeigth(Utils.optInt(nodeListwi.item(j).getTextContent(), 0));
                            }

                            if (nodeListwi.item(j).getNodeName().equalsIgnoreCase("id")) {
                                logo.setId(Utils.optInt(nodeListwi.item(j).getTextContent(), 0));
                            }

                            if (nodeListwi.item(j).getNodeName().equalsIgnoreCase("a")) {
                                logo.setAlpha(Utils.optInt(nodeListwi.item(j).getTextContent(), 0));
                            }

                            if (nodeListwi.item(j).getNodeName().equalsIgnoreCase("md5")) {
                                logo.setMd5(nodeListwi.item(j).getTextContent());
                            }

                            if (nodeListwi.item(j).getNodeName().equalsIgnoreCase("url")) {
                                logo.setLogoUrl(nodeListwi.item(j).getTextContent());
                            }

                            if (nodeListwi.item(j).getNodeName().equalsIgnoreCase("surl")) {
                                logo.setLogoHttpsUrl(nodeListwi.item(j).getTextContent());
                            }
                        }
                        vinfo.addLogo(logo);
                    }

                    // Each ui becomes one ReferUrl in document order. That order decides which url
                    // is primary and which are backups in onVinfoXml.
                    NodeList uiNodeList = document.getElementsByTagName("ui");
                    for (int i5 = 0; i5 < uiNodeList.getLength(); i5++) {
                        NodeList nodeListui = uiNodeList.item(i5).getChildNodes();
                        ReferUrl referUrl = new ReferUrl();
                        for (int j = 0; j < nodeListui.getLength(); j++) {
                            if (nodeListui.item(j).getNodeName().equalsIgnoreCase("dt")) {
                                referUrl.setDt(Utils.optInt(nodeListui.item(j).getTextContent(), 0));
                            }

                            if (nodeListui.item(j).getNodeName().equalsIgnoreCase("dtc")) {
                                referUrl.setDtc(Utils.optInt(nodeListui.item(j).getTextContent(), 0));
                            }

                            if (nodeListui.item(j).getNodeName().equalsIgnoreCase("url")) {
                                referUrl.setUrl(nodeListui.item(j).getTextContent());
                                if (PlayerParams.collectDownloadInfo) {
                                    String tmpUrl = nodeListui.item(j).getTextContent();
                                    Pattern pat = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
                                    if (!(tmpUrl == null || TextUtils.isEmpty(tmpUrl))) {
                                        Matcher mPat = pat.matcher(tmpUrl);
                                        if (mPat.find() && mPat.group() != null) {
                                            videoInfo.addVideoDownloadHostItem(i5, mPat.group());
                                        }
                                    }
                                }
                            }

                            if (nodeListui.item(j).getNodeName().equalsIgnoreCase("vt")) {
                                referUrl.setVt(Utils.optInt(nodeListui.item(j).getTextContent(), 0));
                            }

                            if (nodeListui.item(j).getNodeName().equalsIgnoreCase("path")) {
                                referUrl.setPath(nodeListui.item(j).getTextContent());
                            }
                            if (nodeListui.item(j).getNodeName().equalsIgnoreCase("spip")) {
                                referUrl.setSpip(nodeListui.item(j).getTextContent());
                            }

                            if (nodeListui.item(j).getNodeName().equalsIgnoreCase("spport")) {
                                referUrl.setSpport(Utils.optInt(nodeListui.item(j).getTextContent(), 0));
                            }

                            // An hls child becomes an HlsNode with pt, st, hk and stype. Only the
                            // hls element's direct children are read.
                            if (nodeListui.item(j).getNodeName().equalsIgnoreCase("hls")) {
                                NodeList nodeListhls = nodeListui.item(j).getChildNodes();
                                HlsNode hlsNode = new HlsNode();
                                for (int k = 0; k < nodeListhls.getLength(); k++) {
                                    if (nodeListhls.item(k).getNodeName().equalsIgnoreCase("pt")) {
                                        hlsNode.setPt(nodeListhls.item(k).getTextContent());
                                    }

                                    if (nodeListhls.item(k).getNodeName().equalsIgnoreCase("st")) {
                                        hlsNode.setSt(Utils.optInt(nodeListhls.item(k).getTextContent(), 0));
                                    }

                                    if (nodeListhls.item(k).getNodeName().equalsIgnoreCase("hk")) {
                                        hlsNode.setHk(nodeListhls.item(k).getTextContent());
                                    }

                                    if (nodeListhls.item(k).getNodeName().equalsIgnoreCase("stype")) {
                                        hlsNode.setStype(nodeListhls.item(k).getTextContent());
                                    }
                                }
                                referUrl.setHlsNode(hlsNode);
                            }
                        }
                        vinfo.addReferUrl(referUrl);
                    }

                    // Only the first exem is used, and its value is read from its first child
                    // node. Text that is not a number gives 0.
                    NodeList exemNodeList = document.getElementsByTagName("exem");
                    if (exemNodeList.getLength() > 0) {
                        int exem = Utils.optInt(exemNodeList.item(0).getFirstChild().getNodeValue(), 0);
                        vinfo.setExem(exem);
                        videoInfo.setmExem(exem);
                    }

                    // Pre-play time depends on the state and exem read above. State 2 and every
                    // state other than 8 get the full duration. State 8 or a positive exem uses
                    // preview, for example 360, and 300 when its text is not a number. Without a
                    // preview element the time is left unset.
                    if (videoInfo.getState() == 2) {
                        videoInfo.setPrePlayTime(videoInfo.getDuration());
                        vinfo.setPrePlayTime(videoInfo.getDuration());
                    } else if (videoInfo.getState() == 8 || vinfo.getExem() > 0) {
                        NodeList previewNodeList = document.getElementsByTagName("preview");
                        if (previewNodeList.getLength() > 0) {
                            int preview = Utils.optInt(previewNodeList.item(0).getFirstChild().getNodeValue(), 300);
                            videoInfo.setPrePlayTime(preview);
                            vinfo.setPrePlayTime(preview);
                        }
                    } else {
                        videoInfo.setPrePlayTime(videoInfo.getDuration());
                        vinfo.setPrePlayTime(videoInfo.getDuration());
                    }

                    // Only the first li is read, for the logo box and show flag. A show value of 0
                    // hides the logo, and any other number shows it.
                    NodeList liNodeList = document.getElementsByTagName("li");
                    if (liNodeList != null && liNodeList.getLength() >= 1) {
                        NodeList nodeListli = liNodeList.item(0).getChildNodes();
                        if (nodeListli != null && nodeListli.getLength() > 0) {
                            for (int i6 = 0; i6 < nodeListli.getLength(); i6++) {
                                if (nodeListli.item(i6).getNodeName().equalsIgnoreCase("h")) {
                                    vinfo.setLogoHeight(Utils.optInt(nodeListli.item(i6).getTextContent(), 0));
                                } else if (nodeListli.item(i6).getNodeName().equalsIgnoreCase("w")) {
                                    vinfo.setLogoWidth(Utils.optInt(nodeListli.item(i6).getTextContent(), 0));
                                } else if (nodeListli.item(i6).getNodeName().equalsIgnoreCase("x")) {
                                    vinfo.setLogoX(Utils.optInt(nodeListli.item(i6).getTextContent(), 0));
                                } else if (nodeListli.item(i6).getNodeName().equalsIgnoreCase("y")) {
                                    vinfo.setLogoY(Utils.optInt(nodeListli.item(i6).getTextContent(), 0));
                                } else if (nodeListli.item(i6).getNodeName().equalsIgnoreCase("show")) {
                                    if (Utils.optInt(nodeListli.item(i6).getTextContent(), 0) == 0) {
                                        vinfo.setLogoShow(false);
                                    } else {
                                        vinfo.setLogoShow(true);
                                    }
                                }
                            }
                        }
                    }

                    // Runs only while download info is collected. When the first dltype equals 3,
                    // an HLS url is built from the first ui's url, its pt and its hk, with the
                    // same empty and "empty" rules used in onVinfoXml.
                    if (PlayerParams.collectDownloadInfo) {
                        NodeList hlsDltypeNodeList = document.getElementsByTagName("dltype");
                        if (hlsDltypeNodeList != null && hlsDltypeNodeList.getLength() >= 1 && 3 == Utils.optInt(hlsDltypeNodeList.item(0).getTextContent(), 0)) {
                            NodeList firstUiNodeList = document.getElementsByTagName("ui");
                            String url = "";
                            String hlskey = "";
                            String pt = "";
                            if (firstUiNodeList != null && firstUiNodeList.getLength() >= 1) {
                                NodeList uiChildNodes = firstUiNodeList.item(0).getChildNodes();
                                for (int p = 0; p < uiChildNodes.getLength(); p++) {
                                    if (uiChildNodes.item(p).getNodeName().equalsIgnoreCase("url")) {
                                        url = uiChildNodes.item(p).getTextContent();
                                    } else if (uiChildNodes.item(p).getNodeName().equalsIgnoreCase("hls")) {
                                        NodeList hlsChildNodes = uiChildNodes.item(p).getChildNodes();
                                        if (hlsChildNodes != null && hlsChildNodes.getLength() >= 1) {
                                            for (int q = 0; q < hlsChildNodes.getLength(); q++) {
                                                if (hlsChildNodes.item(q).getNodeName().equalsIgnoreCase("hk")) {
                                                    hlskey = hlsChildNodes.item(q).getTextContent();
                                                } else if (hlsChildNodes.item(q).getNodeName().equalsIgnoreCase("pt")) {
                                                    pt = hlsChildNodes.item(q).getTextContent();
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(url)) {
                                Uri.Builder builder = Uri.parse(url + pt).buildUpon();
                                if (TextUtils.isEmpty(hlskey) || "empty".equals(hlskey)) {
                                    builder.appendQueryParameter("hlskey", "");
                                } else {
                                    builder.appendQueryParameter("hlskey", hlskey);
                                }
                                vinfo.setHlsPlayUrl(builder.toString());
                            }
                        }

                        // The first ip element becomes the WAN address on the net view. It is read
                        // only in this collection mode.
                        NodeList ipNodeList = document.getElementsByTagName("ip");
                        if (ipNodeList != null && ipNodeList.getLength() > 0) {
                            videoInfo.setWanIP(ipNodeList.item(0).getTextContent());
                        }
                    }
                    // The net view is attached here and again at the end of the method. Both calls
                    // attach the same object.
                    vinfo.setNetVideoInfo(videoInfo);
                } else {
                    // Keys read with getX are required: s, fl.fi, dltype, vl.vi, and ul and wl
                    // under the first vi. Keys read with has and optX are optional. A missing
                    // required key throws, and the outer catch turns that into a RuntimeException.
                    JSONObject dataObj = new JSONObject(vinfoXml);
                    String status = dataObj.getString("s");
                    // Only status "o" fills any fields. Any other status keeps just the raw text.
                    if ("o".equals(status)) {
                        JSONArray fiArray = dataObj.getJSONObject("fl").getJSONArray("fi");
                        // Declared outside the loop but reset at the top of each pass, so one fi
                        // never inherits the values of another.
                        String tmpDefn = "";
                        String tmpDefnName2 = "";
                        int mIsVip = 0;
                        int tmpDefnId2 = 0;
                        long tmpFileSize = 0L;
                        int isCuur = 0;
                        for (int i7 = 0; i7 < fiArray.length(); i7++) {
                            DefnInfo defnInfo = new DefnInfo();
                            tmpDefn = "";
                            tmpDefnName2 = "";
                            mIsVip = 0;
                            tmpDefnId2 = 0;
                            tmpFileSize = 0L;
                            isCuur = 0;
                            // Each key is checked with has first, so a missing key keeps the
                            // default set just above.
                            if (fiArray.getJSONObject(i7).has("name")) {
                                tmpDefn = fiArray.getJSONObject(i7).optString("name");
                            }
                            if (fiArray.getJSONObject(i7).has("cname")) {
                                tmpDefnName2 = fiArray.getJSONObject(i7).optString("cname");
                            }
                            if (fiArray.getJSONObject(i7).has("id")) {
                                tmpDefnId2 = fiArray.getJSONObject(i7).optInt("id");
                            }
                            if (fiArray.getJSONObject(i7).has("lmt")) {
                                mIsVip = fiArray.getJSONObject(i7).optInt("lmt");
                                if (mIsVip != 0) {
                                    mIsVip = 1;
                                }
                            }
                            if (fiArray.getJSONObject(i7).has("fs")) {
                                tmpFileSize = fiArray.getJSONObject(i7).optLong("fs");
                            }

                            defnInfo.setmDefn(tmpDefn);
                            defnInfo.setVip(mIsVip);
                            defnInfo.setmDefnId(tmpDefnId2);
                            defnInfo.setFileSize(tmpFileSize);
                            if (TextUtils.isEmpty(tmpDefnName2)) {
                                defnInfo.setmDefnName(DefnNameHelper.getDefnName(tmpDefn));
                            } else {
                                defnInfo.setmDefnName(Utils.toDefnName(tmpDefnName2));
                            }
                            // As in XML, only sl equal to 1 selects, and the last selected fi
                            // wins.
                            if (fiArray.getJSONObject(i7).has("sl")) {
                                isCuur = fiArray.getJSONObject(i7).optInt("sl");
                            }

                            // Unlike the XML branch, the selected definition is set as current on
                            // both vinfo and the net view.
                            if (isCuur == 1) {
                                vinfo.setCurDefinition(defnInfo);
                                videoInfo.setCurDefinition(defnInfo);
                            }
                            videoInfo = mergeDefinition(videoInfo, defnInfo);
                            ReferFormat format = new ReferFormat();
                            format.setId(tmpDefnId2);
                            if (TextUtils.isEmpty(tmpDefnName2)) {
                                format.setCname(DefnNameHelper.getDefnName(tmpDefn));
                            } else {
                                format.setCname(Utils.toDefnName(tmpDefnName2));
                            }

                            format.setName(tmpDefn);
                            format.setSl(isCuur);
                            format.setLmt(mIsVip);
                            vinfo.addReferFormat(format);
                        }

                        // dltype is required here and set before cl is read, so a positive fc can
                        // still override it with 4.
                        vinfo.setDownloadType(dataObj.getInt("dltype"));
                        if (PlayerParams.collectDownloadInfo) {
                            videoInfo.setWanIP(dataObj.getString("ip"));
                        }

                        JSONArray viArray = dataObj.getJSONObject("vl").getJSONArray("vi");
                        // The video count records every vi, but only the first vi is read for
                        // fields.
                        vinfo.setVideoCount(viArray.length());
                        if (viArray.length() > 0) {
                            JSONObject obj = viArray.getJSONObject(0);
                            if (obj.has("fvkey")) {
                                // The vid is taken from lnk when present and falls back to fvkey,
                                // but only if fvkey exists at all.
                                vinfo.setVid(obj.optString("lnk", obj.optString("fvkey")));
                            }
                            if (obj.has("br")) {
                                vinfo.setBr(obj.optString("br"));
                            }

                            if (obj.has("iflag")) {
                                vinfo.setIflag(obj.optInt("iflag"));
                            }

                            if (obj.has("td")) {
                                // vinfo first gets the untruncated td. The later td read from the
                                // same first vi overwrites it with the whole-unit value, so 125.7
                                // ends as 125.0.
                                vinfo.setDuration(obj.optDouble("td"));
                            }

                            if (obj.has("vw")) {
                                vinfo.setVideoWidth(obj.optInt("vw"));
                            }

                            if (obj.has("vh")) {
                                vinfo.setVideoHeight(obj.optInt("vh"));
                            }

                            if (obj.has("fs")) {
                                vinfo.setFileSize(obj.optLong("fs"));
                            }

                            if (obj.has("ch")) {
                                vinfo.setChargeState(obj.optInt("ch"));
                            }

                            if (obj.has("st")) {
                                vinfo.setState(obj.optInt("st"));
                            }

                            if (obj.has("type")) {
                                vinfo.setType(obj.optInt("type"));
                            }

                            if (obj.has("drm")) {
                                vinfo.setDrm(obj.optInt("drm"));
                            }

                            if (obj.has("enc")) {
                                vinfo.setEnc(obj.optInt("enc"));
                            }

                            if (obj.has("token")) {
                                vinfo.setToken(obj.optString("token"));
                            }

                            if (obj.has("fvkey")) {
                                vinfo.setVkey(obj.optString("fvkey"));
                            }

                            if (obj.has("fsha")) {
                                vinfo.setSha(obj.optString("fsha"));
                            }

                            if (obj.has("level")) {
                                vinfo.setLevel(obj.optString("level"));
                            }

                            if (obj.has("sp")) {
                                vinfo.setSp(obj.optString("sp"));
                            }

                            if (obj.has("videotype")) {
                                vinfo.setVideoType(obj.optInt("videotype"));
                            }

                            if (obj.has("base")) {
                                vinfo.setHasBase(!obj.optString("base").isEmpty());
                            }

                            // fname stays empty when fn is missing, and section names then start
                            // with a dot, for example .1.mp4.
                            String fname = "";
                            if (obj.has("fn")) {
                                fname = obj.optString("fn");
                                vinfo.setFileName(fname);
                            }

                            // Sections are read only when cl has a positive fc. In that case the
                            // download type becomes 4 and ci is required.
                            if (obj.has("cl") && obj.getJSONObject("cl").optInt("fc") > 0) {
                                vinfo.setDownloadType(4);
                                JSONArray ci = obj.getJSONObject("cl").getJSONArray("ci");
                                int sectionCount = ci.length();
                                for (int i8 = 0; i8 < sectionCount; i8++) {
                                    Section section2 = new Section();
                                    if (ci.getJSONObject(i8).has("cd")) {
                                        section2.setDuration(ci.getJSONObject(i8).optDouble("cd"));
                                    }
                                    if (ci.getJSONObject(i8).has("cs")) {
                                        section2.setSize(ci.getJSONObject(i8).optInt("cs"));
                                    }

                                    // Every ".mp4" in the name is removed before the index is
                                    // added: fn abc.mp4 with idx 1 gives abc.1.mp4. Repeating the
                                    // removal on later passes changes nothing.
                                    fname = fname.replace(".mp4", "");
                                    if (ci.getJSONObject(i8).has("idx")) {
                                        section2.setFileName((fname + ".") + ci.getJSONObject(i8).optString("idx") + ".mp4");
                                    }
                                    if (ci.getJSONObject(i8).has("keyid")) {
                                        section2.setKeyId(ci.getJSONObject(i8).optString("keyid"));
                                    }
                                    vinfo.addSection(section2);
                                }
                            }

                            // ul and its ui array are required inside the first vi. Their order
                            // decides the primary url and the backups, as in XML.
                            JSONArray ui = viArray.getJSONObject(0).getJSONObject("ul").getJSONArray("ui");
                            int urlCount = ui.length();
                            for (int k = 0; k < urlCount; k++) {
                                ReferUrl referUrl = new ReferUrl();
                                if (ui.getJSONObject(k).has("url")) {
                                    referUrl.setUrl(ui.getJSONObject(k).getString("url"));
                                    // The host is captured as in XML and keyed by this ui's index
                                    // k.
                                    if (PlayerParams.collectDownloadInfo) {
                                        String tmpUrl = ui.getJSONObject(k).getString("url");
                                        Pattern pat = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
                                        if (!(tmpUrl == null || TextUtils.isEmpty(tmpUrl))) {
                                            Matcher mPat = pat.matcher(tmpUrl);
                                            if (mPat.find() && mPat.group() != null) {
                                                videoInfo.addVideoDownloadHostItem(k, mPat.group());
                                            }
                                        }
                                    }
                                }

                                if (ui.getJSONObject(k).has("dt")) {
                                    referUrl.setDt(ui.getJSONObject(k).optInt("dt"));
                                }

                                if (ui.getJSONObject(k).has("vt")) {
                                    referUrl.setVt(ui.getJSONObject(k).optInt("vt"));
                                }

                                if (ui.getJSONObject(k).has("hls")) {
                                    JSONObject hlsObj = ui.getJSONObject(k).getJSONObject("hls");
                                    HlsNode hls = new HlsNode();
                                    if (hlsObj.has("pt")) {
                                        hls.setPt(hlsObj.getString("pt"));
                                    }
                                    if (hlsObj.has("st")) {
                                        hls.setSt(hlsObj.optInt("st"));
                                    }
                                    if (hlsObj.has("hk")) {
                                        hls.setHk(hlsObj.optString("hk"));
                                    }
                                    if (hlsObj.has("stype")) {
                                        hls.setStype(hlsObj.optString("stype"));
                                    }
                                    referUrl.setHlsNode(hls);
                                }

                                if (ui.getJSONObject(k).has("path")) {
                                    referUrl.setPath(ui.getJSONObject(k).optString("path"));
                                }

                                if (ui.getJSONObject(k).has("spip")) {
                                    referUrl.setSpip(ui.getJSONObject(k).optString("spip"));
                                }

                                if (ui.getJSONObject(k).has("spport")) {
                                    referUrl.setSpport(ui.getJSONObject(k).optInt("spport"));
                                }
                                if (ui.getJSONObject(k).has("dtc")) {
                                    referUrl.setDtc(ui.getJSONObject(k).optInt("dtc"));
                                }
                                vinfo.addReferUrl(referUrl);
                            }

                            // wl and its wi array are required. Each entry becomes one Logo, and
                            // only the keys present are set.
                            JSONArray wi = viArray.getJSONObject(0).getJSONObject("wl").getJSONArray("wi");
                            int wiCount = wi.length();
                            for (int j = 0; j < wiCount; j++) {
                                Logo logo = new Logo();
                                if (wi.getJSONObject(j).has("x")) {
                                    logo.setX(wi.getJSONObject(j).optInt("x"));
                                }

                                if (wi.getJSONObject(j).has("y")) {
                                    logo.setY(wi.getJSONObject(j).optInt("y"));
                                }

                                if (wi.getJSONObject(j).has("w")) {
                                    logo.setWidth(wi.getJSONObject(j).optInt("w"));
                                }

                                if (wi.getJSONObject(j).has("h")) {
                                    logo.setHeigth(wi.getJSONObject(j).optInt("h"));
                                }

                                if (wi.getJSONObject(j).has("a")) {
                                    logo.setAlpha(wi.getJSONObject(j).optInt("a"));
                                }

                                if (wi.getJSONObject(j).has("id")) {
                                    logo.setId(wi.getJSONObject(j).optInt("id"));
                                }

                                if (wi.getJSONObject(j).has("md5")) {
                                    logo.setMd5(wi.getJSONObject(j).getString("md5"));
                                }

                                if (wi.getJSONObject(j).has("url")) {
                                    logo.setLogoUrl(wi.getJSONObject(j).getString("url"));
                                }

                                if (wi.getJSONObject(j).has("surl")) {
                                    logo.setLogoHttpsUrl(wi.getJSONObject(j).getString("surl"));
                                }

                                vinfo.addLogo(logo);
                            }
                        }

                        // dm is read as a string and then parsed, so numeric and string values
                        // both work. Text that is not a number gives 0.
                        if (viArray.getJSONObject(0).has("dm")) {
                            int danmuState = Utils.optInt(viArray.getJSONObject(0).optString("dm"), 0);
                            vinfo.setDanmuState(danmuState);
                            videoInfo.setDanmuState(danmuState);
                        }

                        // A hevc value of 0 clears the flag in both views, and any other number
                        // sets it.
                        if (viArray.getJSONObject(0).has("hevc")) {
                            if (Utils.optInt(viArray.getJSONObject(0).optString("hevc"), 0) == 0) {
                                vinfo.setHevc(false);
                                videoInfo.setIsHevc(false);
                            } else {
                                vinfo.setHevc(true);
                                videoInfo.setIsHevc(true);
                            }
                        }

                        if (viArray.getJSONObject(0).has("lnk")) {
                            String lnk = viArray.getJSONObject(0).optString("lnk");
                            vinfo.setLnk(lnk);
                            videoInfo.setmLnk(lnk);
                        }

                        if (viArray.getJSONObject(0).has("ti")) {
                            String title = viArray.getJSONObject(0).optString("ti");
                            vinfo.setTitle(title);
                            videoInfo.setmTitle(title);
                        }

                        if (viArray.getJSONObject(0).has("targetid")) {
                            vinfo.setTargetId(viArray.getJSONObject(0).optString("targetid"));
                        }

                        if (viArray.getJSONObject(0).has("ch")) {
                            int chargeState = viArray.getJSONObject(0).optInt("ch");
                            vinfo.setChargeState(chargeState);
                            videoInfo.setChargeState(chargeState);
                        }

                        if (viArray.getJSONObject(0).has("st")) {
                            int state = viArray.getJSONObject(0).optInt("st");
                            vinfo.setState(state);
                            videoInfo.setState(state);
                        }

                        if (viArray.getJSONObject(0).has("td")) {
                            // The duration is cut to whole units and written to both views,
                            // replacing the raw td stored in vinfo earlier.
                            int duration = (int) viArray.getJSONObject(0).optDouble("td");
                            vinfo.setDuration((double) duration);
                            videoInfo.setDuration(duration);
                        }

                        if (viArray.getJSONObject(0).has("fs")) {
                            long fileSize = viArray.getJSONObject(0).optLong("fs");
                            vinfo.setFileSize(fileSize);
                            videoInfo.setFileSize(fileSize);
                        }

                        // pl is kept here as the raw string value, not as serialized XML, and the
                        // PL type set at the end is 1.
                        if (viArray.getJSONObject(0).has("pl")) {
                            String plString = viArray.getJSONObject(0).optString("pl");
                            vinfo.setPLString(plString);
                            videoInfo.setmPLString(plString);
                        }

                        if (viArray.getJSONObject(0).has("ll")) {
                            // Only the first li in ll is read. A show value other than 0 turns
                            // logo display on.
                            JSONArray liArray = viArray.getJSONObject(0).getJSONObject("ll").getJSONArray("li");
                            int h = liArray.getJSONObject(0).optInt("h");
                            int w = liArray.getJSONObject(0).optInt("w");
                            int x = liArray.getJSONObject(0).optInt("x");
                            int y = liArray.getJSONObject(0).optInt("y");
                            boolean llShow = liArray.getJSONObject(0).optInt("show") != 0;
                            vinfo.setLogoHeight(h);
                            vinfo.setLogoWidth(w);
                            vinfo.setLogoX(x);
                            vinfo.setLogoY(y);
                            vinfo.setLogoShow(llShow);
                        }

                        // exem is read from the top-level object, not from the vi entry, and is
                        // written to both views.
                        if (dataObj.has("exem")) {
                            vinfo.setExem(dataObj.optInt("exem"));
                            videoInfo.setmExem(dataObj.optInt("exem"));
                        }

                        // The same pre-play rules as in XML apply, but preview has no default of
                        // 300 here. optInt gives 0 for text that is not a number.
                        if (2 == videoInfo.getState()) {
                            videoInfo.setPrePlayTime(videoInfo.getDuration());
                            vinfo.setPrePlayTime(videoInfo.getDuration());
                        } else if (8 == videoInfo.getState() || vinfo.getExem() > 0) {
                            if (dataObj.has("preview")) {
                                videoInfo.setPrePlayTime(dataObj.optInt("preview"));
                                vinfo.setPrePlayTime(dataObj.optInt("preview"));
                            }
                        } else {
                            videoInfo.setPrePlayTime(videoInfo.getDuration());
                            vinfo.setPrePlayTime(videoInfo.getDuration());
                        }
                        // PL type 1 is set for every "o" response, even when there is no pl. The
                        // XML branch sets type 2 only when a pl element exists.
                        vinfo.setPLType(1);
                        videoInfo.setmPLType(1);
                    }
                }
            } catch (Exception e2) {
                // Parse errors are logged and passed on, so onVinfoXml reports them as failures
                // instead of a half-filled VideoInfo.
                LogUtil.printException("MediaPlayermgr", e2);
                throw new RuntimeException(e2);
            }
        }
        // This is reached even for empty input or a non-"o" JSON status. The caller then receives
        // a VideoInfo whose net info has a current definition.
        vinfo.setNetVideoInfo(videoInfo);
        // fillDefaultDefinition always returns the same vinfo here, with a current definition set
        // on its net view.
        return fillDefaultDefinition(vinfo);
    }

    /**
     * Makes sure the net view has a current definition. It relies on getNetVideoInfo being
     * non-null, and parseVideoInfo sets it before calling.
     */
    private VideoInfo fillDefaultDefinition(VideoInfo vinfo) {
        if (vinfo == null) {
            return null;
        }

        // With nothing selected, a new "hd" definition is created with DefnNameHelper's name and
        // vip 0. Otherwise the selected one is normalized in place.
        if (vinfo.getNetVideoInfo().getCurDefinition() == null) {
            DefnInfo mDefnInfo = new DefnInfo();
            mDefnInfo.setmDefn("hd");
            mDefnInfo.setmDefnName(DefnNameHelper.getDefnName(mDefnInfo.getmDefn()));
            mDefnInfo.setVip(0);
            vinfo.getNetVideoInfo().setCurDefinition(mDefnInfo);
        } else {
            DefnInfo curDefinition = vinfo.getNetVideoInfo().getCurDefinition();
            vinfo.getNetVideoInfo().setCurDefinition(normalizeDefinition(curDefinition));
        }
        // A list is started only when the net view has none at all, and it is seeded from vinfo's
        // own current definition. An existing empty list is left as it is.
        if (vinfo.getNetVideoInfo().getDefinitionList() == null) {
            vinfo.getNetVideoInfo().addDefinition(vinfo.getCurDefinition());
        }
        return vinfo;
    }

    /**
     * Mutates defn and returns the same object, so callers holding a reference see the change.
     */
    private DefnInfo normalizeDefinition(DefnInfo defn) {
        if (defn == null) {
            return null;
        }

        // Case is ignored: an "MP4" definition named X becomes "hd" with DefnNameHelper's hd name,
        // and the custom name X is lost.
        if (defn.getmDefn().equalsIgnoreCase("mp4")) {
            defn.setmDefn("hd");
            defn.setmDefnName(DefnNameHelper.getDefnName(defn.getmDefn()));
        }

        // An empty name is filled from the short name, so every normalized definition has a
        // display name.
        if (TextUtils.isEmpty(defn.getmDefnName())) {
            defn.setmDefnName(DefnNameHelper.getDefnName(defn.getmDefn()));
        }

        return defn;
    }

    /**
     * Adds the definition to the list; an existing "hd" entry is replaced when the new one
     * has a custom name, and the new one is dropped when it has the default "hd" name.
     */
    private TVK_NetVideoInfo mergeDefinition(TVK_NetVideoInfo videoInfo, DefnInfo defn) {
        boolean needRemove = false;
        boolean needAdd = true;
        DefnInfo oldHdDefn = null;

        // Normalizing first means an "mp4" entry is compared as "hd" and can replace or be dropped
        // like one.
        DefnInfo newDef = normalizeDefinition(defn);
        // Only a new "hd" is checked against existing entries. Any other short name is appended
        // even if the same one is already listed.
        if (newDef.getmDefn().equalsIgnoreCase("hd") && videoInfo.getDefinitionList() != null) {
            Iterator<DefnInfo> itr = videoInfo.getDefinitionList().iterator();
            while (itr.hasNext()) {
                DefnInfo definitionInfo = itr.next();
                // The search stops at the first "hd" found, so only that one entry can be
                // replaced.
                if (definitionInfo.getmDefn().compareToIgnoreCase("hd") == 0) {
                    oldHdDefn = definitionInfo;
                    break;
                }
            }

            if (oldHdDefn != null) {
                // Example: when the list holds a default-named hd and the new hd is named Custom,
                // the old entry is removed and Custom is appended at the end, not in the old
                // position.
                if (newDef.getmDefnName().compareToIgnoreCase(DefnNameHelper.getDefnName("hd")) != 0) {
                    needRemove = true;
                    needAdd = true;
                } else {
                    oldHdDefn = null;
                    needAdd = false;
                }
            }
        }

        // An entry is removed only when a list exists, a replacement was chosen and an old hd was
        // found.
        if (!(videoInfo.getDefinitionList() == null || !needRemove || oldHdDefn == null)) {
            LogUtil.printTag("GetVideoInfoWrapper", 0, 40, "MediaPlayermgr", "isNeedRemove");
            videoInfo.getDefinitionList().remove(oldHdDefn);
        }

        // needAdd stays true in every case except a default-named hd that meets an existing hd.
        if (needAdd) {
            videoInfo.addDefinition(newDef);
        }

        return videoInfo;
    }

    /**
     * Serializes the node back to XML text, removing its children on the way.
     */
    private String serializeNode(Node node) {
        // Example: for <pl><p>5</p></pl>, pl gets its own tags because its first child has
        // children. p's text child is written inside tags named after p, which gives
        // <pl><p>5</p></pl>.
        String xml = "";
        try {
            boolean needAppend = false;
            // Only the first child decides whether the node gets its own opening and closing tags.
            if (node.hasChildNodes() && node.getFirstChild().hasChildNodes()) {
                xml = "<" + node.getNodeName() + ">";
                needAppend = true;
            }

            // The first child is written and then removed on each pass, so the loop ends once the
            // node is empty.
            while (node.hasChildNodes()) {
                Node childNode = node.getFirstChild();
                // Children that have children of their own are serialized recursively. A leaf,
                // such as a text node, is wrapped in tags named after the parent node.
                if (childNode.hasChildNodes()) {
                    xml = xml + serializeNode(childNode);
                } else {
                    xml = xml + "<" + node.getNodeName() + ">";
                    xml = xml + childNode.getNodeValue();
                    xml = xml + "</" + node.getNodeName() + ">";
                }
                node.removeChild(node.getFirstChild());
            }

            if (needAppend) {
                xml = xml + "</" + node.getNodeName() + ">";
            }

        } catch (Exception e) {
            // On an error, the text built so far is returned. The children removed before the
            // error are already gone from the DOM.
            LogUtil.printTag("", 0, 50, "MediaPlayermgr", "get pl error");
        }
        return xml;
    }
}
