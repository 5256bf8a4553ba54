/*
 * Holds one user's profile, birthday, level and pendant data, and is the model that
 * UserTableHelper persists through the shared TABLE_HELPER. Accessors derive display values from
 * the raw fields: the shown name prefers the alias, image URLs are built from ids, grades and size
 * suffixes, and the birthday string is parsed into year, month, day and age. equals and hashCode
 * use the same eight fields, so two users matching on those compare equal even when other fields
 * differ. copyFrom overwrites this instance with another's values, and notifyChange posts it to
 * the notification center.
 */
package com.tencent.qt.sns.db.user;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.db.chat.TableHelper;
import com.tencent.qt.sns.utils.DateHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;

public class User implements Serializable{
	/**
	 * Instances are Serializable, so this id has to stay fixed for previously serialized users to
	 * read back.
	 */
	private static final long serialVersionUID = -7705880982279072760L;
	public long uin;				// 用户号
	public String uuid;				// 用户uuid
	public String name;				// 昵称
	public String aliasName;		//上一次备注的名称
	public int gender;
	/**
	 * The default is in the yyyy-MM-dd form that the date getters and getAge parse.
	 */
	public String birthday = "1985-01-01";
	public String country;			// 国家
	public String province;			// 省份
	public String city;				// 城市
	public String userTips;       //用户TIP
	public String collectorBadgeIcon;      //用户徽章地址
	public String gradeLevelIcon;
	 

	/**
	 * Starts as #, the same fallback copyFrom restores when the copied value is null or empty.
	 */
	public String sortLetters = "#";// 显示数据拼音的首字母

	public String sig;				// 签名
	public String pictureUrl;
	public String headUrl;
	public int timestamp;			// 头像更新时间戳
	public int creattime;
	public int userType;
	public String qtName;	
	public int verifyFlag;
	public int searchFlag;
	
	public boolean isFirstLogin;

