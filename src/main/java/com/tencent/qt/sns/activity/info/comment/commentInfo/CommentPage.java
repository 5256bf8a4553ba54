package com.tencent.qt.sns.activity.info.comment.commentInfo;

import java.util.List;

/**
 * One page of comments as the comment server returns it: the comments, the id of the last one
 * (where the next page starts), the total count and whether more pages follow.
 */
public class CommentPage {
	public boolean hasNext;
	public String lastId;
	public String total;
	public List<CommentInfo> commentList;
}
