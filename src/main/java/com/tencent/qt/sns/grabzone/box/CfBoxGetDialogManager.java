/*
 * Runs the chest-opening flow: it either asks for a game area in a popup and then requests a CD
 * key for that area, or, when area selection is skipped, requests one straight away with area 0.
 * The reply listener hides the progress dialog and shows a CFAdwardDialog with the highlighted
 * prize name or a failure toast, then notifies the optional award listener. A chest id must be set
 * through setChest, setChestSkippingArea or the open methods before startOpen, which throws
 * otherwise.
 */
package com.tencent.qt.sns.grabzone.box;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.score.CommonGameAreaPopupWindow;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qtcf.grabzone.zonecontent.BoxGetCDKeyProfile;

public class CfBoxGetDialogManager implements CommonGameAreaPopupWindow.OnSelectedListener {

    private Activity activity;
    private BoxGetCDKeyProfile cdKeyProfile;
    private CommonGameAreaPopupWindow areaPopup;
    private String chestId = null;
    private int boxType = -1;
    /**
     * Only setChestSkippingArea changes this; setChest keeps the previous value.
     */
    private boolean skipAreaSelect = false;
    private GetAwardListener awardListener;

    private BoxGetCDKeyProfile.OnBoxGetCDKeyProfileListener cdKeyListener = new BoxGetCDKeyProfile.OnBoxGetCDKeyProfileListener() {
        @Override
        public void onResult(int code, String subKey, String exchangeId) {
            setProgressShown(false);
            // A nonempty exchange id counts as success whatever the code is; anything else gives
            // the failure toast.
            if (exchangeId != null && !exchangeId.isEmpty()){
                CFAdwardDialog dialog = new CFAdwardDialog(activity);
                SpannableStringBuilder tmp = new SpannableStringBuilder();
                Context context = activity;
                tmp.append("真棒!你已获得");
                // The highlight starts after the seven-character prefix; for an exchange id "A12"
                // the span covers offsets 7 to 10, and the exclusive flags keep the suffix
                // appended next uncolored.
                int start = tmp.length();
                tmp.append(exchangeId);
                tmp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cf_box_award_highlight_color)), start, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tmp.append("一枚");

                dialog.setContent(tmp);
                // An exception from show is ignored, and the award listener still fires.
                try {
                    dialog.show();
                } catch (Exception e) {}
                if(awardListener != null){
                    awardListener.onAwardGot();
                }
            }else{
                UIUtil.showToast(activity, "领取奖品失败 ", false);
                TLog.log("CfBoxGetDialogManager","request cdkey error: code" + code);

            }
        }
    };

    @Override
    public void onAreaSelected(boolean canceled, GameAreaEx area) {
        // The canceled flag is not read; only an area with a nonzero id starts a request, so
        // closing the popup or picking area 0 sends nothing.
        if(area != null && area.areaId != 0){
            cdKeyProfile.requestCdKey(chestId, area.areaId, boxType);
            setProgressShown(true);
        }
    }

    public CfBoxGetDialogManager(Activity activity){
        this.activity = activity;
        cdKeyProfile = new BoxGetCDKeyProfile();
        cdKeyProfile.setListener(cdKeyListener);
    }

    public void setAwardListener(GetAwardListener awardListener) {
        this.awardListener = awardListener;
    }

    public void setChest(String chestId, int boxType){
        this.chestId = chestId;
        this.boxType = boxType;
    }

    public void setChestSkippingArea(String chestId, int boxType, boolean skipArea){
        this.chestId = chestId;
        this.boxType = boxType;
        this.skipAreaSelect = skipArea;
    }

    public void openChestSkippingArea(String chestId, int boxType, boolean skipArea){
        setChestSkippingArea(chestId, boxType, skipArea);
        startOpen();
    }

    public void openChest(String chestId, int boxType){
        setChest(chestId, boxType);
        startOpen();
    }

    // First child of the activity's content frame, used as the popup anchor
    public static View findContentView(Activity activity) {
        FrameLayout frameLayout = (FrameLayout) ((ViewGroup) activity.getWindow().getDecorView()).findViewById(android.R.id.content);
        // Can return null when the frame has no child, which startOpen checks before showing the
        // popup.
        return frameLayout.getChildAt(0);
    }

    public void startOpen(){
        if(chestId == null){
            throw new RuntimeException("Null Chest Id!");
        }
        if(!skipAreaSelect){
            // The popup is built once and reused on later opens.
            if(areaPopup == null){
                areaPopup = new CommonGameAreaPopupWindow(activity, "请选择奖励发放的大区");
                areaPopup.setOnSelectedListener(this);
            }
            View anchor = findContentView(activity);
            if(anchor != null){
                areaPopup.show(anchor);
            }
        }else {
            setProgressShown(true);
            // Area 0 is sent when the picker is skipped.
            cdKeyProfile.requestCdKey(chestId, 0, boxType);
        }
    }

    private QTProgressDialog progressDialog = null;

    /**
     * Showing twice keeps a single dialog; hiding dismisses and drops it, so the next show builds
     * a new one with a fresh timeout.
     */
    public void setProgressShown(boolean shown) {
        if (shown) {
            if (progressDialog == null) {
                progressDialog = QTProgressDialog.showWithTimeout(activity, "拼命的加载中", 20.0f);
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    public interface GetAwardListener{
        public void onAwardGot();
    }
}
