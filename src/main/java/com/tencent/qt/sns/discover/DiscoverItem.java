/*
 * Mutable data holder for one discover entry, filled by the loader's parsers and read by the list
 * adapter and the click handling.
 */
package com.tencent.qt.sns.discover;

public class DiscoverItem {
    private long id;
    private String title;
    private String summary;
    private String url;
    private String imageUrl;
    /**
     * Group number; rows are sorted by it, and a change between neighbouring rows shows a spacer.
     */
    private int sectionIndex;
    /**
     * Order within the list; pinned items are ranked by it before only the first three are kept.
     */
    private int posIndex;
    /**
     * Set to 1 or 0 by the parsers from the entry's web flag.
     */
    private int web;
    private int hot;
    /**
     * The adapter treats 1 as set; when both this and hot are 1 the new badge is shown.
     */
    private int newFlag;
    private int share;
    private int act;
    private int top;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public int getPosIndex() {
        return posIndex;
    }

    public void setPosIndex(int posIndex) {
        this.posIndex = posIndex;
    }

    public int getWeb() {
        return web;
    }

    public void setWeb(int web) {
        this.web = web;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public int getNewFlag() {
        return newFlag;
    }

    public void setNewFlag(int newFlag) {
        this.newFlag = newFlag;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setShare(int share) {
        this.share = share;
    }

    /**
     * Public and assigned directly by parseNewsJson, which defaults it to 1 when the JSON lacks
     * third_type.
     */
    public int thirdType;


    public void setAct(int act) {
        this.act = act;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
