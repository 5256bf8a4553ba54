/*
 * Manages the cover layer of a video view: a remote picture, a placeholder view and a play button,
 * all found by id under the given root. showVideo starts loading the picture behind the visible
 * placeholder and arms the play button. setImageVisible swaps picture and placeholder, and hideAll
 * hides everything and clears the button's click handler.
 */
package com.tencent.qt.base.video;

import android.view.View;
import android.widget.ImageView;

import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.qtl.ui.UiUtil;
import com.tencent.video.player.R;

public class LolVideoImgHepler {

	public ImageView imageView;
	public View defaultImage;
	public View playIconLayout;

	protected final View rootView;

	public LolVideoImgHepler(View root) {
		rootView = root;
		imageView = (ImageView) rootView.findViewById(R.id.video_img);
		defaultImage = rootView.findViewById(R.id.video_defalut_img);
		playIconLayout = rootView.findViewById(R.id.play_icon_layout);
	}

	public void showVideo(String picUrl, final View.OnClickListener clickListener, final ImageLoadingListener imageLoadingListener) {
		imageView.setVisibility(View.INVISIBLE);
		defaultImage.setVisibility(View.VISIBLE);
		// The picture loads while INVISIBLE, and the caller's loading listener decides whether to
		// reveal it through setImageVisible.
		UiUtil.displayImage(imageView, picUrl,R.drawable.default_l_light, imageLoadingListener);
		playIconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null clickListener leaves the button visible but doing nothing when tapped.
				if(clickListener!=null){
					clickListener.onClick(v);
				}
			}
		});
		playIconLayout.setVisibility(View.VISIBLE);

	}

	public void hideAll(){
		imageView.setVisibility(View.INVISIBLE);
		defaultImage.setVisibility(View.INVISIBLE);
		playIconLayout.setVisibility(View.INVISIBLE);
		// Clears the caller's handler, so the button does nothing until showVideo arms it again.
		playIconLayout.setOnClickListener(null);
	}


	/**
	 * true shows the picture over a hidden placeholder; false does the reverse.
	 */
	public void setImageVisible(boolean hideDefault) {
		if(hideDefault){
			imageView.setVisibility(View.VISIBLE);
			defaultImage.setVisibility(View.INVISIBLE);
		}else{
			imageView.setVisibility(View.INVISIBLE);
			defaultImage.setVisibility(View.VISIBLE);
		}
	}

}
