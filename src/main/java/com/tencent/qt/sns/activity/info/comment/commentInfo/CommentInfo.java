/*
 * Holds one comment as a Serializable record: identifiers for itself, its parent and its target,
 * an int type code, like, report and select flags with their counters, a timestamp and text, and
 * attached author and picture data. The two nested types also implement Serializable, so they do
 * not stop the enclosing object from being serialized. The User and UserExtendInfo references come
 * from another package.
 */
package com.tencent.qt.sns.activity.info.comment.commentInfo;

import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.db.user.UserExtendInfo;

import java.io.Serializable;

public class CommentInfo implements Serializable {
	
	/**
	 * Pairs each comment kind with a fixed int code read through getValue: 3 for a reply, 4 for an
	 * up-vote.
	 */
	public enum CommentType {
		TipsType_Reply(3),
		TipsType_Up(4);
		
		private int mValue;
		private CommentType(int value) {
			mValue = value;
		}
		
		public int getValue() {
			return mValue;
		}
		
	}

	public String id;
	public String parent;
	public String targetType;
	public String targetId;
	public String targetValue;
	public int type;
	
	/**
	 * The flags start false and the counters below start at 0 until a caller fills them in.
	 */
	public boolean isUp = false;
	public boolean isReport = false;
	public boolean isSelect = false;
	
	public long up = 0;
	public long rep = 0;
	
	public long time;
	public String content;
	
	public UserInfo userInfo;
	public String tagHost;
	public String tagSelf;
	
	public PictureInfo pictureInfo;
	public UserExtendInfo userExtendInfo;
	public User user = null;
		
	public String originUrl; 
	public String originTitle; 
	
	/*
	 * 评论对应的资讯热度.
	 * */
	public int hotScale;
	/*
	 * 用户信息
	 * */
	public static class UserInfo implements Serializable {
		public String userId;
		/*
		 *第三方登录方式 
		 * */
		public String thirdLogin;
		/*
		 *vip类型
		 * */
		public String vipType;
		/*
		 *用户头像 
		 * */
		public String head;
		/*
		 *用户昵称
		 * */
		public String nick;
		/*
		 *用户id
		 * */
		public String uidex;
		/*
		 *用户评论数量
		 * */
		public String commentNum;
		/*
		 *用户受赞数量
		 * */
		public String commentedNum;
		/*
		 *用户点赞数量
		 * */
		public String upNum;
		public String uuid;
		/*
		 *用户性别
		 * */
		public long gender;
		public String hwVip;
	}
	/*
	 * 图片基本信息
	 * */
	public static class PictureInfo implements Serializable {
		/*
		 * 图片URL
		 * */
		String url;
		/*
		 *图片宽高
		 * */
		String width;
		String height;
		/*
		 *图片压缩宽高
		 * */
		String compWidth;
		String compHeight;
	}
}
