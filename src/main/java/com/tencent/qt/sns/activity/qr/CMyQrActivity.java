/*
 * Shows a user's profile card and QR code, built from an SNSContact passed as the serialized
 * "user" extra. initData fills in the name, the head image, a location line, the gender icon, the
 * age background and the title, which differs when the contact is the logged-in session user. It
 * draws a plain 250dp QR code at once. A second head-image load then rebuilds the QR with the
 * loaded bitmap. The share button runs shareCard, which snapshots contentLayout into a bitmap,
 * briefly revealing the bottom share strip, and passes the bitmap on to ShareImageActivity.
 */
package com.tencent.qt.sns.activity.qr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.ShareImageActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.CQRUtil;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.utils.UserUtils;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.Properties;

public class CMyQrActivity extends TitleBarActivity {

    /**
     * The image here is first shown by TGPImageLoader and then set again from the bitmap delivered
     * to headLoadingListener.
     */
    private RoundedImageView headIcon; // 头像
    private TextView nameView; // 昵称
    private TextView extView; // 位置，性别..
    private TextView yearView; // 年龄
    private View yearLayout;
    private ImageView genderIcon; // 性别
    private ImageView qrCodeView;
    private SNSContact contact;

    private View contentLayout;
    private View shareBottomLayout;

    /**
     * 请求头像
     */
    private ImageLoadingListener headLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            UIUtil.showToast(CMyQrActivity.this, "网络不稳定，请稍后再试！", false);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            // Reads contact.userId. The listener is only started from initData after the userId
            // check, so contact is set by then.
            Bitmap mBitmap = CQRUtil.generateQrCode(
                    UrlUtil.resolveUrl(CQRUtil.getProxyPath()+"U"+contact.userId),
                    DeviceManager.dpToPx(CMyQrActivity.this, 250.0F),
                    DeviceManager.dpToPx(CMyQrActivity.this, 250.0F), loadedBitmap);
            qrCodeView.setImageBitmap(mBitmap);
            headIcon.setImageBitmap(loadedBitmap);

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    @Override
    public void initContentView() {
        super.initContentView();
        // Records one view event each time the content view is initialised. No extra properties
        // are sent.
        MtaHelper.traceEvent("二维码查看次数", (Properties) null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_qr;
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();
        // Null when the extra is missing or holds nothing. initData then leaves every view at its
        // layout default.
        contact = (SNSContact) getIntent().getSerializableExtra("user");
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        headIcon = (RoundedImageView) findViewById(R.id.head_icon);
        headIcon.setImageResource(R.drawable.image_default_icon);
        nameView = (TextView) findViewById(R.id.user_info_name);
        extView = (TextView) findViewById(R.id.user_info_ext);
        yearView = (TextView) findViewById(R.id.user_info_year);
        yearLayout = findViewById(R.id.layout_year);
        genderIcon = (ImageView) findViewById(R.id.iv_gender);
        qrCodeView = (ImageView) findViewById(R.id.iv_qr_code);
        contentLayout = findViewById(R.id.layout_all);
        shareBottomLayout = findViewById(R.id.layout_share_bottom);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initData() {
        super.initData();
        if (contact != null) {
            if (contact.userName != null) {
                nameView.setText(contact.userName);
            }
            // getHeadUrl(0) is used both here and for the listener load below, so both loads
            // request the same URL.
            if (contact.getHeadUrl(0) != null) {
                TGPImageLoader.displayImage(contact.getHeadUrl(0), headIcon, R.drawable.image_default_icon);
            }

            String location = UserUtils.getLocationText(contact);
            // Every run of whitespace becomes a single "·". For example, "A  B C" becomes "A·B·C",
            // and a leading space also turns into a leading dot.
            location = location.replaceAll("\\s+", "·");
            extView.setText(location);

            // Only gender 1 selects the male icon and background. Any other value, 0 included,
            // gets the female ones.
            if(contact.gender == 1){
                genderIcon.setImageResource(R.drawable.male);
                yearLayout.setBackgroundResource(R.drawable.cf_user_year_bg_boy);
            }else{
                genderIcon.setImageResource(R.drawable.female);
                yearLayout.setBackgroundResource(R.drawable.cf_user_year_bg_girl);
            }
            // Converts the age to text, because an int passed to setText would be treated as a
            // string resource id.
            yearView.setText(contact.getAge()+"");

            // Matching the logged-in session id selects the fixed "my QR" title. Any other user
            // gets their name followed by "的二维码".
            if(AuthorizeSession.getInstance().getSessionId().equals(contact.userId)){
                setTitle(getString(R.string.my_qr));
            } else {
                setTitle(contact.userName + "的二维码");
            }

            if(contact == null || TextUtils.isEmpty(contact.userId)){
                UIUtil.showToast(this, "网络不稳定，请稍后再试！", false);
                return;
            }

            // A second load of the same head URL, made only to obtain a bitmap for the QR. Its
            // outcome is handled by headLoadingListener.
            ImageLoader.getInstance().loadImage(contact.getHeadUrl(0), headLoadingListener);
            addLeftImageButton(R.drawable.share_icon_selector, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMyQrActivity.this.shareCard();
                }
            });
            // The share strip stays hidden on screen and is shown only while shareCard draws the
            // card.
            shareBottomLayout.setVisibility(View.INVISIBLE);

            // The first QR has no head bitmap, so a code is visible even if the head image never
            // loads.
            Bitmap mBitmap= CQRUtil.generateQrCode(
                    UrlUtil.resolveUrl(CQRUtil.getProxyPath() + "U" + contact.userId),
                        DeviceManager.dpToPx(this, 250.0F),
                        DeviceManager.dpToPx(this, 250.0F), null);
            qrCodeView.setImageBitmap(mBitmap);
        }

    }

    /**
     * Needs contentLayout to have been laid out, because the bitmap takes its current width and
     * height, and Bitmap.createBitmap rejects a zero size. RGB_565 drops alpha, so the snapshot
     * has no transparency.
     */
    private void shareCard() {
        if(contentLayout != null){
            int realWidth = contentLayout.getWidth();
            int realHeight = contentLayout.getHeight();
            // INVISIBLE keeps the strip's space in the layout, so showing it for the draw call
            // changes no size. Hiding it again right after the draw means it appears only in the
            // snapshot, never on screen.
            shareBottomLayout.setVisibility(View.VISIBLE);
            Bitmap mBitmap = Bitmap.createBitmap(realWidth, realHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(mBitmap);
            contentLayout.draw(canvas);
            shareBottomLayout.setVisibility(View.INVISIBLE);
            // Hands the snapshot to the sharing screen, together with the constant 11 and a title
            // string.
            ShareImageActivity.startShareImage(11, CMyQrActivity.this, "战绩分享", mBitmap);
        }


    }


}
