/*
 * Full-size overlay built from wifi_hint_view on a black background. Its play and no-play buttons
 * pass true or false to the UIControllerListener through playVideoByMobileNet. Its back button
 * reports BACK_CLICK in portrait and otherwise asks the listener to exit full screen.
 */
package com.tencent.sns.player.uicontroller;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.sns.player.uicontroller.config.UIconfig;

public class NetChangeHintView extends FrameLayout {

	private UIControllerListener mPlayerLis;
	private Context mContext;
	public NetChangeHintView(Context context, UIControllerListener playerLis) {
		super(context);
		this.mContext = context;
		mPlayerLis = playerLis;
		// Being clickable makes the overlay consume touches so they do not reach views beneath it.
		setClickable(true);
		// mBackListener is a field initializer, so it is already set when initView attaches it.
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.wifi_hint_view, this);
		final TextView play = (TextView) findViewById(R.id.tv_play);
		final TextView noPlayer = (TextView) findViewById(R.id.tv_no_play);
        View backgroundView = findViewById(R.id.net_hint_container);
        backgroundView.setBackgroundColor(mContext.getResources().getColor(com.tencent.chip.R.color.black));
		
		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every listener call is null-guarded, so with a null listener the buttons do
				// nothing.
				if(mPlayerLis != null){
					mPlayerLis.playVideoByMobileNet(true);
				}
			}
		});
		noPlayer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPlayerLis != null){
					mPlayerLis.playVideoByMobileNet(false);
				}
			}
		});
		
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
		// Padding scales with density, for example at density 3.0 x = 48 and y = (int) 31.2 = 31.
		int x =  (int)(16 * Utils.sDensity); //横向填充
		int y =  (int)(x * 0.65); //纵向填充
		backView.setPadding(x, y, 0, 0);
		backView.setOnClickListener(mBackListener);
	}
	
	View.OnClickListener mBackListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //点击了返回键
            if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
                if(mPlayerLis != null){
                    mPlayerLis.UIClickResponse(UIconfig.RESPANSESTATE.BACK_CLICK);
                }
            } else {
                // 退出全屏
                if (mPlayerLis != null) {
                    mPlayerLis.exitFullScreen();
                }
            }
        }
    };
}
