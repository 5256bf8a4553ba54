/*
 * Adapts the shared short-video list item to this app's layout. createHolder builds a
 * NewsVideoViewHolder and gives it a CFVideoImgHepler over its root view. Each bind runs the base
 * bind, then sets the title, the comment click, the author label, the cover or play overlay and
 * the next-video tip. Both bindViewHolder overloads cast their holder to NewsVideoViewHolder, so
 * this style only works with holders from createHolder. The item's ShortVideo holds the view state
 * read here (play state, next-tip flag, load progress), and the tip's click writes back into it so
 * later rebinds show the cleared state.
 */
package com.tencent.qt.sns.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.log.TLog;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.base.util.StringUtil;
import com.tencent.qt.qtl.activity.shortvideo.list.bean.ShortVideo;
import com.tencent.qt.qtl.activity.shortvideo.list.view.ShortVideoItemStyle;
import com.tencent.qt.qtl.activity.shortvideo.list.view.ShortVideoItemViewHolder;
import com.tencent.qt.qtl.activity.shortvideo.list.view.VideoViewClickListener;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.comment.TopicDataHelper;
import com.tencent.qt.sns.activity.info.comment.CommentTargetType;
import com.tencent.qt.sns.activity.info.comment.ShortVideoJumpInfo;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.uicomponent.BaseViewHolder;
import com.tencent.wegame.comment.CommentListActivityHelper;
import com.tencent.wegame.comment.dataprovide.ProtoManager;

public class CFShortVideoItemStyle extends ShortVideoItemStyle {

    @Override
    public BaseViewHolder createViewHolder(Context context, LayoutInflater inflater, ViewGroup parent) {
        return createHolder(context, inflater, parent);
    }

    @Override
    public void bindViewHolder(Context context, int itemPos, int type, @NonNull ShortVideo position, @NonNull ShortVideoItemViewHolder viewHolder) {
        bindVideo(context, itemPos, type, position, (NewsVideoViewHolder)viewHolder);
    }

    @Override
    public void bindViewHolder(Context context, int itemPos, int type, @NonNull Object position, @NonNull BaseViewHolder viewHolder) {
        bindVideo(context, itemPos, type, (ShortVideo)position, (NewsVideoViewHolder)viewHolder);
    }

    @Override
    public boolean matchesItem(@NonNull Object item) {
        // The cast means only ShortVideo items may reach this; since accepts always returns true,
        // every such item matches this style.
        return accepts((ShortVideo) item);
    }

    public boolean accepts(@NonNull ShortVideo item) {
        return true;
    }

    public NewsVideoViewHolder createHolder(Context context, LayoutInflater inflater, ViewGroup parent) {
        NewsVideoViewHolder viewHolder = new NewsVideoViewHolder();
        // The layout must be inflated before the helper is built, because the helper looks up its
        // views from the holder's root view.
        viewHolder.inflateLayout(context, parent);
        viewHolder.imgHelper = new CFVideoImgHepler(viewHolder.getRootView());
        return viewHolder;
    }

    /*
    * 绑定列表数据
    * */
    public void bindVideo(Context context, int position, int type, @NonNull ShortVideo data, @NonNull NewsVideoViewHolder viewHolder) {
        // The base bind runs first; the steps after it overwrite parts of the row and read
        // viewHolder.video, so they rely on the holder already carrying this item.
        super.bindViewHolder(context, position, type, data, viewHolder);
        viewHolder.title.setText(data.getTitle());
        updateCommentView(viewHolder, data);
        bindColumn(context, viewHolder, data);
        // The same listener drives the play and resume clicks and the next-video tip click.
        bindPlayState(viewHolder, clickListener);
        bindNextLoadTip(viewHolder, clickListener);
    }

