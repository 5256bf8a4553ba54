package com.tencent.latte.im;

/**
 * 联系人的标记集合
 */
public class LMContactFlag extends LMBaseFlag {

}
