/*
 * Holds one video as private fields behind getters and setters, and makes it Parcelable.
 * writeToParcel writes every field in declaration order, and the Parcel constructor reads them
 * back in the same order. The two lists must stay in step, because Parcel values carry no names
 * and a mismatch shifts every later read.
 */
package com.tencent.qt.sns.activity.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of the video lists and the video detail screen, filled by the video loaders and
 * handed on to the player screens as a Parcelable extra.
 */
public class NewsVideo implements Parcelable {

    private long id;
    private String videoId;
    private String videoKey;
    private String title;
    private String subtitle;
    private String summary;
    private String cover;
    private String coverUrl;
    private String picUrl;
    private String thumbnail;
    private String videoUrl;
    private String pageUrl;
    private String shareUrl;
    private String author;
    private String category;
    private String label;
    private String remark;
    private String source;
    private String tag;
    // No loader names a video's type; the lists report it as a text on a tap, so it starts empty.
    private String typeName = "";
    private long duration;
    private long playCount;
    /**
     * type, sort and sourceType are plain ints with no range check; any int is stored and parceled
     * as given.
     */
    private int type;
    private int sort;
    private int sourceType;

    /**
     * Leaves every field at its default: null for each string except typeName, and 0 for the
     * numbers.
     */
    public NewsVideo() {
    }

    /**
     * Reads in the exact order writeToParcel writes. readString returns null for a string that was
     * written as null, so nulls survive the round trip.
     */
    protected NewsVideo(Parcel in) {
        id = in.readLong();
        videoId = in.readString();
        videoKey = in.readString();
        title = in.readString();
        subtitle = in.readString();
        summary = in.readString();
        cover = in.readString();
        coverUrl = in.readString();
        picUrl = in.readString();
        thumbnail = in.readString();
        videoUrl = in.readString();
        pageUrl = in.readString();
        shareUrl = in.readString();
        author = in.readString();
        category = in.readString();
        label = in.readString();
        remark = in.readString();
        source = in.readString();
        tag = in.readString();
        // The empty default from the field initializer is replaced here by whatever value was
        // written.
        typeName = in.readString();
        duration = in.readLong();
        playCount = in.readLong();
        type = in.readInt();
        sort = in.readInt();
        sourceType = in.readInt();
    }

    public long getId() {
        return id;
    }

    /**
     * The accessors read and write fields directly, with no checks; the setters accept any value,
     * including null strings.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoKey() {
        return videoKey;
    }

    public void setVideoKey(String videoKey) {
        this.videoKey = videoKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the empty string unless the object came from a Parcel that carried another value;
     * the class has no setter for this field.
     */
    public String getTypeName() {
        return typeName;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Takes a boxed Long and unboxes it into the long field, so passing null throws a
     * NullPointerException.
     */
    public void setDuration(Long duration) {
        this.duration = duration;
    }

    /**
     * Starts at 0 and holds whatever count a loader sets or the Parcel carries.
     */
    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSourceType() {
        return sourceType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout: id first, then the nineteen strings in declaration
        // order, then duration and playCount, then type, sort and sourceType. Change it only
        // together with the reading constructor.
        dest.writeLong(id);
        dest.writeString(videoId);
        dest.writeString(videoKey);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(summary);
        dest.writeString(cover);
        dest.writeString(coverUrl);
        dest.writeString(picUrl);
        dest.writeString(thumbnail);
        dest.writeString(videoUrl);
        dest.writeString(pageUrl);
        dest.writeString(shareUrl);
        dest.writeString(author);
        dest.writeString(category);
        dest.writeString(label);
        dest.writeString(remark);
        dest.writeString(source);
        dest.writeString(tag);
        dest.writeString(typeName);
        dest.writeLong(duration);
        dest.writeLong(playCount);
        dest.writeInt(type);
        dest.writeInt(sort);
        dest.writeInt(sourceType);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Android uses this to rebuild videos from a Parcel, for example when one arrives as an extra.
     * newArray returns an array of nulls of the given size.
     */
    public static final Creator<NewsVideo> CREATOR = new Creator<NewsVideo>() {
        @Override
        public NewsVideo createFromParcel(Parcel in) {
            return new NewsVideo(in);
        }

        @Override
        public NewsVideo[] newArray(int size) {
            return new NewsVideo[size];
        }
    };
}