    @Override
    protected void updateCommentView(ShortVideoItemViewHolder viewHolder, @NonNull final ShortVideo data){
        super.updateCommentView(viewHolder, data);
        viewHolder.commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment topic is registered before the comment list is opened. It is keyed
                // by the item's comment id and the tab id of the current zone, and it carries the
                // title, the cover URL and the item's jump info as JSON.
                ProtoManager.getInstance().getCommentDataInterface().sendTopic(v.getContext(), ZoneManager.getTabIdForZone(ZoneManager.getInstance().getCurrentZone()), data.getCommentId(),
                        TopicDataHelper.createTopicData(data.getTitle(), CommentTargetType.COMMENT_SHORT_VIDEO,
                                new ShortVideoJumpInfo(data).toJson(),
                                ZoneManager.getInstance().getCurrentZone(),
                                data.getImgUrl()));
                CommentListActivityHelper.launch(v.getContext(), data.getNewsCommentAppId(), data.getCommentId());
            }
        });
    }

    public void bindNextLoadTip(final NewsVideoViewHolder viewHolder, final VideoViewClickListener listener){
        // The item is read from the holder rather than passed in, so this must run after the
        // holder is bound to its item.
        final ShortVideo data = viewHolder.video;
        TLog.log("robin", "getLoadingImageRes progress:" + data.getNextLoadProgress());
        viewHolder.durationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Clearing the flag and progress on the shared item keeps a later rebind from
                    // showing the tip again. The view is also hidden at once rather than waiting
                    // for a rebind.
                    data.setShowNextVideoTip(false);
                    data.setNextLoadProgress(0);
                    listener.onNextVideoClick(viewHolder);
                    viewHolder.durationView.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Only a visible tip shows the frame for the current progress; a hidden tip is reset to
        // the first frame.
        if(data.isShowNextVideoTip()){
            viewHolder.durationView.setVisibility(View.VISIBLE);
            viewHolder.nextLoading.setBackgroundResource(getLoadingImageRes(data.getNextLoadProgress()));
        }else{
            viewHolder.nextLoading.setBackgroundResource(getLoadingImageRes(0));
            viewHolder.durationView.setVisibility(View.INVISIBLE);
        }

    }

    /*
    * 根据进度获取对应的loding图标
    * */
    private int getLoadingImageRes(int progress){
        // The first frame is the fallback for any index outside 1..7. For example, progress above
        // 114 or below 0 gives an index outside that range.
        int res = R.drawable.short_video_loading_1;
        // index = progress * 7 / 100; indices 0 and 1 both use the first frame
        int content = (progress * 7)/100;
        TLog.log("robin", "getLoadingImageRes progress:" + progress + ";index:" + content);
        // Example: progress 50 gives 350/100 = 3, so loading_3 is used; progress 100 gives 7, the
        // last frame.
        switch (content){
            case 1:
                res = R.drawable.short_video_loading_1;
                break;
            case 2:
                res = R.drawable.short_video_loading_2;
                break;
            case 3:
                res = R.drawable.short_video_loading_3;
                break;
            case 4:
                res = R.drawable.short_video_loading_4;
                break;
            case 5:
                res = R.drawable.short_video_loading_5;
                break;
            case 6:
                res = R.drawable.short_video_loading_6;
                break;
            case 7:
                res = R.drawable.short_video_loading_7;
                break;
        }
        return res;
    }

    private void bindColumn(Context context, NewsVideoViewHolder viewHolder, @NonNull ShortVideo data){
        // This only acts when the item has no column id. It then drops the column click and shows
        // the author instead; otherwise the column row is left as bound earlier.
        if(!StringUtil.isNotEmpty(data.getColumnId())){
            viewHolder.columnLayout.setOnClickListener(null);
            viewHolder.columnName.setText(data.getAuthor());
        }
    }

    public void bindPlayState(final ShortVideoItemViewHolder viewHolder, final VideoViewClickListener listener){
        // cover and imgHelper.videoImage both come from R.id.video_img, so this placeholder stays
        // until the image loader replaces it.
        viewHolder.cover.setImageResource(R.drawable.video_play_small);
        if(viewHolder instanceof NewsVideoViewHolder){
            final NewsVideoViewHolder holder = ((NewsVideoViewHolder)viewHolder);
            // Reset items get the cover with a play overlay, paused items get only a resume
            // overlay, and every other state clears the overlay.
            if(viewHolder.video.getState() == ShortVideo.STATE_RESET){
                holder.imgHelper.showVideo(viewHolder.video.getImgUrl(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onPlayClick(viewHolder);
                        }
                    }
                }, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The state is checked again because the load can finish after the item
                        // has started playing. In that case the default image is shown instead of
                        // the cover.
                        holder.imgHelper.showImage(holder.video.getState() == ShortVideo.STATE_RESET);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }else if(viewHolder.video.getState() == ShortVideo.STATE_PAUSE){
                // On click the helper runs the resume callback and then hides the play icon
                // itself.
                holder.imgHelper.showPlayIcon(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onResumeClick(viewHolder);
                    }
                });
            }else{
                holder.imgHelper.hideAll();
            }
        }
    }
}
