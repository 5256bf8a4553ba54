/*
 * Customises the barcode scanner screen: it wires the album, flash, my-code and back buttons,
 * starts the scan-line animation, frames the viewfinder, and turns a decoded code into the
 * activity result. Codes come either from the camera through onBarcodeFound or from a picked
 * photo, which onActivityResult hands to scanImage. A found code is returned under the code extra
 * with RESULT_OK and the host activity finishes, while a photo without a code only shows a toast.
 * The flash state lives in flashCheckBox, whose change listener is the one place that calls
 * switchFlash.
 */
package com.tencent.qt.sns.activity.capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tencent.common.log.TLog;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.latte.im.LMResultCallBack;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.qbar.scan.BarcodeScanActivity;
import com.tencent.qbar.scan.ScanController;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.photopicker.CPhotoAlbumActivity;
import com.tencent.qt.sns.activity.qr.CMyQrActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.HighLightView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSContactProfile;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.util.ArrayList;

public class LolBarcodeScanController extends ScanController {

    private CheckBox flashCheckBox;

    @Override
    public int getLayoutId() {
        return R.layout.barcode_scan;
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        prepareScanViews(activity);
        setupClickListeners(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unchecking a checked box fires its listener and switches the flash off; when the box is
        // already unchecked nothing is called.
        flashCheckBox.setChecked(false);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the one passed to startAlbum.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // The album returns its choices under the photos extra; a missing list is treated as
            // empty so the check below still works.
            ArrayList<String> photos = data.getStringArrayListExtra("photos");
            if (photos == null) {
                photos = new ArrayList();
            }
            if (!photos.isEmpty()) {
                // Only the first picked photo is scanned; when none was picked nothing happens.
                scanImage(photos.get(0));
            }
        }
    }

    @Override
    public boolean onBarcodeFound(String format, String scanResult) {
        TLog.log("LolBarcodeScanController", "onBarcodeFound :" + format + ":" + scanResult);
        // A detached controller or an empty result is refused with false, and nothing is returned
        // to the caller.
        if (isActivityGone() || TextUtils.isEmpty(scanResult)) {
            return false;
        }
        // Returns true after handing the code back, even when the host is not a
        // BarcodeScanActivity and so no result is set.
        returnBarcodeResult(scanResult);
        return true;
    }

    @Override
    protected void onBarcodeNotFound() {
        TLog.log("LolBarcodeScanController", "Barcode not found in photo");
        UIUtil.showToast(getContext(), "未在图中发现二维码", false);
    }

    private void prepareScanViews(Activity activity) {

    }

    private void setupClickListeners(final Activity activity) {

        activity.findViewById(R.id.barcode_photos).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View view) {
                openPhotoAlbum();
            }
        });

        flashCheckBox = (CheckBox) activity.findViewById(R.id.flash_check_box);
        flashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setFlashEnabled(isChecked);
            }
        });
        activity.findViewById(R.id.barcode_flash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flash button only flips the box; the box's change listener then calls
                // switchFlash, so both controls share one path.
                flashCheckBox.setChecked(!flashCheckBox.isChecked());
            }
        });

        activity.findViewById(R.id.barcode_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMyQrCode();
            }
        });

        activity.findViewById(R.id.nav_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is read at click time and may be null, in which case the click does
                // nothing.
                Activity hostActivity = getActivity();
                if (hostActivity != null) {
                    hostActivity.finish();
                }
            }
        });

        //设置扫描动画
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.camera_scan);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animationSet.setInterpolator(linearInterpolator);
        // The linear interpolator is set on the set and on each child, so every part of the scan
        // line moves at constant speed instead of easing.
        for (Animation animation : animationSet.getAnimations()) {
            animation.setInterpolator(linearInterpolator);
        }
        activity.findViewById(R.id.scan_line).startAnimation(animationSet);

        //设置取景框
        HighLightView highLightView = (HighLightView) activity.findViewById(R.id.high_light);
        highLightView.setHighLightPosition(true);
        Drawable drawable = activity.getResources().getDrawable(R.drawable.camera_focus);
        // The focus frame is bounded to 180 by 160 dp, turned into pixels for this device by
        // dp2px.
        drawable.setBounds(0, 0, DeviceUtils.dp2px(activity, 180), DeviceUtils.dp2px(activity, 160));
        highLightView.setHighLightDrawable(drawable);
    }

    private void openPhotoAlbum() {
        Activity hostActivity = getActivity();
        if (hostActivity != null) {
            // Request code 0 is the value onActivityResult checks for; changing one means changing
            // both.
            CPhotoAlbumActivity.startAlbum(hostActivity, 0, "确定");
        }
    }

    private void setFlashEnabled(boolean enabled) {
        switchFlash(enabled);
    }

    private void openMyQrCode() {
        // Loads the signed-in user's own contact, using the session key both as the source of the
        // id and as a parameter, and opens CMyQrActivity with it under the user extra; a null
        // result or an error opens nothing.
        LatteContactManager.getInstance().getContact(SNSContact.class,
                new SNSContactProfile(ContactMapType.appSnsFriend.ordinal()),
                LatteIM.LoadDataType.GET_FROM_HYBRID,
                SNSContact.transID(AuthorizeSession.getInstance().getSessionKey()),
                AuthorizeSession.getInstance().getSessionKey(), new LMResultCallBack<SNSContact>() {
                    @Override
                    public void onResult(SNSContact result, boolean fromlocal) {
                        if (result != null) {
                            Activity hostActivity = getActivity();
                            if (hostActivity != null) {
                                Intent intent = new Intent(LolBarcodeScanController.this.getActivity(), CMyQrActivity.class);
                                intent.putExtra("user", result);
                                hostActivity.startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errMsg) {
                    }
                });
    }

    private boolean isActivityGone() {
        // A null context is taken to mean the host activity is gone.
        return getContext() == null;
    }

    private void returnBarcodeResult(String result) {
        Activity hostActivity = getActivity();
        // Only a BarcodeScanActivity host gets the result; it receives the text under code with
        // RESULT_OK and then finishes.
        if (hostActivity instanceof BarcodeScanActivity) {
            BarcodeScanActivity activity = (BarcodeScanActivity) hostActivity;
            Intent intent = new Intent();
            intent.putExtra("code", result);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
