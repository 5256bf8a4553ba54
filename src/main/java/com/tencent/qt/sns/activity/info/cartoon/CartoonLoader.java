/*
 * Fetches one comic's detail or chapter list through Downloader, parses the JSON text into a
 * CartoonItem and passes it to a LoadCallback. The Type given at construction fixes the URL and
 * also which parser and callback method dispatchResult uses. A state field guards the lifecycle:
 * startLoad proceeds only from idle or complete, onStart marks the download running, and onFinish
 * or cancel mark it complete. parseChapters also fills a seq-to-cid map, which getCidBySeq answers
 * from afterwards.
 */
package com.tencent.qt.sns.activity.info.cartoon;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.TaskConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CartoonLoader implements Downloader.Callback<String> {
    enum Type {
        detail,
        charpters
    }

    // Load states: idle, request issued, download started, finished or cancelled
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_COMPLETE = 3;

    private Type type;
    private String id;
    Downloader downloader;
    LoadCallback callback;
    int state;
    String url;
    /**
     * Cleared and refilled on each chapter parse; it is empty before any chapter list, so
     * getCidBySeq returns null until then.
     */
    private HashMap<Integer, String> seqToCidMap = new HashMap<Integer, String>();

    public CartoonLoader(Type type, String id) {
        this.type = type;
        this.id = id;
        url = buildUrl();
        state = STATE_IDLE;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public void cancel() {
        // Only a load in progress is cancelled; an idle or complete loader is left as it is. A
        // CANCEL result that reaches onFinish is ignored, so no callback follows.
        if (state != STATE_IDLE && state != STATE_COMPLETE) {
            if (downloader != null) {
                downloader.cancel();
                downloader = null;
            }
            state = STATE_COMPLETE;
        }
    }

    protected String buildUrl() {
        String url = null;
        if (type != null) {
            if (type == Type.detail) {
                url = String.format("http://m.comics.example/GetData/getComicInfo?id=%s", id);
            } else if (type == Type.charpters) {
                url = String.format("http://m.comics.example/GetData/getChapterList?id=%s", id);
            }
        }
        // A null type gives null, which makes startLoadUrl refuse to start.
        return url;
    }

    protected CartoonItem parseDetail(String text) {
        CartoonItem item = null;
        try {
            if (!TextUtils.isEmpty(text)) {
                JSONObject root = new JSONObject(text);
                if (root != null) {
                    item = new CartoonItem();
                    // Every key read here is required: a missing one raises JSONException, and the
                    // item becomes null.
                    item.id = root.getString("id");
                    item.title = root.getString("title");
                    item.artistName = root.getString("artist_name");
                    item.coverUrl = root.getString("cover_url");
                    item.briefIntrd = root.getString("brief_intrd");
                    item.gradeCount = root.getString("grade_count");
                    item.updateTime = root.getLong("approve_time");
                    item.theme = root.getString("theme");
                    item.latedSeqNo = root.getString("lated_seqno");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    protected CartoonItem parseChapters(String text) {
        CartoonItem item = null;
        try {
            if (!TextUtils.isEmpty(text)) {
                JSONObject root = new JSONObject(text);
                if (root != null) {
                    // Cleared first so that a reparsed list keeps no cids from earlier data.
                    seqToCidMap.clear();

                    item = new CartoonItem();
                    item.chapterCount = root.getString("length");
                    item.firstChapterId = root.getString("first");
                    item.lastChapterId = root.getString("last");

                    // Chapters are the all-digit keys, each named by its cid, whose values are
                    // read as strings and parsed as objects holding seq; length, first and last
                    // fail isDigits and are skipped. If two chapters share a seq, the map keeps
                    // the one iterated later.
                    Iterator<String> keys = root.keys();
                    JSONObject childRoot;
                    if (root.keys() != null) {
                        String key;
                        ArrayList<CartoonItem.Chapter> chapters = new ArrayList<CartoonItem.Chapter>();
                        while (keys.hasNext()) {
                            key = keys.next();
                            if (isDigits(key) && !TextUtils.isEmpty(root.getString(key))) {
                                childRoot = new JSONObject(root.getString(key));
                                if (childRoot != null) {
                                    CartoonItem.Chapter chapter = new CartoonItem.Chapter();
                                    chapter.cid = key;
                                    chapter.seqNum = childRoot.getInt("seq");
                                    chapters.add(chapter);

                                    seqToCidMap.put(chapter.seqNum, chapter.cid);
                                }
                            }
                        }

                        if (chapters != null) {
                            // Delivered highest seq first; for example, seqs 2, 0, 1 come out as
                            // 2, 1, 0.
                            Collections.sort(chapters, descendingComparator);
                        }
                        item.chapters = chapters;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    public String getCidBySeq(Integer seqNum) {
        if (seqToCidMap != null && seqToCidMap.size() > 0) {
            // Returns null for an unknown seq.
            return seqToCidMap.get(seqNum);
        }
        return null;
    }

    /**
     * Orders by seq with the larger first; equal seqs compare as 0.
     */
    Comparator<CartoonItem.Chapter> descendingComparator = new Comparator() {
        @Override
        public int compare(Object o, Object o2) {
            return compareChapters((CartoonItem.Chapter) o, (CartoonItem.Chapter) o2);
        }

        public int compareChapters(CartoonItem.Chapter c1st, CartoonItem.Chapter c2nd) {
            if (c1st.seqNum != c2nd.seqNum) {
                return c2nd.seqNum - c1st.seqNum;
            }
            return c1st.seqNum - c2nd.seqNum;
        }
    };

    /**
     * Orders by seq with the smaller first; equal seqs compare as 0.
     */
    Comparator<CartoonItem.Chapter> ascendingComparator = new Comparator() {
        @Override
        public int compare(Object o, Object o2) {
            return compareChapters((CartoonItem.Chapter) o, (CartoonItem.Chapter) o2);
        }

        public int compareChapters(CartoonItem.Chapter c1st, CartoonItem.Chapter c2nd) {
            if (c1st.seqNum != c2nd.seqNum) {
                return c1st.seqNum - c2nd.seqNum;
            }
            return c2nd.seqNum - c1st.seqNum;
        }
    };

    public void sortChapters(boolean ascending, List<CartoonItem.Chapter> chapters) {
        if (chapters != null) {
            // Sorts in place: true selects descendingComparator (highest seq first), and false
            // selects ascendingComparator.
            if (ascending) {
                Collections.sort(chapters, descendingComparator);
            } else {
                Collections.sort(chapters, ascendingComparator);
            }
        }
    }

    /**
     * An empty string counts as digits because the loop never runs; "12" gives true and "first"
     * gives false.
     */
    public static boolean isDigits(String data) {
        int len = data.length();
        while (--len >= 0) {
            if (!Character.isDigit(data.charAt(len))) {
                return false;
            }
        }
        return true;
    }

    public boolean startLoad(boolean isUseNativeCache) {
        // Refuses while a load is running; a completed or cancelled loader can be started again.
        if (state == STATE_IDLE || state == STATE_COMPLETE) {
            return startLoadUrl(isUseNativeCache, url);
        }
        TLog.error("CartoonLoader", "illegal state");
        return false;
    }

    public boolean startLoadUrl(boolean isUseNativeCache, String url) {
        if (state == STATE_IDLE || state == STATE_COMPLETE) {
            if (TextUtils.isEmpty(url)) {
                TLog.error("CartoonLoader", "url is empty!");
                return false;
            }
            TLog.info("CartoonLoader", "url:" + url);
            // Set before the download is created, so cancel takes effect from here on.
            state = STATE_LOADING;
            try {
                downloader = Downloader.Factory.create(url, isUseNativeCache);
                // download may return cached text. It is dispatched only when cache use was
                // requested, as FROM_LOCAL on a TaskConsumer thread, while the network result
                // arrives later through onFinish.
                final String cached = downloader.download(this);
                if (isUseNativeCache && !TextUtils.isEmpty(cached)) {
                    TaskConsumer.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            dispatchResult(Downloader.ResultCode.FROM_LOCAL, cached);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure to create or start the download ends as complete with false, so the
                // loader can be started again.
                state = STATE_COMPLETE;
                return false;
            }
            return true;
        }
        TLog.error("CartoonLoader", "illegal state");
        return false;
    }

    private void dispatchResult(Downloader.ResultCode rc, String text) {
        // Only FROM_LOCAL and SUCCESS reach the callback, and other codes are dropped. A parse
        // failure still calls back, with a null item.
        if (rc == Downloader.ResultCode.FROM_LOCAL || rc == Downloader.ResultCode.SUCCESS) {
            final LoadCallback callback = this.callback;
            if (callback != null) {
                switch (type) {
                    case detail:
                        callback.onDetailLoaded(rc, parseDetail(text));
                        break;
                    case charpters:
                        callback.onChaptersLoaded(rc, parseChapters(text));
                        break;
                }
            }
        }
    }

    @Override
    public void onStart(String url) {
        state = STATE_DOWNLOADING;
    }

    @Override
    public void onProgress(String url, float percent) {

    }

    @Override
    public void onFinish(String url, Downloader.ResultCode rc, String text) {
        TLog.infoFormat("CartoonLoader", "onDownloadFinished url = %s", url);
        // FROM_LOCAL is delivered from startLoadUrl, and CANCEL follows cancel, which has already
        // set the state to complete. Every other code completes the load and goes to
        // dispatchResult.
        if (Downloader.ResultCode.CANCEL != rc && rc != Downloader.ResultCode.FROM_LOCAL) {
            state = STATE_COMPLETE;
            dispatchResult(rc, text);
        }
    }

    /**
     * The method called matches the loader's Type; rc is SUCCESS or FROM_LOCAL.
     */
    public interface LoadCallback {
        void onDetailLoaded(Downloader.ResultCode rc, CartoonItem item);
        void onChaptersLoaded(Downloader.ResultCode rc, CartoonItem item);
    }
}
