/*
 * Builds comment moderation requests and sends them over HTTP. Each public method forwards its
 * arguments with one fixed CommentOpt to sendCommentOpt, which appends the operation name, topic
 * and comment ids and a flag to the action URL. It then issues the request through
 * GsonHttpProtocol and hands the parsed Result to the caller's callback.
 */
package com.tencent.qt.sns.activity.comment.manager;

import com.google.gson.reflect.TypeToken;
import com.tencent.common.httpprotocol.GsonHttpProtocol;
import com.tencent.common.httpprotocol.Result;
import com.tencent.common.httpprotocol.SimpleHttpReqParam;
import com.tencent.dslist.Callback;
import com.tencent.qt.sns.activity.comment.CommentCommon;

public class CommentManagerRequest {

	/**
	 * 删除
	 * @param topicId
	 * @param commentId
	 * @param isOpSelf
	 * @param callback
	 */
	public static void deleteNewsCommentBySuperUser(String ownerType,String topicId, String commentId, boolean isOpSelf, Callback<Result> callback){
		sendCommentOpt(CommentOpt.DELETE_NEWS_COMMENT_BY_SUPER_USER, ownerType,topicId, commentId, isOpSelf, callback);
	}

	public static void setNewsCommentSilent(String ownerType,String topicId, String commentId, boolean isOpSelf, Callback<Result> callback){
		sendCommentOpt(CommentOpt.SET_SILENT_FROM_NEWS_COMMENT,ownerType, topicId, commentId, isOpSelf, callback);
	}

	public static void cancelNewsCommentSilent(String ownerType,String topicId, String commentId, boolean isOpSelf, Callback<Result> callback){
		sendCommentOpt(CommentOpt.CANCEL_NEWS_SILENT,ownerType, topicId, commentId, isOpSelf, callback);
	}

	public static void addTenLikeToNewsComment(String ownerType,String topicId, String commentId, boolean isOpSelf, Callback<Result> callback){
		sendCommentOpt(CommentOpt.ADD_10_LIKE_TO_NEWS_COMMENT,ownerType, topicId, commentId, isOpSelf, callback);
	}

	/**
	 * 发送评论操作指令
	 * @param topicId
	 * @param commentId
	 * @param isOpSelf
	 * @param callback
	 */
	private static void sendCommentOpt(CommentOpt option, String ownerType,String topicId, String commentId, boolean isOpSelf, Callback<Result> callback){
		// A null option returns before any request is built, so the callback is not invoked in
		// that case.
		if(option == null){
			return;
		}
		String url = CommentCommon.getActionUrl();
		StringBuilder builder = new StringBuilder(url);
		builder.append("&act=").append(option.getName());
		// StringBuilder appends a null id as the text null.
		builder.append("&topic_id=").append(topicId);
		builder.append("&comment_id=").append(commentId);
		// Only the silent operation carries a reason and a duration of 3. The check compares ids,
		// which are distinct across the four constants.
		if (option.getId() == CommentOpt.SET_SILENT_FROM_NEWS_COMMENT.getId()) {
			builder.append("&reason=").append("其他");
			builder.append("&duration=3");
		}
		builder.append("&comment_flag=");
		// isOpSelf true sends comment_flag=2 and false sends 1. For example, a delete with
		// isOpSelf true gives &act=delete&topic_id=T&comment_id=C&comment_flag=2.
		if(isOpSelf){
			builder.append("2");
		}else {
			builder.append("1");
		}

		GsonHttpProtocol<SimpleHttpReqParam, Result> protocol = new GsonHttpProtocol<SimpleHttpReqParam, Result>(new TypeToken<Result>(){}.getType(),"CF_NEWS_COMMENT_OPT");
		protocol.request(new SimpleHttpReqParam(builder.toString(), null),callback);
	}

	/**
	 * Pairs each operation with the act value sent in the URL and with a numeric id; in this class
	 * the id serves only to tell the silent operation apart.
	 */
	enum CommentOpt{
		/** 评论禁言**/
		SET_SILENT_FROM_NEWS_COMMENT("black",61),
		/** 取消禁言**/
		CANCEL_NEWS_SILENT("delBlack",63),
		/** 删除评论**/
		DELETE_NEWS_COMMENT_BY_SUPER_USER("delete",64),
		/** 评论加10个赞**/
		ADD_10_LIKE_TO_NEWS_COMMENT("favour",65);

		private String name;
		private int	id;

		CommentOpt(String name, int id){
			this.name = name;
			this.id	  = id;
		}

		public String getName() {
			return name;
		}

		public int getId() {
			return id;
		}


	}


}
