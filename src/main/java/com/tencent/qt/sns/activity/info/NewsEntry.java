/*
 * Holds one news item as public, mutable fields grouped by the kind of entry that uses them. It is
 * Parcelable: every field is written in a fixed order and read back in that same order. Dates go
 * through a pair of helpers that encode null as a sentinel, and booleans go as single bytes.
 */
package com.tencent.qt.sns.activity.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One news item of the info lists. NewsUtils fills it from the news json (and its backup3
 * params), the lists bind it, and it travels to the detail screens as a Parcelable "news" extra.
 */
public class NewsEntry implements Parcelable {

    public long id;
    public String key;
    public String title;
    public String subId;
    public int type;
    public String typeName;
    public String isTop;
    public String summary;
    public String comment;
    public String category;
    public String imageUrl;
    public String[] imageUrls;
    public int imgWidth;
    public int imgHeight;
    public String url;
    public long timestamp;
    /**
     * These three dates may be null; writeDate and readDate carry the null through the Parcel.
     */
    public Date publicationDate;
    public Date beginDate;
    public Date endDate;
    public int articleType;
    public int thirdType;
    public int webType;
    public int status;
    public String duration;
    public String totalPlay;
    public String tagType;
    public String tagText;

    // activity entries (type 2)
    public int joinType;
    public int starLevel;
    public boolean invite;
    public String shareTitle;
    public String quarterId;

    // video entries
    public String vid;
    public String videoType;
    public String videoUrl;
    public String websiteVid;

    // other entry kinds
    public String topicId;
    public String chatroom;
    public String channelId;
    public String picId;
    public String comicId;

    // local state
    public boolean isRead;
    public boolean isSelected;
    public boolean cacheValid;

    /**
     * Leaves every field at its Java default (null, 0 or false) for the caller to fill.
     */
    public NewsEntry() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side without the other shifts every later read and yields wrong
     * values.
     */
    protected NewsEntry(Parcel in) {
        id = in.readLong();
        key = in.readString();
        title = in.readString();
        subId = in.readString();
        type = in.readInt();
        typeName = in.readString();
        isTop = in.readString();
        summary = in.readString();
        comment = in.readString();
        category = in.readString();
        imageUrl = in.readString();
        // createStringArray returns null when a null array was written, so a null imageUrls stays
        // null.
        imageUrls = in.createStringArray();
        imgWidth = in.readInt();
        imgHeight = in.readInt();
        url = in.readString();
        timestamp = in.readLong();
        publicationDate = readDate(in);
        beginDate = readDate(in);
        endDate = readDate(in);
        articleType = in.readInt();
        thirdType = in.readInt();
        webType = in.readInt();
        status = in.readInt();
        duration = in.readString();
        totalPlay = in.readString();
        tagType = in.readString();
        tagText = in.readString();
        joinType = in.readInt();
        starLevel = in.readInt();
        // A boolean comes back true for any nonzero byte; writeToParcel writes only 1 or 0.
        invite = in.readByte() != 0;
        shareTitle = in.readString();
        quarterId = in.readString();
        vid = in.readString();
        videoType = in.readString();
        videoUrl = in.readString();
        websiteVid = in.readString();
        topicId = in.readString();
        chatroom = in.readString();
        channelId = in.readString();
        picId = in.readString();
        comicId = in.readString();
        isRead = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        cacheValid = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout the Parcel constructor depends on.
        dest.writeLong(id);
        dest.writeString(key);
        dest.writeString(title);
        dest.writeString(subId);
        dest.writeInt(type);
        dest.writeString(typeName);
        dest.writeString(isTop);
        dest.writeString(summary);
        dest.writeString(comment);
        dest.writeString(category);
        dest.writeString(imageUrl);
        dest.writeStringArray(imageUrls);
        dest.writeInt(imgWidth);
        dest.writeInt(imgHeight);
        dest.writeString(url);
        dest.writeLong(timestamp);
        writeDate(dest, publicationDate);
        writeDate(dest, beginDate);
        writeDate(dest, endDate);
        dest.writeInt(articleType);
        dest.writeInt(thirdType);
        dest.writeInt(webType);
        dest.writeInt(status);
        dest.writeString(duration);
        dest.writeString(totalPlay);
        dest.writeString(tagType);
        dest.writeString(tagText);
        dest.writeInt(joinType);
        dest.writeInt(starLevel);
        // Each flag is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (invite ? 1 : 0));
        dest.writeString(shareTitle);
        dest.writeString(quarterId);
        dest.writeString(vid);
        dest.writeString(videoType);
        dest.writeString(videoUrl);
        dest.writeString(websiteVid);
        dest.writeString(topicId);
        dest.writeString(chatroom);
        dest.writeString(channelId);
        dest.writeString(picId);
        dest.writeString(comicId);
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (cacheValid ? 1 : 0));
    }

    private static Date readDate(Parcel in) {
        long time = in.readLong();
        // Long.MIN_VALUE marks a null date, so a null that was written comes back as null. Any
        // other value becomes a Date; for example, 0 becomes new Date(0).
        return time == Long.MIN_VALUE ? null : new Date(time);
    }

    private static void writeDate(Parcel dest, Date date) {
        // A null date is written as Long.MIN_VALUE, and any other date as its epoch milliseconds
        // from getTime.
        dest.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android uses this to rebuild entries from a Parcel. createFromParcel hands the Parcel to the
     * reading constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<NewsEntry> CREATOR = new Creator<NewsEntry>() {
        @Override
        public NewsEntry createFromParcel(Parcel in) {
            return new NewsEntry(in);
        }

        @Override
        public NewsEntry[] newArray(int size) {
            return new NewsEntry[size];
        }
    };
}
