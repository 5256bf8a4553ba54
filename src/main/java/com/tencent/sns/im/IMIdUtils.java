/*
 * Builds and splits IM ids: joins two ids with underscore or colon in a fixed order, splits them
 * back, prefixes or suffixes an int key, or hashes an account key with MD5.
 */
package com.tencent.sns.im;

import android.text.TextUtils;

import com.tencent.component.utils.MD5;

/**
 * id相关的处理
 */
public class IMIdUtils {

	/**
	 * 获取id的后缀
	 * 
	 * @param id
	 * @return
	 */
	public static String getSuffixId(String id) {

		if (TextUtils.isEmpty(id))
			return "";

		String Id = "";

		try {
			// Example: "a_b_c" gives "b"; "abc" has no second part and gives "".
			String[] idSuffxStr = id.split("_");
			if (idSuffxStr.length > 1) {
				Id = idSuffxStr[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Id;
	}

	/**
	 * 获取id的前缀
	 * 
	 * @param id
	 * @return
	 */
	public static String getPrefixId(String id) {

		if (TextUtils.isEmpty(id))
			return "";

		String result = "";
		// Example: "a_b" gives "a", "abc" gives "abc", "_b" gives "".
		String[] idSuffxStr = id.split("_");
		if (idSuffxStr.length > 0) {
			result = idSuffxStr[0];
		}

		return result;
	}

	/**
	 * @param uuid
	 *            下划线分割的id
	 * @param tinyId
	 * @return 获取私聊对方id
	 */
	public static String getOtherIdUnderscore(String uuid, String tinyId) {
		String otherId = "";

		if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(tinyId)) {
			return otherId;
		}

		// Only the first two parts are compared: "100_200" with tinyId "200" gives "100", and a
		// tinyId matching neither gives "".
		String[] ids = uuid.split("_");
		if (ids.length > 1) {
			if (ids[0].equals(tinyId)) {
				otherId = ids[1];
			} else if (ids[1].equals(tinyId)) {
				otherId = ids[0];
			}
		}

		return otherId;
	}

	/**
	 * @param uuid
	 *            冒号分割的id
	 * @param tinyId
	 * @return 获取私聊对方id
	 */
	public static String getOtherIdColon(String uuid, String tinyId) {
		String otherId = "";

		if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(tinyId)) {
			return otherId;
		}

		// Same matching as the underscore version, split on ':' instead.
		String[] ids = uuid.split(":");
		if (ids.length > 1) {
			if (ids[0].equals(tinyId)) {
				otherId = ids[1];
			} else if (ids[1].equals(tinyId)) {
				otherId = ids[0];
			}
		}

		return otherId;
	}

	/**
	 * 将两个tinyId拼接成uuid
	 * 
	 * @param idA
	 * @param idB
	 * @return
	 */
	public static String joinIdsUnderscore(String idA, String idB) {

		// A null input yields a single space, not an empty string.
		String result = " ";
		if (idB == null || idA == null)
			return result;

		// Larger id first by String.compareTo, so argument order doesn't matter: both orders of
		// "100" and "200" give "200_100"; comparison is lexicographic, so "9" sorts after "10".
		if (idA.compareTo(idB) > 0) {
			result = idA + "_" + idB;
		} else {
			result = idB + "_" + idA;
		}

		return result;
	}

	/**
	 * 将两个tinyId拼接成uuid以冒号拼接
	 * 
	 * @param idA
	 * @param idB
	 * @return
	 */
	public static String joinIdsColon(String idA, String idB) {

		String result = " ";
		if (idB == null || idA == null)
			return result;

		// Opposite order to joinIdsUnderscore, smaller id first, e.g. "100:200".
		if (idA.compareTo(idB) < 0) {
			result = idA + ":" + idB;
		} else {
			result = idB + ":" + idA;
		}

		return result;
	}

	/**
	 * 获取int key
	 * 
	 * @param key
	 *            组合key
	 * @param id
	 *            账号id
	 * @return
	 */
	public static String makeIntIdKey(int key, String id) {

		if (TextUtils.isEmpty(id))
			return " ";

		// Example: key 3 and id "abc" give "3_abc"; an empty id gives " ".
		return key + "_" + id;
	}

	public static String makeStrIdKey(String id, int key) {

		if (TextUtils.isEmpty(id))
			return " ";

		// Id first, then key: "abc" and 3 give "abc_3".
		return String.format("%s_%s", id, key);
	}
	
	/**
	 * 根据账号生成MD5 key
	 * @param accountUUid
	 * @param saltUUid
	 * @param salt
	 * @return
	 */
	public static String makeHashedIdKey(String accountUUid, String saltUUid, int salt) {
	    // Hashes the text saltUUid_accountUUid_salt; a null uuid is concatenated as "null".
	    return MD5.StrMD5(saltUUid + "_" + accountUUid + "_" + salt);
	}

}
