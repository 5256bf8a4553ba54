/*
 * Holds the single process-wide CommentDataInterface implementation. The nested holder class
 * creates the instance on the first getInstance call, and the interface stays null until
 * setCommentDataInterface runs.
 */
package com.tencent.wegame.comment.dataprovide;

public class ProtoManager {

    private static class InstanceHolder {
        private static ProtoManager instance = new ProtoManager();
    }

    public static ProtoManager getInstance() {
        return InstanceHolder.instance;
    }

    private ProtoManager() {}

    public CommentDataInterface commentDataInterface;

    public void setCommentDataInterface(CommentDataInterface commentDataInterface) {
        this.commentDataInterface = commentDataInterface;
    }

    public CommentDataInterface getCommentDataInterface(){
        return this.commentDataInterface;
    }

}
