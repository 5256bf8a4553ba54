/*
 * Shows the two players facing each other while a PK request runs, then reports the outcome to an
 * OnPkReusltListener. startPk records the start time and sends the request through PkProfile with
 * this fragment as the callback. It also posts message 2, which polls every 50 ms until the layout
 * has a height and then starts the slide-in and fire animations. onSuccess stores the PKDetail and
 * posts message 1, which checks once a second: it reports failure after 20 seconds, or reports the
 * result once 2.5 seconds have passed and all player data from setData is present. Each
 * notification clears resultListener, so the listener hears at most one outcome.
 */
package com.tencent.qt.sns.activity.user.pk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.SendImageAction;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.db.card.GameCardInfo;
import com.tencent.qt.sns.db.card.HistoryBattleRecord;
import com.tencent.qt.sns.db.user.PKDetail;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

public class PkAnimationFragment extends CFFragment implements PkProfile.OnPKResultOnlistener {

    /**
     * onPkResult receives the finished detail; onPkFailed receives PkProfile's error code, or 0
     * when the 20-second wait runs out.
     */
    public interface OnPkReusltListener {
        public void onPkResult(PKDetail detail);
        public void onPkFailed(int errorCode);
    }

    @InjectView(viewId = R.id.headIcon1)
    private RoundedImageView myHeadIcon;
    @InjectView(viewId = R.id.headIcon2)
    private RoundedImageView opponentHeadIcon;

    @InjectView(viewId = R.id.tv_name_1)
    private TextView myNameView;
    @InjectView(viewId = R.id.tv_name_2)
    private TextView opponentNameView;
    @InjectView(viewId = R.id.tv_armyrank_1)
    private TextView myRankView;
    @InjectView(viewId = R.id.tv_armyrank_2)
    private TextView opponentRankView;
    @InjectView(viewId = R.id.layout_pk_role_top)
    private ViewGroup topLayout;
    @InjectView(viewId = R.id.layout_pk_role_bottom)
    private ViewGroup bottomLayout;
    @InjectView(viewId = R.id.img_pking_fire)
    private View fireView;

    /**
     * Player data pushed in through setData; any of these may still be null, and refreshViews and
     * isDataReady both check for that.
     */
    private User myUser;
    private User opponentUser;
    private GameCardInfo myCard;
    private GameCardInfo opponentCard;
    private HistoryBattleRecord myRecord;
    private HistoryBattleRecord opponentRecord;
    /**
     * Set by startPk; message 1 measures both its 2.5 s minimum and its 20 s limit from this time.
     */
    private long startTime = 0;
    private int areaId = -1;

    private Animation topTranslateAnim = null;
    private Animation bottomTranslateAnim = null;
    private Animation repeatScaleAnim = null;
    private Animation fireScaleAnim = null;
    private PKDetail pkDetail = null;

    private OnPkReusltListener resultListener;

    /**
     * Does nothing until the views are injected (myHeadIcon non-null), which is why setupContent
     * calls it again to apply data that arrived earlier. Each field is applied on its own, so
     * partial data fills the screen partially.
     */
    private void refreshViews() {
        if (myHeadIcon != null) {
            if(myUser!=null){
                // A missing or empty head URL leaves the current image unchanged.
                if(myUser.getHeadUrl(0)!=null && !myUser.getHeadUrl(0).equals(""))
                    TGPImageLoader.displayImage(myUser.getHeadUrl(0), myHeadIcon, R.drawable.image_default_icon);
            }
            if(opponentUser!=null){
                if(opponentUser.getHeadUrl(0)!=null && !opponentUser.getHeadUrl(0).equals(""))
                    TGPImageLoader.displayImage(opponentUser.getHeadUrl(0), opponentHeadIcon, R.drawable.image_default_icon);
            }
            if(myCard!=null){
                myNameView.setText(myCard.nickName);
            }
            if(opponentCard!=null){
                opponentNameView.setText(opponentCard.nickName);
            }
            if(myRecord!=null){
                myRankView.setText(myRecord.militaryCurrRankName);
            }
            if(opponentRecord!=null) {
                opponentRankView.setText(opponentRecord.militaryCurrRankName);
            }
        }
    }

    /**
     * Replaces all six references at once, nulls included, then redraws; the owning activity calls
     * this each time another piece of data arrives.
     */
    public void setData(User myUser,
                        GameCardInfo myCard,
                        HistoryBattleRecord myrecord,
                        User opponentUser, GameCardInfo opponentCard, HistoryBattleRecord opponentRecord) {
        this.myUser = myUser;
        this.opponentUser = opponentUser;
        this.myCard = myCard;
        this.opponentCard = opponentCard;
        this.myRecord = myrecord;
        this.opponentRecord = opponentRecord;
        refreshViews();
    }

