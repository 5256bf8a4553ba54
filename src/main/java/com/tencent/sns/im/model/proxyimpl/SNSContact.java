/*
 * Turns a server profile record (UserInfoTlv) into a friend contact, and keeps the extra profile
 * fields in two JSON strings so the generic LMContact storage can carry them. build reads each
 * profile attribute by its tid and fills in defaults for the head image URL and the sort key. It
 * then calls convert to write the extra fields into extr1, while buildMapExtra writes the
 * friend-request fields into mapExtr. parse does the reverse and restores both groups from a
 * stored LMContact, so the JSON keys written in convert and buildMapExtra must stay in step with
 * those read in parse. Helper methods derive display values: the default head image, the sized
 * head URL, the age and the grade icon.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.component.utils.MD5;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.LMContactFlag;
import com.tencent.latte.im.contact.LMContact;
import com.tencent.qt.alg.util.HanziToPinyin;
import com.tencent.qt.base.protocol.member.Profile_attrInfo;
import com.tencent.qt.base.protocol.member.UserInfoTids;
import com.tencent.qt.base.protocol.member.UserInfoTlv;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.utils.CCommonUtil;
import com.tencent.qt.sns.utils.DateHelper;
import com.tencent.sns.im.ContactMapType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSContact extends LMContact
{
    private static final String HEADER_URL_HOST = "header_url_host";
    
    /**
     * Only the array's length is read in this class: getImageIndexByUuid uses it as the modulus,
     * so with 35 entries a non-negative checksum yields default head indices 1 to 35, and changing
     * the length changes which image each user gets.
     */
    public static final boolean[] PLAYER_HEAD_LIST = {false, true, false, true, false, true, false, true, false, false, false, true, false, false, true, false, true, true, false, false, false, false, true, false, false, false, false, false, false, false, false, false, true, true, false};
    
    // 积分
    public int integral;
    
    // 等级
    public int grade;
    
    // 挂件
    public int logoPendant = -1;
    
    // 积分范围
    public int minInternal = 0; 
    public int maxInternal = 0;
    
    public String country;
    public String province;
    public String city;
    /**
     * Kept in yyyy-MM-dd form; build overwrites it through setAge, and getYear, getMonth, getDay
     * and getAge split or parse it back.
     */
    public String birthday = "1985-01-01";
    
    public int verifyFlag;//认证标志
    public int searchFlag;//是否允许搜索
    public boolean isFirstLogin;

    /**
     * 业务消息ID
     */
    public String msgId;
    /**
     * 好友添加的验证消息
     */
    public String verifyMsg;
    /**
     * 操作时间戳
     */
    public int op_timestamp;
    
	/**
	 * Hashes a user id with MD5; build sets id the same way, so transID(userId) equals the id of a
	 * contact built for that user.
	 */
	public static String transID(String src) {
		return MD5.StrMD5(src);
	}
	
	/**
	 * Appends the flag's decimal text before hashing, e.g. src "u1" and flag 2 hash "u12", so the
	 * result differs from transID(src).
	 */
	public static String transID(String src,int flag) {
		return MD5.StrMD5(src + flag);
	}

	/**
	 * The index is zero-padded to three digits, so 7 gives an asset path ending in
	 * default_head/007.jpg.
	 */
	public static String getUriByImageIndex(int index)
    {
        return String.format("assets://data/image/default_head/%03d.jpg", index);
    }
	
	/**
	 * Picks a stable default head image per user: the checksum of the id's UTF-8 bytes modulo the
	 * table length, plus one. For example, a checksum of 70 gives 70 % 35 = 0 and index 1. If the
	 * bytes can't be read or the checksum throws, index 1 is returned.
	 */
	public static int getImageIndexByUuid(String userId)
	{
	    int imageIndex = 1;
	    byte[] uuidBytes = null;
	    try {
            uuidBytes = userId.getBytes("utf8");
        } catch (UnsupportedEncodingException e1) {
            //can't be happened.
        }
	    if(uuidBytes != null){
			try {
				long crc = CCommonUtil.getChecksum(uuidBytes);
				long rest = crc%PLAYER_HEAD_LIST.length;
				imageIndex = (int)(rest + 1L);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	    
	    return imageIndex;
	}
	
	/**
	 * A contact counts as valid only once it has a non-empty nickname; build takes userName from
	 * the nick attribute, so a profile without one stays invalid.
	 */
	public boolean isDataValid()
	{
	    return !TextUtils.isEmpty(userName);
	}

    /**
     * Serializes the friend-request fields into mapExtr, which parse reads back with the same
     * three keys; it returns this so it can be chained after build.
     */
    public SNSContact buildMapExtra(){
    	JSONObject object = new JSONObject();
    	try {
			object.put("msgId", msgId);
			object.put("verifyMsg", verifyMsg);
			object.put("op_timestamp", op_timestamp);
			mapExtr = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return this;
    }
	
	// 8: 已读标志位
	public boolean isRead(){
		// Bit 8 of mapflag is tested through a temporary LMContactFlag, and mapflag itself is not
		// changed here.
		LMContactFlag flags = new LMContactFlag();
		flags.setFlags(mapflag);
		return flags.isFlagEnabled(8);
	}
	
	/**
	 * The flag object is local, so the final assignment back to mapflag is what makes the change
	 * stick.
	 */
	public void setReadStatus(boolean ischange){
		LMContactFlag flags = new LMContactFlag();
		flags.setFlags(mapflag);
		if(ischange){
			flags.addFlag(8);
		}
		else{
			flags.removeFlag(8);
		}
		mapflag = flags.getFlags();
	}
    
    /**
     * Fills this contact from one server profile and returns it: id is the MD5 of the uuid and
     * type is always the SNS friend type. Unknown tids are ignored, and fields whose tid is absent
     * keep their current values. The exception is birthday, which is rebuilt from the date
     * attributes on every call and becomes 0000-00-00 when none are sent.
     */
    public SNSContact build(UserInfoTlv userInfo)
    {
        boolean header_image_changed = false;
        userId = Wire.get(userInfo.uuid, "");
        id = MD5.StrMD5(userId);
        type = ContactMapType.appSnsFriend.ordinal();
        
        int year = 0;
        int month = 0;
        int day = 0;
        for (Profile_attrInfo attr : Wire.get(userInfo.user_profile, UserInfoTlv.DEFAULT_USER_PROFILE))
        {
            long tid = Wire.get(attr.tid, Profile_attrInfo.DEFAULT_TID).longValue();
            if (UserInfoTids.UserInfo_Base_Nick.getValue() == tid)
            {
                userName = Wire.get(attr.str_value, Profile_attrInfo.DEFAULT_STR_VALUE).utf8();
            }
            else if (UserInfoTids.UserInfo_Base_Gender.getValue() == tid)
            {
                gender = Wire.get(attr.value, Profile_attrInfo.DEFAULT_VALUE).intValue();
            }
            else if (UserInfoTids.UserInfo_Base_logTimeStamp.getValue() == tid)
            {
                int new_timestamp = Wire.get(attr.value, Profile_attrInfo.DEFAULT_VALUE).intValue();
                // Only a strictly newer timestamp marks the head image as changed: a stored 100
                // and a received 120 evict the cached image after the loop, while an equal or
                // older value does not.
                if (this.timestamp < new_timestamp)
                {
                    header_image_changed = true;
                }
                this.timestamp = new_timestamp;
            }
            else if (UserInfoTids.UserInfo_Base_integral.getValue() == attr.tid.longValue())
            {
                integral = attr.value.intValue();
            }
            else if (UserInfoTids.UserInfo_Base_grade.getValue() == attr.tid.longValue())
            {
                grade = attr.value.intValue();
            }
            else if (UserInfoTids.UserInfo_Base_logo_pendant.getValue() == attr.tid.longValue())
            {
                logoPendant = attr.value.intValue();
            }
            else if (UserInfoTids.UserInfo_Base_min_integral.getValue() == attr.tid.longValue())
            {
                minInternal = attr.value.intValue();
            }
            else if (UserInfoTids.UserInfo_Base_max_integral.getValue() == attr.tid.longValue())
            {
                maxInternal = attr.value.intValue();
            }
            else if(UserInfoTids.UserInfo_Base_logURL.getValue() == tid){
            	String url = Wire.get(attr.str_value, Profile_attrInfo.DEFAULT_STR_VALUE).utf8();
            	
            	// An empty URL leaves headUrl as it was, so an earlier URL or the default image
            	// chosen below is kept.
            	if(url != null && url.length() != 0){
            		headUrl = url;
            	}
            }
            else if(UserInfoTids.UserInfo_Other_isFirstLogin.getValue() == tid){
            	isFirstLogin = attr.value.longValue() == 0 ? false : true;
            }
            else if (UserInfoTids.UserInfo_Ex_Province.getValue() == tid) {
                province = Wire.get(attr.str_value, Profile_attrInfo.DEFAULT_STR_VALUE).utf8();
            }
            else if (UserInfoTids.UserInfo_Ex_City.getValue() == tid) {
                city = Wire.get(attr.str_value, Profile_attrInfo.DEFAULT_STR_VALUE).utf8();
            }
            else if (UserInfoTids.UserInfo_Ex_Country.getValue() == tid) {
                country = Wire.get(attr.str_value, Profile_attrInfo.DEFAULT_STR_VALUE).utf8();
            }
            else if (UserInfoTids.UserInfo_Ex_Year.getValue() == tid) {
                year = Wire.get(attr.value, Profile_attrInfo.DEFAULT_VALUE).intValue();
            }
            else if (UserInfoTids.UserInfo_Ex_Month.getValue() == tid) {
                month = Wire.get(attr.value, Profile_attrInfo.DEFAULT_VALUE).intValue();
            }
            else if (UserInfoTids.UserInfo_Ex_Day.getValue() == tid) {
                day = Wire.get(attr.value, Profile_attrInfo.DEFAULT_VALUE).intValue();
            }
            else if (UserInfoTids.UserInfo_Ex_Signature.getValue() == tid) {
                userTips = Wire.get(attr.str_value, Profile_attrInfo.DEFAULT_STR_VALUE).utf8();
            }
            else if (UserInfoTids.UserInfo_Base_Flag.getValue() == tid)
            {
            	verifyFlag = Wire.get(attr.value, Profile_attrInfo.DEFAULT_VALUE).intValue();
            }
            else if (UserInfoTids.UserInfo_Base_search_flag.getValue() == tid)
            {
            	searchFlag = Wire.get(attr.value, Profile_attrInfo.DEFAULT_VALUE).intValue();
            }
        }
        // Year, month and day arrive as separate attributes, so birthday is assembled only after
        // the loop; missing parts stay 0, e.g. year 1990 alone gives 1990-00-00.
        setAge(year, month, day);
        
        // With no URL from the server or from an earlier build, the user gets a default asset
        // image derived from the uuid.
        if (TextUtils.isEmpty(headUrl))
        {
            headUrl = getUriByImageIndex(getImageIndexByUuid(userId));
        }
        // Runs after headUrl is settled, so the evicted key matches what getHeadUrl(0) returns for
        // this contact now.
        if (header_image_changed)
        {
            ImageLoader.getInstance().removeFromCache(getHeadUrl(0));
        }

        if(!TextUtils.isEmpty(userName)){
        	sortLetters = HanziToPinyin.getPinyin(userName); 
        	if (sortLetters  != null && !sortLetters .equals("")) {  
                char first = sortLetters.charAt(0);  
                // The pinyin's first character must be a lowercase ASCII letter; anything else,
                // such as a digit or an uppercase letter, files the contact under #.
                if(first >'z' || first <'a'){
                	sortLetters = "#";
                }
           }  
        }
        // Covers an empty nickname or empty pinyin, so sortLetters is never null or empty after
        // build.
        if(sortLetters == null || sortLetters.equals("")){
        	sortLetters = "#";
        }
        // convert must run last so that extr1 holds the values just parsed, including sortLetters
        // and birthday.
        convert();
        return this;
    }
    
    public void setAge(int y,int m,int d){
    	// Always four, two and two digits, e.g. (1990, 7, 5) gives 1990-07-05; getAge treats a
    	// 0000 year as unknown.
    	birthday = String.format("%04d-%02d-%02d", y,m,d);
    }
    
    public int getYear(){
    	int year = 0;
    	if(birthday != null){
    		// Expects exactly three dash-separated parts; any other shape, or a null birthday,
    		// returns 0. For 1990-07-05 this gives 1990.
    		String[] s = birthday.split("-");
    		if(s.length == 3){
    			year = Integer.parseInt(s[0]);
    		}
    	}
    	return year;
    }
    
    public int getMonth(){
    	int month = 0;
    	if(birthday != null){
    		// Same parsing as getYear; 1990-07-05 gives 7.
    		String[] s = birthday.split("-");
    		if(s.length == 3){
    			month = Integer.parseInt(s[1]);
    		}
    	}
    	return month;
    }
    
    public int getDay(){
    	int day = 0;
    	if(birthday != null){
    		// Same parsing as getYear; 1990-07-05 gives 5.
    		String[] s = birthday.split("-");
    		if(s.length == 3){
    			day = Integer.parseInt(s[2]);
    		}
    	}
    	return day;
    }

    /**
     * A birthday with year 0000 is skipped as unknown. Parse errors are logged and the age stays 0.
     */
    public int getAge(){
    	int age = 0;
    	if(birthday != null && !birthday.startsWith("0000-")){
    		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    		try {
				Date d = format.parse(birthday);
				age = (int)DateHelper.yearsBetweenNow(d);
			} catch (Exception e) {
				TLog.printStackTrace(e);
			}
    	}
		return age;
    }
    
    public String getHeadUrl(int type)
    {
    	String imageUrl = "";
    	if(null == headUrl){
    		imageUrl = "";
    	}else if(headUrl.contains("avatarcdn") && !headUrl.contains("assets")){
	        String headUrlTemp = headUrl;
	        if (!headUrl.endsWith("/"))
	        {
	            // The type becomes the last path segment: a URL ending in /abc with type 100 gives
	            // /abc/100, and /abc/ also gives /abc/100.
	            headUrlTemp += "/" + type;
	        }
	        else
	        {
	            headUrlTemp += type;
	        }
	        imageUrl = headUrlTemp;
        
	        // When the app config sets header_url_host, the CDN host in the URL is replaced by it,
	        // with a /comhead path added unless the URL already contains comhead; without the
	        // property the URL keeps its host.
	        String url_host = AppConfig.properties.getProperty(HEADER_URL_HOST);
	        if (!TextUtils.isEmpty(url_host))
	        {
    	    	if (!imageUrl.contains("comhead"))
    	    	{
    	    	    imageUrl = headUrlTemp.replace("p.avatarcdn.example", url_host + "/comhead");
    	    	}
    	    	else
    	    	{
    	    	    imageUrl = headUrlTemp.replace("p.avatarcdn.example", url_host);
    	    	}
	        }
    	}else{
    		imageUrl = headUrl;
    	}
        return imageUrl;
    }
    
    public String getShowName()
    {
    	// A non-empty remark name wins over the nickname; the result is null when the remark is
    	// empty and userName is null.
    	if (remarkName != null && !remarkName.isEmpty())
    	{
    		return remarkName;
    	}
    	else
    	{
    		return userName;
    	}
    }
    
    public String getGradeIconUrl()
    {
        // Below 1 there is no icon; 1 to 99 are zero-padded to two digits (5 gives 05.png), and
        // 100 or above are written plainly (120 gives 120.png).
        if (grade < 1)
        {
            return null;
        }
        else if (grade < 100)
        {
            return String.format("http://downloads.example/app/image/growthsystem_levelicon/%02d.png", grade);
        }
        else
        {
            return String.format("http://downloads.example/app/image/growthsystem_levelicon/%d.png", grade);
        }
    }
    
    @Override
    public void parse(LMContact contact){
    	// The base fields are restored first; the extras below come from the JSON that convert
    	// wrote into extr1 and buildMapExtra wrote into mapExtr. optInt and optString fall back to
    	// 0 and an empty string for missing keys, so a missing logoPendant becomes 0 rather than
    	// -1.
    	super.parse(contact);
        // A malformed extr1 makes the JSONObject constructor throw before any field is assigned,
        // so the error is only logged and the extra fields keep their previous values.
        if (!TextUtils.isEmpty(contact.extr1)) {
            try {
                JSONObject object = new JSONObject(contact.extr1);
                integral = object.optInt("integral");
                grade = object.optInt("grade");
                logoPendant = object.optInt("logoPendant");
                maxInternal = object.optInt("maxInternal");
                minInternal = object.optInt("minInternal");

                grade = object.optInt("grade");
                verifyFlag = object.optInt("verifyFlag");
                searchFlag = object.optInt("searchFlag");
                country = object.optString("country");
                province = object.optString("province");
                city = object.optString("city");
                birthday = object.optString("birthday");
                sortLetters = object.optString("sortLetters");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(mapExtr)){
        	try {
				JSONObject object = new JSONObject(contact.mapExtr);
				msgId = object.optString("msgId");
				verifyMsg = object.optString("verifyMsg");
				op_timestamp = object.optInt("op_timestamp");
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Writes the extra profile fields into extr1 so the generic contact storage can carry them,
     * using the same keys parse reads. JSONObject.put drops a key whose value is null, so a null
     * country or city comes back from parse as an empty string.
     */
    public void convert(){
    	JSONObject object = new JSONObject();
    	try {
    		object.put("integral", integral);
    		object.put("grade", grade);
			object.put("logoPendant", logoPendant);
			object.put("maxInternal", maxInternal);
			object.put("minInternal", minInternal);
			
			object.put("country", country);
			object.put("province", province);
			object.put("city", city);
			object.put("birthday", birthday);
			object.put("sortLetters", sortLetters);
			object.put("verifyFlag", verifyFlag);
			object.put("searchFlag", searchFlag);
			
			extr1 = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public boolean equals(Object o)
    {
        // Two SNSContacts are equal when identity, nickname, gender, signature, birthday and
        // location all match; flags, head URL, grade and the request fields are ignored. Any other
        // object falls back to LMContact's equality.
        if (o instanceof SNSContact)
        {
            SNSContact other = (SNSContact) o;
            return isObjectEquel(userId, other.userId)
                    && isObjectEquel(userName, other.userName)
                    && gender == other.gender
                    && isObjectEquel(userTips, other.userTips)
                    && isObjectEquel(birthday, other.birthday)
                    && isObjectEquel(country, other.country)
                    && isObjectEquel(province, other.province)
                    && isObjectEquel(city, other.city);
        }
        else
        {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }
    
    private static boolean isObjectEquel(Object o1, Object o2)
    {
        // True when both are null, or both are non-null and equals agrees; one null and one
        // non-null gives false.
        return (o1 == o2 || (o1 != null && o2 != null)) && (o1 == null || o1.equals(o2));
    }
}
