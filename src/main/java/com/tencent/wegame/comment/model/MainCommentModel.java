/*
 * Loads one comment list type page by page through the data interface from ProtoManager and caches
 * each page in the pages map by page index. requestComments picks the query for the comment type,
 * buildQueryParam turns the paging cursor into a request, and the shared queryCallback feeds
 * results into handlePageResult or the failure path. reload restarts from page 0, while loadMore
 * continues from the cursor left by the last successful page.
 */
package com.tencent.wegame.comment.model;

import com.tencent.common.log.TLog;
import com.tencent.wegame.comment.CommentType;
import com.tencent.wegame.comment.R;
import com.tencent.wegame.comment.dataprovide.CommentDataInterface;
import com.tencent.wegame.comment.dataprovide.ProtoManager;
import com.tencent.wegame.comment.utils.CommentUtils;
import com.tencent.wegame.common.thread.TaskConsumer;
import com.tencent.wegame.common.utils.NetworkStateUtils;

import java.util.List;

public class MainCommentModel extends BaseCommentModel {
    /**
     * Page size used only for page 0; later pages always ask for 10.
     */
    private int firstPageSize = 10;
    private CommentDataInterface.QueryCommentCallback queryCallback = new CommentDataInterface.QueryCommentCallback() {

        @Override
        public void onSuccess(CommentPageEntity pageResult) {
            handlePageResult(pageResult);
        }

        @Override
        public void onFailure(String errMsg) {
            TLog.e("MainCommentModel", "query " + commentType + " comment fail: " + errMsg);
            // A failed first page drops everything cached, while a failed later page keeps loaded
            // pages and only shows the error as a tip.
            if (nextPageIndex == 0) {
                pages.clear();
            } else {
                ProtoManager.getInstance().getCommentDataInterface().showTip(errMsg);
            }
            notifyError(errMsg);
        }

    };

    public MainCommentModel(int appId, CommentType commentType, String topicId) {
        super(appId, commentType, topicId);
    }

    /**
     * Page 0 replaces the cache so a reload does not keep stale pages; the map write is locked so
     * getComments never flattens a half-updated map. The cursor then moves past this page, and
     * processPage is posted as a task after listeners are notified.
     */
    public boolean handlePageResult(final CommentPageEntity pageResult) {
        synchronized (pages) {
            if (pageResult.getPageIndex() == 0) { // 清除已经加载的数据
                pages.clear();
            }
            pages.put(pageResult.getPageIndex(), pageResult);
        }

        hasNextPage = pageResult.isHasNextPage();
        nextPageIndex = pageResult.getPageIndex() + 1;
        nextPageFlag = pageResult.getNextPageFlag();
        // A later page reporting 0 keeps the count from earlier pages; only page 0 may set it to
        // 0.
        if (pageResult.getPageIndex() == 0 || pageResult.getTotalCount() > 0) {
            totalCount = pageResult.getTotalCount();
        }

        notifyDataChanged();
        TaskConsumer.getInstance().postLogic(
                new Runnable() {
                    @Override
                    public void run() {
                        processPage(pageResult);
                    }
                }
        );
        return true;
    }

    @Override
    protected void loadWrongTipsFlag() {

    }

    @Override
    public List<CommentEntity> getComments() {
        synchronized (pages) {
            List<CommentEntity> comments = CommentUtils.flattenComments(pages);
            return comments;
        }
    }

    @Override
    public void reload() {
        nextPageIndex = 0;
        requestComments();
    }

    @Override
    public void loadMore() {
        requestComments();
    }

    public void setPageSize(int pageSize) {
        firstPageSize = pageSize;
    }

    private void requestComments() {
        if (protoManager.getCommentDataInterface() != null) {
            // Without a network only a tip is shown and no callback fires, so listeners get
            // neither data nor an error; with no data interface nothing happens at all.
            if (!NetworkStateUtils.isNetworkAvailable(protoManager.getCommentDataInterface().getContext())) {
                ProtoManager.getInstance().getCommentDataInterface().showTip(
                        protoManager.getCommentDataInterface().getStringById(R.string.comment_network_error_string));
            } else {
                CommentDataInterface.QueryCommentParam param = buildQueryParam();
                // COMMENT_COUNT reuses the newest query; any type not listed here sends no
                // request.
                switch (commentType) {
                    case COMMENT_HOT:
                        protoManager.getCommentDataInterface().queryHotComments(param, queryCallback);
                        break;
                    case COMMENT_FRIEND:
                        protoManager.getCommentDataInterface().queryFriendComments(param, queryCallback);
                        break;
                    case COMMENT_NEWEST:
                    case COMMENT_COUNT:
                        protoManager.getCommentDataInterface().queryNewestComments(param, queryCallback);
                        break;
                }
            }
        }
    }

    private CommentDataInterface.QueryCommentParam buildQueryParam() {
        // E.g. after setPageSize(3): page 0 asks for 3 entries with an empty flag; once page 0
        // returns flag F, the next call asks for page 1 with F and 10 entries.
        int pageSize = (nextPageIndex == 0) ? firstPageSize : 10;
        return new CommentDataInterface.QueryCommentParam(appId, topicId, nextPageIndex,
                (nextPageIndex == 0 ? "" : nextPageFlag), pageSize);
    }


}
