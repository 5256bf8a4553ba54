package com.tencent.qt.sns.utils;

import com.tencent.qt.sns.R;
import com.tencent.qtcf.step.CFContext;

/**
 * gender label utils
 * 
 */
public class GenderUtil {

	/**
	 * Built once at class load from CFContext strings: index 0 is male, index 1 is female.
	 */
	public static final String[] genderLabels = { CFContext.getContext().getString(R.string.gender_male),
			 CFContext.getContext().getString(R.string.gender_female) };

	/**
	 * 根据性别code获取label
	 * 
	 * @param genderCode
	 *            性别code
	 * @return
	 */
	public static String getGenderLabel(int genderCode) {
		// Only code 1 maps to male; every other code, 0 included, gives the female label.
		return genderCode == 1 ? genderLabels[0] : genderLabels[1];
	}

	/**
	 * 根据性别label获取code
	 * 
	 * @param genderLabel
	 *            性别 label
	 * @return
	 */
	public static int getGenderCode(String genderLabel) {
		// Only an exact match of the male label gives 1; anything else gives 2. A null label
		// throws.
		return genderLabel.equals(genderLabels[0]) ? 1 : 2;
	}
}
