/*
 * Builds a short preview of a topic's comments by chaining sub-models that report back through
 * DataChangeNotify: friends when hotFlag is set, then hot, then newest when comments are enabled,
 * plus a count model for the overall total. onModelLoaded moves to the next source only while the
 * current one has no comments, and ends by loading the count. getComments shows the first source
 * with comments under a title and closes with an end entry.
 */
package com.tencent.wegame.comment.model;

import com.tencent.wegame.comment.CommentType;
import com.tencent.wegame.comment.utils.CommentViewUtil;
import com.tencent.wegame.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PartOfPageCommentModel extends BaseCommentModel implements CommentModel.DataChangeNotify{
    private MainCommentModel hotModel;
    private MainCommentModel friendModel;
    private MainCommentModel newestModel;
    private CountCommentModel countModel;

    public PartOfPageCommentModel(int appId, String topicId) {
        super(appId, CommentType.PART_OF_PAGE, topicId);
        // List models get previewCount as their first page size; the count model keeps its size of
        // 1.
        if(CommentViewUtil.hotFlag){
            friendModel = new MainCommentModel(appId, CommentType.COMMENT_FRIEND, topicId);
            friendModel.setPageSize(previewCount);
            friendModel.setDataChangeNotify(this);
        }
        hotModel = new MainCommentModel(appId, CommentType.COMMENT_HOT, topicId);
        hotModel.setPageSize(previewCount);
        hotModel.setDataChangeNotify(this);
        if (CommentViewUtil.commentEnabled) {
            newestModel = new MainCommentModel(appId, CommentType.COMMENT_NEWEST, topicId);
            newestModel.setPageSize(previewCount);
            newestModel.setDataChangeNotify(this);
        }
        countModel = new CountCommentModel(appId, topicId);
        countModel.setDataChangeNotify(this);
    }

    @Override
    public void reload() {
        if(friendModel != null){
            friendModel.reload();
        }else{
            hotModel.reload();
        }
    }

    @Override
    protected void loadWrongTipsFlag() {
    }

    /**
     * Does nothing; the preview never pages further.
     */
    @Override
    public void loadMore() {

    }

    @Override
    public List<CommentEntity> getComments() {
        // The title carries the count model's total, not the chosen source's; an empty result gets
        // no end entry.
        List<CommentEntity> result = new ArrayList<>();
        if(friendModel != null && friendModel.getTotalCount() > 0) {
            result.add(new CommentTitleEntity(appId, CommentType.COMMENT_FRIEND, countModel.getTotalCount()));
            result.addAll(friendModel.getComments());
        }else if (hotModel.getTotalCount() > 0) {
            result.add(new CommentTitleEntity(appId, CommentType.COMMENT_HOT, countModel.getTotalCount()));
            result.addAll(hotModel.getComments());
        } else if (newestModel != null) {
            if(newestModel.getTotalCount() > 0) {
                result.add(new CommentTitleEntity(appId, CommentType.COMMENT_NEWEST, countModel.getTotalCount()));
                result.addAll(newestModel.getComments());
            }
        }
        if(!CollectionUtils.isEmpty(result)) {
            result.add(new CommentEndEntity(appId, topicId, CommentType.ALL));
        }
        return result;
    }

    @Override
    public void onModelLoaded(CommentModel model) {
        if(model == friendModel){
            if(friendModel.getTotalCount() > 0){
                countModel.reload();
            }else{
                hotModel.reload();
            }
        }else if (model == hotModel) {
            // An empty hot list with no newest model still goes on to load the count.
            if(hotModel.getTotalCount() <= 0 && newestModel != null) {
                newestModel.reload();
            } else {
                countModel.reload();
            }
        }else if (model == newestModel) {
            if(newestModel.getTotalCount() > 0) {
                countModel.reload();
            } else {
                // Every source is empty, so the count is skipped and the total forced to 0.
                totalCount = 0;
                notifyDataChanged();
            }
        }else if(model == countModel){
            totalCount = countModel.getTotalCount();
            notifyDataChanged();
        }
    }

    @Override
    public void onModelUpdated(CommentModel model) {
        notifyDataChanged();
    }

    @Override
    public void onError(String errMsg) {
        notifyError(errMsg);
    }
}
