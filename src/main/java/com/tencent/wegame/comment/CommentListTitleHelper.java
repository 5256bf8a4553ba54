/*
 * Stores up to three comment sections (friend, hot, newest), each a title plus the list index it
 * starts at, and packs the present ones into first, second and third slots on every read. titles()
 * and positions() apply the same presence test in the same order, so slot k of both arrays always
 * describes the same section. A section counts as present only when its title is non-null and its
 * position is 0 or more. Nothing is cached, so the getters always reflect the latest setters, and
 * reset() returns all six fields to absent.
 */
package com.tencent.wegame.comment;

import com.tencent.wegame.comment.model.CommentTitleEntity;

/**
 * Keeps the section titles of the full comment list (friend, hot, newest) and the list index
 * each section starts at, for the sticky headers. First, second and third are the sections that
 * are present, in that order; an absent one has position -1.
 */
public class CommentListTitleHelper {
    private CommentTitleEntity friendTitle;
    private CommentTitleEntity hotTitle;
    private CommentTitleEntity newestTitle;
    /**
     * -1 marks the section absent; a set title alone is not enough to show it.
     */
    private int friendTitlePosition = -1;
    private int hotTitlePosition = -1;
    private int newestTitlePosition = -1;

    public void setFriendTitle(CommentTitleEntity title) {
        this.friendTitle = title;
    }

    public void setFriendTitlePosition(int position) {
        this.friendTitlePosition = position;
    }

    public void setHotTitle(CommentTitleEntity title) {
        this.hotTitle = title;
    }

    public void setHotTitlePosition(int position) {
        this.hotTitlePosition = position;
    }

    public void setNewestTitle(CommentTitleEntity title) {
        this.newestTitle = title;
    }

    public void setNewestTitlePosition(int position) {
        this.newestTitlePosition = position;
    }

    /**
     * Clears everything, so a rebuilt list that lacks a section does not keep that section's old
     * title or index.
     */
    public void reset() {
        friendTitle = null;
        hotTitle = null;
        newestTitle = null;
        friendTitlePosition = -1;
        hotTitlePosition = -1;
        newestTitlePosition = -1;
    }

    /**
     * Fills slots from the front in friend, hot, newest order and leaves unused slots null; with
     * friend absent and hot and newest present the result is [hot, newest, null].
     */
    private CommentTitleEntity[] titles() {
        CommentTitleEntity[] result = new CommentTitleEntity[3];
        int i = 0;
        if (friendTitle != null && friendTitlePosition > -1) result[i++] = friendTitle;
        if (hotTitle != null && hotTitlePosition > -1) result[i++] = hotTitle;
        // The third check needs no increment because nothing is written after it.
        if (newestTitle != null && newestTitlePosition > -1) result[i] = newestTitle;
        return result;
    }

    /**
     * Uses the exact test of titles() so indices line up; unused slots stay -1, e.g. friend
     * absent, hot at 5, newest at 12 gives {5, 12, -1}.
     */
    private int[] positions() {
        int[] result = {-1, -1, -1};
        int i = 0;
        if (friendTitle != null && friendTitlePosition > -1) result[i++] = friendTitlePosition;
        if (hotTitle != null && hotTitlePosition > -1) result[i++] = hotTitlePosition;
        if (newestTitle != null && newestTitlePosition > -1) result[i] = newestTitlePosition;
        return result;
    }

    /**
     * Null when no section is present; each getter rebuilds the whole array.
     */
    public CommentTitleEntity getFirstTitleEntity() {
        return titles()[0];
    }

    public CommentTitleEntity getSecondTitleEntity() {
        return titles()[1];
    }

    public CommentTitleEntity getThirdTitleEntity() {
        return titles()[2];
    }

    /**
     * -1 whenever fewer sections are present than the slot asks for.
     */
    public int getFirstTitlePosition() {
        return positions()[0];
    }

    public int getSecondTitlePosition() {
        return positions()[1];
    }

    public int getThirdTitlePosition() {
        return positions()[2];
    }
}
