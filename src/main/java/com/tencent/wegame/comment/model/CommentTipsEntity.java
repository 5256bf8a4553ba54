package com.tencent.wegame.comment.model;

/**
 * The tip row on top of the comment list. It is also posted on the EventBus when the tip is
 * closed.
 */
public class CommentTipsEntity extends CommentEntity {
}
