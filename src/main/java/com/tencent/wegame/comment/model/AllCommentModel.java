/*
 * Merges up to three MainCommentModel sources into one list, with a title entity before each
 * non-empty section: friends (only when CommentViewUtil.hotFlag is set at construction), hot, and
 * newest. It registers itself as each child's DataChangeNotify and records which children have
 * reported a load. It forwards a change to its own listener only once all three flags are set.
 * Paging and the total count follow the newest model alone, so loadMore and isHasNextPage concern
 * only the newest section. An optional CommentListTitleHelper takes the section titles out of the
 * list and records their positions instead.
 */
package com.tencent.wegame.comment.model;

import com.tencent.common.log.TLog;
import com.tencent.wegame.comment.CommentListTitleHelper;
import com.tencent.wegame.comment.CommentType;
import com.tencent.wegame.comment.utils.CommentViewUtil;
import com.tencent.wegame.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class AllCommentModel extends BaseCommentModel implements CommentModel.DataChangeNotify {
    private MainCommentModel friendModel;
    private boolean friendLoaded = false;
    private MainCommentModel hotModel;
    private boolean hotLoaded = false;
    private MainCommentModel newestModel;
    private boolean newestLoaded = false;
    /**
     * Copies the static pageSize when the instance is created, so later changes to it do not
     * affect this model; it is also the threshold above which the friend section gets an end
     * entity.
     */
    private int pageLimit = pageSize;
    private CommentListTitleHelper titleHelper;

    public AllCommentModel(int appId, CommentType commentType, String topicId) {
        super(appId, commentType, topicId);
        // Without the flag friendModel stays null, and reload then marks the friend section as
        // loaded so the all-loaded gate can still open.
        if (CommentViewUtil.hotFlag) {
            friendModel = new MainCommentModel(appId, CommentType.COMMENT_FRIEND, topicId);
            friendModel.setDataChangeNotify(this);
            friendModel.setPageSize(pageSize);
        }
        hotModel = new MainCommentModel(appId, CommentType.COMMENT_HOT, topicId);
        hotModel.setDataChangeNotify(this);
        hotModel.setPageSize(pageSize);
        newestModel = new MainCommentModel(appId, CommentType.COMMENT_NEWEST, topicId);
        newestModel.setDataChangeNotify(this);
        newestModel.setPageSize(pageLimit);
    }

    @Override
    public void reload() {
        // The flags are cleared before the children reload, so the gate in onModelLoaded waits for
        // fresh results from every child.
        hotLoaded = false;
        newestLoaded = false;
        friendLoaded = false;
        nextPageIndex = 0;
        if (friendModel != null) {
            friendModel.reload();
        } else {
            friendLoaded = true;
        }
        newestModel.reload();
        hotModel.reload();
    }

    @Override
    public void loadMore() {
        newestModel.loadMore();
    }

    /**
     * With a title helper the title is not inserted; its position is the list size at that moment,
     * which is where the section's first comment lands. For example, a friend section of 5
     * comments plus an end entity leaves size 6, so the hot title position is 6. Without a helper
     * the title goes inline.
     */
    protected void addWithTitle(List list, CommentTitleEntity tmp, CommentType type) {
        int i = 0;
        if (titleHelper != null) {
            switch (type) {
                case COMMENT_FRIEND:
                    titleHelper.setFriendTitlePosition(!CollectionUtils.isEmpty(list) ? list.size() : 0);
                    titleHelper.setFriendTitle(tmp);
                    return;
                case COMMENT_HOT:
                    if (!CollectionUtils.isEmpty(list)) {
                        i = list.size();
                    }
                    titleHelper.setHotTitlePosition(i);
                    titleHelper.setHotTitle(tmp);
                    return;
                case COMMENT_NEWEST:
                    if (!CollectionUtils.isEmpty(list)) {
                        i = list.size();
                    }
                    titleHelper.setNewestTitlePosition(i);
                    titleHelper.setNewestTitle(tmp);
                    return;
                default:
                    return;
            }
        }
        list.add(tmp);
    }

    public void setTitleHelper(CommentListTitleHelper titleHelper) {
        this.titleHelper = titleHelper;
    }

    @Override
    public List<CommentEntity> getComments() {
        if (titleHelper != null) {
            // Positions are recomputed on every call, so the helper is cleared first.
            titleHelper.reset();
        }
        List list = new ArrayList();
        List comments = friendModel == null ? null : friendModel.getComments();
        if (!CollectionUtils.isEmpty(comments)) {
            addWithTitle(list, new CommentTitleEntity(appId, CommentType.COMMENT_FRIEND, friendModel.getTotalCount()), CommentType.COMMENT_FRIEND);
            list.addAll(comments);
            // An end entity follows the friend section only when the reported total exceeds the
            // page size, for example a total of 120 with pageLimit 100.
            if (friendModel.getTotalCount() > pageLimit) {
                list.add(new CommentEndEntity(appId, topicId, CommentType.COMMENT_FRIEND));
            }
        }
        List comments2 = hotModel.getComments();
        if (!CollectionUtils.isEmpty(comments2)) {
            addWithTitle(list, new CommentTitleEntity(appId, CommentType.COMMENT_HOT, hotModel.getTotalCount()), CommentType.COMMENT_HOT);
            list.addAll(comments2);
        }
        comments2 = newestModel.getComments();
        if (!CollectionUtils.isEmpty(comments2)) {
            // The pinned comment is inserted into the list returned by newestModel.getComments().
            // It goes at index 4 when there are more than four comments, otherwise at the end;
            // with 3 comments it lands at index 3.
            if (pinnedComment != null) {
                if (comments2.size() > 4) {
                    comments2.add(4, pinnedComment);
                } else {
                    comments2.add(comments2.size(), pinnedComment);
                }
            }
            addWithTitle(list, new CommentTitleEntity(appId, CommentType.COMMENT_NEWEST, newestModel.getTotalCount()), CommentType.COMMENT_NEWEST);
            list.addAll(comments2);
        }
        return list;
    }

    @Override
    public void onModelLoaded(CommentModel model) {
        if (hotModel == model) {
            hotLoaded = true;
        } else if (friendModel == model) {
            friendLoaded = true;
        } else if (newestModel == model) {
            newestLoaded = true;
        }
        // Paging state mirrors the newest model only, because that is the only section loadMore
        // extends.
        if (model == newestModel) {
            hasNextPage = newestModel.isHasNextPage();
            totalCount = newestModel.getTotalCount();
        }
        if (hotLoaded && friendLoaded && newestLoaded) {
            TLog.i("AllCommentModel", "notifyDataChange all model is loaded");
            notifyDataChanged();
        }
    }

    @Override
    public void onModelUpdated(CommentModel model) {
        // Updates such as arriving user infos are forwarded only once every section has loaded.
        if (hotLoaded && friendLoaded && newestLoaded) {
            notifyDataChanged();
        }
    }

    @Override
    public void onError(String e) {
        notifyError(e);
    }
}
