/*
 * Formats contact profile text: a zodiac sign name from birth month and day, and a location line
 * from country, province and city.
 */
package com.tencent.qt.sns.utils;

import com.tencent.sns.im.model.proxyimpl.SNSContact;

public class UserUtils {
    public static String getConstellation(SNSContact user) {
        return getConstellationName(user.getMonth(), user.getDay());
    }

    public static String getConstellationName(int month, int day) {
        String content[] = {"", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座"};
        int dayArr[] = new int[]{0, 21, 21, 21, 21, 22, 23, 24, 24, 24, 24, 23, 22};

        // dayArr gives, per month, the day from which content[month] applies; earlier days fall to
        // the previous month's entry, and January wraps to index 12. March 20 gives content[2] and
        // March 21 gives content[3]. A month outside 0 to 12 throws
        // ArrayIndexOutOfBoundsException.
        if (day < dayArr[month]) {
            if (month == 1)
                return content[12];
            else
                return content[month - 1];
        }
        return content[month];
    }

    public static String getLocationText(SNSContact contact) {
        StringBuilder builder = new StringBuilder();

        boolean isInternational = true;

        if (contact.country != null && !contact.country.equals("中国")) {
            builder.append(contact.country);
            isInternational = false;
        }

        if (contact.province != null) {
            builder.append(contact.province);
        }

        if (contact.city != null) {
            // When a country other than 中国 was appended, a city equal to the trimmed province is
            // left out.
            if (isInternational || !contact.city.equals(trimOrNull(contact.province))) {
                builder.append(" " + contact.city);
            }
        }

        return builder.toString().trim();
    }

    private static String trimOrNull(String s) {
        return s != null ? s.trim() : null;
    }

}
