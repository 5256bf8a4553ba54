/*
 * Row holder for the news video list, inflated from news_videolist_item. setRootView points the
 * base holder's shared fields at views in this layout, so the base list code drives these views.
 * imgHelper is not injected; createHolder sets it after inflation.
 */
package com.tencent.qt.sns.shortvideo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.inject.ContentView;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.qtl.activity.shortvideo.list.view.ShortVideoItemViewHolder;
import com.tencent.qt.sns.R;

@ContentView(R.layout.news_videolist_item)
public class NewsVideoViewHolder extends ShortVideoItemViewHolder {
    @InjectView(R.id.column_layout)
    public View columnLayout;
    @InjectView(R.id.column_name)
    public TextView columnName;

    /**
     * It is null until createHolder sets it, and bindPlayState uses it.
     */
    public CFVideoImgHepler imgHelper;
    @InjectView(R.id.next_loading)
    public ImageView nextLoading;


    @Override
    public void setRootView(View view){
        // The base root view is set first; each shared field is then replaced with the view from
        // this layout.
        super.setRootView(view);
        // This is the same view CFVideoImgHepler uses as its cover image.
        cover = (ImageView) view.findViewById(R.id.video_img);
        title = (TextView) view.findViewById(R.id.title);
        commentView = view.findViewById(R.id.comment_num_region);
        playView = view.findViewById(R.id.share);
        // durationView is used as the next-video tip, whose visibility bindNextLoadTip toggles.
        durationView = view.findViewById(R.id.nextvideo_tip);
        nextLoading = (ImageView)view.findViewById(R.id.next_loading);
        moreView = view.findViewById(R.id.transparent_black);
    }
    @Override
    public View getRootView(){
        return rootView;
    }
}