    public void setResultListener(OnPkReusltListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Can run before the view exists: message 2 waits for layout, and refreshViews does nothing
     * until the views are injected.
     */
    public void startPk(String targetUuid,int areaId) {
        this.areaId = areaId;
        PkProfile PKprofile = new PkProfile();
        startTime = System.currentTimeMillis();
        // Passing this fragment as the callback means onSuccess or onFailure drive the rest of the
        // flow.
        PKprofile.requestUserRecordPK(AuthorizeSession.getInstance().getUuid(), targetUuid,areaId,this);
        handler.sendEmptyMessage(2);
        refreshViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pk_animation;
    }
    
    @Override
    protected void onContentViewCreated(View view) {
        InjectUtil.injectViews(this, view);
    }


    @Override
    protected void setupContent() {
        super.setupContent();
        refreshViews();
    }

    /**
     * Both role layouts slide in over 1 s from one top-layout height away from their rest
     * position, the top one from above and the bottom one from below, while the fire view grows
     * from zero. When the top slide ends, the growth is cancelled and replaced by an endless pulse
     * between 100% and 60% scale, 300 ms each way.
     */
    private void startAnimations() {
        int height = topLayout.getHeight();
        
        this.repeatScaleAnim = new ScaleAnimation(1f, 0.6f, 1f, 0.6f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        this.fireScaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        
        fireScaleAnim.setDuration(1000);
        repeatScaleAnim.setDuration(300);
        repeatScaleAnim.setRepeatCount(Animation.INFINITE);
        repeatScaleAnim.setRepeatMode(Animation.REVERSE);
        topTranslateAnim = new TranslateAnimation(0, 0, -height, 0);
        topTranslateAnim.setInterpolator(new AccelerateInterpolator());
        topTranslateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                fireView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }


            @Override
            public void onAnimationEnd(Animation animation) {
                fireScaleAnim.cancel();
                fireView.startAnimation(repeatScaleAnim);
            }
        });
        topTranslateAnim.setDuration(1000);
        bottomTranslateAnim = new TranslateAnimation(0, 0, height, 0);
        bottomTranslateAnim .setDuration(1000);
        bottomTranslateAnim.setInterpolator(new AccelerateInterpolator());
        topLayout.startAnimation(topTranslateAnim);
        bottomLayout.startAnimation(bottomTranslateAnim);
        fireView.startAnimation(fireScaleAnim);
    }

    private void resetTimers() {
    }

    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread that builds
     * the fragment. Every message is dropped once the activity is gone or finishing, which also
     * ends both polling loops.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	Activity activity = getActivity();
        	if(activity==null||activity.isFinishing()) return;
            // Runs for every message, before the switch, so the message to the opponent goes out
            // on the first message handled after the detail and all player data are present.
            sendResultMessage();
            switch (msg.what) {
                case 1:
                    long now = System.currentTimeMillis();
                    // With startTime at 0: a check at 1200 ms reschedules, a check at 2600 ms with
                    // data ready reports the result, and a check at 20500 ms reports failure code
                    // 0 even if the data is complete.
                    if ((now - startTime) > 20000) {
                        if(resultListener!=null) resultListener.onPkFailed(0);
                        resetTimers();
                        resultListener = null;
                        return;
                    } else if ((now - startTime) >= 2500&& isDataReady()) {
                        resetTimers();
                        if(resultListener!=null) resultListener.onPkResult(pkDetail);
                        resultListener = null;
                        return;
                    } else {
                        // setData posts nothing, so once the data is complete the result can still
                        // wait up to a second for the next check.
                        sendEmptyMessageDelayed(1,1000);
                    }
                    break;
                case 2:
                    // wait until the layout has been measured before animating
                    if (topLayout==null||((ViewGroup)topLayout.getParent()).getHeight() <= 0) {
                        sendEmptyMessageDelayed(2, 50);
                    } else {
                        startAnimations();
                    }
                default:
                    break;
            }
        }

    };

    @Override
    public void onSuccess(PKDetail detail) {
        // Removing any queued message 1 first keeps only one polling chain alive.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
        pkDetail = detail;
    }

    /**
     * Guards sendResultMessage so the text to the opponent is sent at most once per fragment
     * instance.
     */
    boolean resultSent = false;

    private void sendResultMessage() {
        if (resultSent || opponentUser == null||pkDetail==null||!isDataReady())
            return;
        resultSent = true;
        // 告诉对方你PK了他
        if (pkDetail.pkResult == 1) {
        	final String text = String.format("哈哈哈，我刚刚在战绩PK中战胜了你，你的排名下降至第%d位！",
                    pkDetail.dstUserResult.rank);
        	final SendImageAction sendImageAction = new SendImageAction(opponentUser.uuid, myUser.name, opponentUser.name);
        	// The send runs on a new thread, off the handler's thread.
        	new Thread() {
					public void run() {
						sendImageAction.sendText(text);
					}
        	}.start();
        }
    }

    @Override
    public void onFailure(int errorCode) {
        // Stops the pending poll, so message 1 cannot report a result after this failure has been
        // reported.
        handler.removeMessages(1);
        resetTimers();
        if (resultListener != null)
            resultListener.onPkFailed(errorCode);
        resultListener = null;
    }

    /**
     * True only when all six player objects and pkDetail are non-null; both message 1 and
     * sendResultMessage wait on it.
     */
    private boolean isDataReady() {
        if(myUser == null || myCard==null||myRecord==null||opponentCard==null||opponentRecord==null|| opponentUser == null || pkDetail==null) return false;
        return true;
    }
}
