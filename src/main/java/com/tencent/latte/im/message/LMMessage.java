/*
 * Chat message entity whose annotated fields map to a table declared at version 1.
 * imgUploadingPercent and desc carry no @Column annotation, unlike the stored fields. parse copies
 * another message into this one, build and getDesc are hooks that subclasses fill in, and toString
 * formats the fields for logging.
 */
package com.tencent.latte.im.message;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;

import java.io.Serializable;

@Table(version = 1)
public class LMMessage implements Serializable {

    @Id(strategy = 3)
    public int id;
    @Column
    public String receiverId;
    @Column
    public String senderId;
    @Column
    public String senderName;
    @Column
    public String receiverName;
    @Column
    public String content;
    @Column
    public int type;
    @Column
    public int status;
    @Column
    public long creatTime;
    @Column
    public long sequence;
    @Column
    public String childClassName;
    @Column
    public String extr1;
    @Column
    public String extr2;
    @Column
    public boolean extr3;
    @Column
    public boolean isSendBySelf;
    public int imgUploadingPercent;//图片上传进度
    public String desc;

    public interface Status {
    }


    /**
     * Copies all 17 fields, the unannotated ones included. Object fields are assigned by
     * reference, not duplicated. A null message throws NullPointerException at the first line.
     */
    public void parse(LMMessage message) {
        this.id = message.id;
        this.receiverId = message.receiverId;
        this.senderId = message.senderId;
        this.senderName = message.senderName;
        this.receiverName = message.receiverName;
        this.content = message.content;
        this.type = message.type;
        this.status = message.status;
        this.creatTime = message.creatTime;
        this.sequence = message.sequence;
        this.childClassName = message.childClassName;
        this.imgUploadingPercent = message.imgUploadingPercent;
        this.desc = message.desc;
        this.isSendBySelf = message.isSendBySelf;
        this.extr1 = message.extr1;
        this.extr2 = message.extr2;
        this.extr3 = message.extr3;
    }

    /**
     * 由子类实现，将字段填充完全
     */
    public void build() {

    }

    /**
     * 返回文本说明
     *
     * @param message 某条消息
     * @param layer   某条消息在父消息中的层数
     * @param isPhone 是否是手机端
     */
    public String getDesc(LMMessage message, int layer, boolean isPhone) {
        // The default ignores all three arguments and returns an empty string, never null.
        return "";
    }

    @Override
    public String toString() {
        // Lists every field except isSendBySelf. extr3 is quoted here even though it is a boolean.
        return "LMMessage{" +
                "id=" + id +
                ", receiverId='" + receiverId + '\'' +
                ", senderId='" + senderId + '\'' +
                ", senderName='" + senderName + '\'' +
                ", receiverName='" + receiverName + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", status=" + status +
                ", creatTime=" + creatTime +
                ", sequence=" + sequence +
                ", childClassName='" + childClassName + '\'' +
                ", extr1='" + extr1 + '\'' +
                ", extr2='" + extr2 + '\'' +
                ", extr3='" + extr3 + '\'' +
                ", imgUploadingPercent=" + imgUploadingPercent +
                ", desc='" + desc + '\'' +
                '}';
    }
}