	public User() {
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public int getGrade() {
		return grade;
	}

	public String getPendantIconUrl() {
		return getPendantIconUrl(logoPendant);
	}

	public static String getPendantIconUrl(int pendantId) {
		// Ids of zero or below, including the default logoPendant of -1, give null; any positive
		// id is formatted into the pendant image URL.
		if (pendantId <= 0)
			return null;
		return String.format("http://img.example/images/qtalk/competitions/pendant%d.png", pendantId);
	}

	public String getGradeIconUrl()
	{
		return getGradeIconUrl(grade);
	}

	public static String getGradeIconUrl(int grade)
	{
		// Grades below 1 give null; others are zero-padded to two digits, e.g. grade 5 gives 05
		// and grade 12 gives 12 in the file name.
		if (grade < 1)
			return null;

		return String.format("http://download.example/talk/cfapp/image/growthsystem_levelicon/%02d.png", grade);
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getLogoPendant() {
		return logoPendant;
	}

	public void setLogoPendant(int logoPendant) {
		this.logoPendant = logoPendant;
	}

	public int getMinInteral() {
		return minInteral;
	}

	public void setMinInteral(int minInteral) {
		this.minInteral = minInteral;
	}

	public int getMaxInteral() {
		return maxInteral;
	}

	public void setMaxInteral(int maxInteral) {
		this.maxInteral = maxInteral;
	}
	
	public int integral = 0;//玩家当前的经验值
	public int grade = 0;     //玩家当前的等级
	public int logoPendant = -1;//玩家APP里使用的logo的挂件ID
	public int minInteral = 0;//玩家当前的经验值区间的最小值
	public int maxInteral = 0;//玩家当前的经验值区间的最大值
	
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getShowName() {
		// An alias that is null or empty falls back to name, which may itself be null.
		return ( aliasName ==null || aliasName.isEmpty() )?name:aliasName;
	}

	public String getHeadUrl(int l) {
		String me_url = "";
		// A null headUrl gives an empty string rather than null.
		if (headUrl == null) {
			return me_url;
		}
		me_url = headUrl;
		// Only avatar-service URLs that are not asset URLs get the size segment; e.g. a URL ending
		// in abc with l = 100 becomes abc/100, and one ending in abc/ becomes abc/100 without a
		// doubled slash. Other URLs come back unchanged.
		if (headUrl.contains("qlogo") && !headUrl.contains("assets")) {
			if (!headUrl.endsWith("/")) {
				me_url = headUrl + "/" + l;
			} else {
				me_url = headUrl + l;
			}
			String str = AppConfig.properties
					.getProperty("header_url_host");
			if (!TextUtils.isEmpty(str)) {
				// 用配置的头像域名替换默认域名
				if (!me_url.contains("comhead")) {
					me_url = me_url.replace("p.qlogo.cn", str
							+ "/comhead");
				} else {
					me_url = me_url.replace("p.qlogo.cn", str);
				}
			}
		}
		return me_url;
	}

	public boolean isGirl() {
		return isGirl(gender);
	}

	public static final boolean isGirl(int gender) {
		// Only the value 2 counts as female; any other value, including an unset 0, gives false.
		return (gender == 2);
	}

	public String getPicUrl(int l) {
		return pictureUrl + "/" + l;
	}

	public int getYear() {
		int year = 0;
		if (birthday != null) {
			String[] split = birthday.split("-");
			// The birthday must split on - into exactly three parts, otherwise 0 is returned; e.g.
			// 1985-01-01 gives year 1985. A non-numeric part throws NumberFormatException instead
			// of giving 0.
			if (split.length == 3) {
				year = Integer.parseInt(split[0]);
			}
		}
		return year;
	}

	public int getMonth() {
		int month = 0;
		if (birthday != null) {
			String[] split = birthday.split("-");
			if (split.length == 3) {
				// parseInt accepts the leading zero, so 01 gives month 1.
				month = Integer.parseInt(split[1]);
			}
		}
		return month;
	}

	public int getDay() {
		int day = 0;
		if (birthday != null) {
			String[] split = birthday.split("-");
			if (split.length == 3) {
				day = Integer.parseInt(split[2]);
			}
		}
		return day;
	}

	public int getAge() {
		int age = 0;
		// A year of 0000 means unknown and gives age 0. A parse failure is logged and also gives 0.
		if (birthday != null && !birthday.startsWith("0000-")) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd");
			try {
				long ageLong = (long) DateHelper.yearsBetweenNow(sdf
						.parse(birthday));
				age = (int) ageLong;
			} catch (Exception e) {
				TLog.printStackTrace(e);
			}
		}
		return age;
	}
	public void  setAge(int y,int m,int day){
		// Writes birthday as zero-padded yyyy-MM-dd, e.g. (1990, 3, 7) becomes 1990-03-07; the age
		// itself is derived later by getAge.
		birthday = String.format("%04d-%02d-%02d",y,m,day);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields equals compares, so equal users get equal hash codes.
		return Arrays.hashCode(new Object[]{uin, name, gender, userTips, birthday, country, province, city});
	}

	@Override
	public boolean equals(Object o) {
		boolean bResult = false;;
		if(o instanceof User){
			User user = (User)o;
			if(this.uin == user.uin&&isObjectEquel(this.name,user.name)&&this.gender==user.gender
					&&isObjectEquel(this.userTips,user.userTips)&&isObjectEquel(this.birthday,user.birthday)&&isObjectEquel(this.country,user.country)
					&&isObjectEquel(this.province,user.province)&&isObjectEquel(this.city,user.city)
					){
				bResult = true;
			}
		}else{
			// For a non-User argument the Object identity check decides, which gives false since o
			// cannot be this.
			bResult = super.equals(o);
		}
		return bResult;
	}

	private static boolean isObjectEquel(Object l,Object r ){
		// Two nulls are equal and a single null is unequal; otherwise the result is l.equals(r).
		if((l==r)||(l!=null&&r!=null))
			return (l==null||(l!=null&&l.equals(r)));
		else{
			return false;
		}
	}

	/**
	 * user must be non-null. Fields not assigned here, such as isFirstLogin and the badge and
	 * grade-level icon strings, keep this instance's current values.
	 */
	public void copyFrom(User user){
		this.uin = user.uin;
		this.uuid = user.uuid;
		this.name =user.name;
		this.gender=user.gender;
		this.sig = user.sig;
		this.pictureUrl = user.pictureUrl;
		this.timestamp = user.timestamp;
		this.headUrl = user.headUrl;
		this.creattime = user.creattime;
		this.sortLetters = user.sortLetters;
		this.userType = user.userType;
		this.qtName = user.qtName;
		this.birthday = user.birthday;
		this.city = user.city;
		this.province=user.province;
		this.country = user.country;
		this.userTips = user.userTips;
		this.verifyFlag = user.verifyFlag;
		this.searchFlag = user.searchFlag;
		this.aliasName = user.aliasName;

		this.grade = user.grade;
		this.logoPendant = user.logoPendant;
		this.integral = user.integral;
		this.minInteral = user.minInteral;
		this.maxInteral = user.maxInteral;

		// Runs after the copy, so a null or empty sortLetters taken from the source is replaced by
		// the # default.
		if(sortLetters==null||sortLetters.equals("")){
			sortLetters = "#";
		}
	}

	public static final int USER_TYPE_UNKNOWN		= 0;				//未录入的人
	public static final int USER_TYPE_COMMON		= 4;				//普通好友
	public static final int USER_TYPE_SYSTEM		= 5;				//系统账号
	public static final int USER_TYPE_DELETED		= 6;				//已删除
	public static final int USER_TYPE_GROUP		= 7;

	/**
	 * One shared helper instance, used by UserDao for every table operation on users.
	 */
	public static final TableHelper<User> TABLE_HELPER = new UserTableHelper();

	private static final String HEADER_URL_HOST = "header_url_host";

	public void notifyChange() {
		// Passes this instance itself as the posted object.
		NotificationCenter.getInstance().post(this);
	}
}
