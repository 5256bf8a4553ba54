/*
 * Static chat helpers with no shared state: comma-separated id lists, joined user names, mapping
 * between session type indexes and protocol values, parsing two-party session ids, relative
 * timestamp labels, turning "/:n:" face codes into image spans, coloring keyword matches, building
 * the chat image base URL, and parsing news items from JSON. The face and highlight methods copy
 * unmatched text through unchanged and insert styled pieces only where a match is found.
 */
package com.tencent.qt.sns.activity.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.protocol.gamecycle.SessionType;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.ui.common.util.SystemFaces;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatUtil {
    /**
     * Splits on commas and drops empty pieces; for example "a,,b," gives [a, b], and null gives an
     * empty list.
     */
    public static List<String> splitToList(String commaStr) {
        List<String> lst = new ArrayList<String>();
        if (commaStr != null) {
            String [] list = commaStr.split(",");
            for (int i = 0; i < list.length; i++) {
                String id = list[i];

                if (id == null || id.equals("") || id.equals(",")) {
                    continue;
                }

                lst.add(id);
            }
        }
        return lst;
    }

    /**
     * Writes a comma after every id, so [a, b] gives "a,b," and an empty list gives "".
     * splitToList drops the trailing empty piece when reading it back.
     */
    public static String joinWithComma(List<String> lst) {
        StringBuilder ret = new StringBuilder();
        for (String uuid : lst) {
            ret.append(uuid);
            ret.append( ",");
        }
        return ret.toString();
    }

    /**
     * Looks up each uuid in local DataCenter data only and skips users that are missing or have no
     * uuid or name. It stops after 50 names, for example three known ids give "n1、n2、n3".
     */
    public static String joinUserNames(List<String> lst) {
        StringBuilder ret = new StringBuilder();

        int num = 0;
        int count = 0;
        for (String uuid : lst) {
            User user = DataCenter.getInstance().getUser(uuid, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
            count++;

            if (user == null) {
                if (num >= 50) {
                    break;
                }
                continue;
            } else {
                if (user.uuid == null || user.name == null) {
                    continue;
                }

                ret.append(user.name);
                num++;

                // The separator is added while fewer than 50 names are written and the id is not
                // the last one in the list.
                if (num < 50 && count < lst.size()) {
                    ret.append("、");
                }

                if (num >= 50) {
                    break;
                }
            }
        }
        return ret.toString();
    }


    /**
     * 将sessionType的索引转化成可以与Server通信的类型值
     */
    public static int toSessionTypeValue(int index) {
        // Index 1 to 5 maps to a SessionType value, and any other index gives 0. toSessionIndex
        // does the reverse.
        int value = 0;
        switch (index) {
            case 1:
                value = SessionType.Sess1VS1.getValue();
                break;
            case 2:
                value = SessionType.SessMultiUser.getValue();
                break;
            case 3:
                value = SessionType.SessLegion.getValue();
                break;
            case 4:
                value = SessionType.SessService.getValue();
                break;
            case 5:
                value = SessionType.SessLbsMultiUser.getValue();
        }
        return value;
    }

    public static int toSessionIndex(int sessionTypeValue) {
        // Reverse of toSessionTypeValue; a value matching none of the five types gives 0.
        return sessionTypeValue == SessionType.Sess1VS1.getValue() ? 1
                : sessionTypeValue == SessionType.SessMultiUser.getValue() ? 2
                : sessionTypeValue == SessionType.SessLegion.getValue() ? 3
                : sessionTypeValue == SessionType.SessService.getValue() ? 4
                : sessionTypeValue == SessionType.SessLbsMultiUser.getValue() ? 5 : 0;
    }

    /**
     * Session ids hold two uuids joined by ':'. Passing one side returns the other, so ("a:b",
     * "b") gives "a". A null id, a missing colon or no match all give null, because the exception
     * is swallowed.
     */
    public static String getOtherUuid(String session_id, String fromUuid) {
        try {
            String[] splits = session_id.split(":");
            if (splits[0].equals(fromUuid)) {
                return splits[1];
            } else if (splits[1].equals(fromUuid)) {
                return splits[0];
            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * 格式化date为需要的时间格式
     */
    public static String formatChatTime(Date date) {
        // Labels a time by bucket, checked newest first: more than 5 s ahead gives the full date,
        // today gives HH:mm, yesterday gives "昨天", since this week's Sunday gives a weekday name,
        // since the year's start gives MM月dd日, and anything older gives the full date.
        Calendar cal = Calendar.getInstance();

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayMillis = today.getTimeInMillis();

        // Day 0 of January rolls back under the lenient Calendar to midnight of 31 December of the
        // previous year, so monthMillis marks the start of the year, not of the month.
        today.set(Calendar.DAY_OF_MONTH, 0);
        today.set(Calendar.MONTH, Calendar.JANUARY);
        long monthMillis = today.getTimeInMillis();

        //昨天零点
        Calendar yesterdayInst = Calendar.getInstance();
        yesterdayInst.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        yesterdayInst.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        // Day minus one relies on leniency, so on the 1st it rolls back to the last day of the
        // previous month.
        yesterdayInst.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 1);
        yesterdayInst.set(Calendar.HOUR_OF_DAY, 0);
        yesterdayInst.set(Calendar.MINUTE, 0);
        yesterdayInst.set(Calendar.SECOND, 0);

        Calendar weekFirstDayInst = Calendar.getInstance();
        // Moves to the Sunday of the current week as the Calendar's locale defines the week, at
        // midnight.
        weekFirstDayInst.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        weekFirstDayInst.set(Calendar.HOUR_OF_DAY, 0);
        weekFirstDayInst.set(Calendar.MINUTE, 0);
        weekFirstDayInst.set(Calendar.SECOND, 0);

        long now = System.currentTimeMillis();
        long thatTime = date.getTime();
        long yesterdayMillis = yesterdayInst.getTimeInMillis();

        String ret = null;
        //未来五秒都是当前时间
        if (thatTime > now + 5 * 1000) {
            ret = new SimpleDateFormat("yyyy年MM月dd日").format(date);
        } else if (thatTime > todayMillis) {
            ret = new SimpleDateFormat("HH:mm").format(date);
        } else if (thatTime > yesterdayMillis) {
            ret = "昨天";
        } else if (thatTime > weekFirstDayInst.getTimeInMillis()) {
            Calendar thatDayInst = Calendar.getInstance();
            thatDayInst.setTime(date);
            // Default label, replaced by the switch for every DAY_OF_WEEK value.
            ret = "星期天";
            int thatDayOFWeek = thatDayInst.get(Calendar.DAY_OF_WEEK);
            switch (thatDayOFWeek) {
                case Calendar.SUNDAY:
                    ret = "星期天";
                    break;
                case Calendar.MONDAY:
                    ret = "星期一";
                    break;
                case Calendar.TUESDAY:
                    ret = "星期二";
                    break;
                case Calendar.WEDNESDAY:
                    ret = "星期三";
                    break;
                case Calendar.THURSDAY:
                    ret = "星期四";
                    break;
                case Calendar.FRIDAY:
                    ret = "星期五";
                    break;
                case Calendar.SATURDAY:
                    ret = "星期六";
                    break;
            }
        } else if (thatTime > monthMillis) {
            ret = new SimpleDateFormat("MM月dd日").format(date);
        } else {
            ret = new SimpleDateFormat("yyyy年MM月dd日").format(date);
        }
        return ret;
    }

    /**
     * Same buckets as formatChatTime without the yesterday and weekday steps, and every label
     * except today's carries HH:mm.
     */
    public static String formatChatTimeDetailed(Date date) {

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayMillis = today.getTimeInMillis();

        today.set(Calendar.DAY_OF_MONTH, 0);
        today.set(Calendar.MONTH, Calendar.JANUARY);
        long monthMillis = today.getTimeInMillis();

        long now = System.currentTimeMillis();
        long thatTime = date.getTime();

        String ret = null;
        //未来五秒都是当前时间
        if (thatTime > now + 5 * 1000) {
            ret = new SimpleDateFormat("yyyy年MM月dd日  HH:mm").format(date);
        } else if (thatTime > todayMillis) {
            ret = new SimpleDateFormat("HH:mm").format(date);
        } else if (thatTime > monthMillis) {
            ret = new SimpleDateFormat("MM月dd日 HH:mm").format(date);
        } else {
            ret = new SimpleDateFormat("yyyy年MM月dd日  HH:mm").format(date);
        }
        return ret;
    }

    /**
     * Same scan as the selector's row renderer, but the result is built in a builder and set once.
     * Faces are 20dp, and the 4dp drop is passed to FaceImageSpan instead of being put in the
     * bounds.
     */
    public static void setTextWithFaces(Context appContext, TextView textView, String message) {
        Pattern p = Pattern.compile("/:(\\d+?):");
        Matcher m = p.matcher(message);

        SpannableStringBuilder spb = new SpannableStringBuilder();

        int end = 0;
        while (m.find()) {
            String emotionIndex = m.group(1);

            int start = m.start();
            if(start > end) {
                spb.append(message.subSequence(end, start));
            }

            int emotionId = getFaceResId(emotionIndex);
            if(emotionId <= 0) {
                emotionId = R.drawable.smiley_0;
            }

            CharSequence cqs = m.group(0);
            SpannableString ss = new SpannableString(cqs);

            Drawable d = appContext.getResources().getDrawable(emotionId);
            if (d != null) {
                int w = DeviceManager.dpToPx(appContext, 20);
                int h = w;
                int topY = DeviceManager.dpToPx(appContext, 4);
                // Bounds start at the origin; the vertical offset is handled by FaceImageSpan
                // through topY.
                d.setBounds(0, 0, w, h);
                FaceImageSpan span = new FaceImageSpan(d, ImageSpan.ALIGN_BASELINE, topY);
                ss.setSpan(span, 0, cqs.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            spb.append(ss);
            end = m.end();
        }
        if (end < message.length()) {
            spb.append(message.subSequence(end, message.length()));
        }

        textView.setText(spb);
    }

    /**
     * Overload for styled input. subSequence of a SpannableStringBuilder keeps its spans, so
     * styling outside face codes is carried over, while each code is rebuilt from the plain String
     * that group(0) returns.
     */
    public static void setTextWithFaces(Context appContext, TextView textView, SpannableStringBuilder message) {
        Pattern p = Pattern.compile("/:(\\d+?):");
        Matcher m = p.matcher(message);

        SpannableStringBuilder spb = new SpannableStringBuilder();

        int end = 0;
        while (m.find()) {
            String emotionIndex = m.group(1);

            int start = m.start();
            if(start > end) {
                spb.append(message.subSequence(end, start));
            }

            int emotionId = getFaceResId(emotionIndex);
            if(emotionId <= 0) {
                emotionId = R.drawable.smiley_0;
            }

            CharSequence cqs = m.group(0);
            SpannableString ss = new SpannableString(cqs);

            Drawable d = appContext.getResources().getDrawable(emotionId);
            if (d != null) {
                int w = DeviceManager.dpToPx(appContext, 20);
                int h = w;
                int topY = DeviceManager.dpToPx(appContext, 4);
                d.setBounds(0, 0, w, h);
                FaceImageSpan span = new FaceImageSpan(d, ImageSpan.ALIGN_BASELINE, topY);
                ss.setSpan(span, 0, cqs.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            spb.append(ss);
            end = m.end();
        }
        if (end < message.length()) {
            spb.append(message.subSequence(end, message.length()));
        }

        textView.setText(spb);
    }

    /**
     * Non-numeric or too-large indexes give 0; callers treat values of 0 or less as missing and
     * use smiley_0.
     */
    public static int getFaceResId(String emotionIndex) {
        try {
            return SystemFaces.getFaceResId(Integer.parseInt(emotionIndex));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The keyword is used as a regex, and an invalid one returns the message uncolored. Because
     * the builder mirrors the message up to each match, a match's start index in the message is
     * also its index in spb; for keyword "ab" in "xaby" only "ab" is colored.
     */
    public static SpannableStringBuilder highlightKeyword(Context context, String keyword, String message) {
        Pattern p;
        try {
            p = Pattern.compile(keyword);
        } catch (PatternSyntaxException e) {
            return new SpannableStringBuilder(message);
        }
        Matcher m = p.matcher(message);

        SpannableStringBuilder spb = new SpannableStringBuilder();

        int end = 0;
        while (m.find()) {
            int start = m.start();
            if(start > end) {
                spb.append(message.subSequence(end, start));
            }

            spb.append(message.subSequence(start, m.end()));

            spb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_color_4)), start, spb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            end = m.end();
        }

        if (end < message.length()) {
            spb.append(message.subSequence(end, message.length()));
        }

        return spb;
    }

    public static String getChatImageBaseUrl() {
        // The host comes from the chat_url_host property; if it is missing or empty, a fixed
        // default host is used.
        String imgHost = AppConfig.properties.getProperty("chat_url_host");
        if ( !TextUtils.isEmpty(imgHost)) {
            return "http://" + imgHost + "/";
        }
        return "http://img.example/";
    }

    /**
     * Reads a JSON array of objects, mapping logo to image URL, title to title, link_url to
     * summary, sub_type to unread count and link_type to news type. Missing or null keys are left
     * unset, and null or empty content gives an empty list.
     */
    public static List<ChatNews> parseChatNews(String content) {

        List<ChatNews> newsList = new ArrayList<ChatNews>();
        if ( !TextUtils.isEmpty(content)) {
            try {
                JSONArray array = new JSONArray(content);
                if (array != null) {

                    for (int i= 0; i < array.length(); i ++ ) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj != null) {
                            ChatNews news = new ChatNews();

                            if (!obj.isNull("logo")) {
                                news.setImageUrl(obj.getString("logo"));
                            }

                            if (!obj.isNull("title")) {
                                news.setTitle(obj.getString("title"));
                            }

                            if (!obj.isNull("link_url")) {
                                news.setSummary(obj.getString("link_url"));
                            }

                            if (!obj.isNull("sub_type")) {
                                news.setUnreadCount(obj.getInt("sub_type"));
                            }

                            if (!obj.isNull("link_type")) {
                                news.setNewsType(obj.getInt("link_type"));
                            }

                            newsList.add(news);
                        }
                    }
                }
            } catch (JSONException e) {
                // On bad JSON the error is printed and the items parsed before the failure are
                // still returned.
                e.printStackTrace();
            }
        }
        return newsList;
    }
}
