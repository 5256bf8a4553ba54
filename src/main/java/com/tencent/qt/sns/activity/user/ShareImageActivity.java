/*
 * Shows a bitmap above a grid of share targets and sends the chosen target to QQ, Qzone, WeChat, a
 * chat conversation or a JPEG file saved on the device. startShareImage hands the bitmap over
 * through the static shareBitmap field, and the activity reads its mode, source id and bottom-bar
 * flag from intent extras. In result mode a grid click only returns the chosen type, which a
 * caller can pass to handleActivityResult under request code 1; otherwise onItemClick calls
 * shareTo directly. shareTo keeps the bitmap it shares in shareBitmapCache, and onDestroy recycles
 * both static bitmaps while this instance still shows the current one.
 */
package com.tencent.qt.sns.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.share.ShareHelper;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.chat.ChatSelectActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.share.ShareInfo;
import com.tencent.qt.sns.share.ShareItemGridAdapter;
import com.tencent.qt.alg.util.IOUtils;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.CDirectoryUtil;
import com.tencent.qt.sns.utils.ImageUtil;
import com.tencent.qt.sns.utils.QTToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ShareImageActivity extends TitleBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Folder that saveImageToGallery writes JPEG files into; it is also shown to the user in the
     * success toast.
     */
    private static final String saveDir = CDirectoryUtil.cfImagesDir;

    /**
     * Defaults to true, so an intent without the "startForResult" extra opens result mode;
     * startShareImage always sets it to false.
     */
    private boolean startForResult = true;
    /**
     * Holds the bitmap for the next screen to open, because it is handed over through this static
     * field rather than inside the intent. A later startShareImage call replaces it.
     */
    private static Bitmap shareBitmap;

    private GridView itemGrid;
    private ShareItemGridAdapter shareAdapter;
    private String shareTitle = null;
    private ImageView contentImageView;
    /**
     * Last bitmap given to shareTo, which can be a composed copy with the bottom bar rather than
     * shareBitmap itself.
     */
    private static Bitmap shareBitmapCache;
    /** The shareBitmap that this instance shows. */
    private Bitmap shownBitmap;
    /**
     * Source id used to pick a statistics event in reportShareStat and to drop the image padding;
     * -1 means none was given.
     */
    private int shareId = -1;
    /**
     * When true, onItemClick draws the bottom bar under the image before sharing it, so the shown
     * image and the shared image differ.
     */
    private boolean addBottomAds = false;

    public interface ShareId {
    }

    /**
     * Same as the five-argument overload, with no bottom bar.
     */
    public static void startShareImage(int shareId, Context context, String shareTitle, Bitmap bitmap) {
        startShareImage(shareId, context, shareTitle, bitmap, false);
    }

    public static void startShareImage(int shareId, Context context, String shareTitle, Bitmap bitmap, boolean addBottomAds) {
        // A null bitmap opens nothing, and shareBitmap keeps whatever it held before.
        if (bitmap == null)
            return;
        ShareImageActivity.shareBitmap = bitmap;

        Intent intent = new Intent(context, ShareImageActivity.class);
        intent.putExtra("title", shareTitle);
        // Launches in direct mode, so grid clicks share at once instead of returning a result.
        intent.putExtra("startForResult", false);
        intent.putExtra("shareId", shareId);
        intent.putExtra("addBottomAds", addBottomAds);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_image;
    }

    /**
     * Each constant's ordinal doubles as the ShareInfo type and the "TYPE" result extra.
     * CONVERSATION has no grid item in buildShareInfos, so it is reached only through a "TYPE"
     * value passed to handleActivityResult.
     */
    public enum Type {
        QQ, QQ_ZONE, WEIXIN_SNS, WEIXIN_FRIEND, CONVERSATION, PHONE
    }

    /**
     * Builds the five grid items in display order; each item's type is the ordinal of its Type
     * constant, which onItemClick and handleActivityResult turn back into a Type.
     */
    private List<ShareInfo> buildShareInfos() {
        List<ShareInfo> datas = new ArrayList<ShareInfo>();

        ShareInfo qqShareInfo = new ShareInfo();
        qqShareInfo.setTitle("QQ");
        qqShareInfo.setType(Type.QQ.ordinal());
        qqShareInfo.setIconRes(R.drawable.share_qq_icon_selector);
        datas.add(qqShareInfo);

        ShareInfo qqZoneShareInfo = new ShareInfo();
        qqZoneShareInfo.setTitle("QQ空间");
        qqZoneShareInfo.setType(Type.QQ_ZONE.ordinal());
        qqZoneShareInfo.setIconRes(R.drawable.share_qq_zone_icon_selector);
        datas.add(qqZoneShareInfo);

        ShareInfo weixin = new ShareInfo();
        weixin.setTitle("微信");
        weixin.setType(Type.WEIXIN_SNS.ordinal());
        weixin.setIconRes(R.drawable.share_weixin_icon_selector);
        datas.add(weixin);

        ShareInfo friend = new ShareInfo();
        friend.setTitle("朋友圈");
        friend.setType(Type.WEIXIN_FRIEND.ordinal());
        friend.setIconRes(R.drawable.share_friends_icon_selector);
        datas.add(friend);

        ShareInfo save = new ShareInfo();
        save.setTitle("保存到手机");
        save.setType(Type.PHONE.ordinal());
        save.setIconRes(R.drawable.share_save_icon_selector);
        datas.add(save);

        return datas;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // Without a handed-over bitmap there is nothing to show or share, so the screen closes
        // before any view is set up.
        if (shareBitmap == null) {
            finish();
            return;
        }
        // Remembers which static bitmap this instance shows, so onDestroy can tell whether a newer
        // screen has since replaced shareBitmap.
        shownBitmap = shareBitmap;

        startForResult = getIntent().getBooleanExtra("startForResult", true);
        shareId = getIntent().getIntExtra("shareId", -1);
        addBottomAds = getIntent().getBooleanExtra("addBottomAds", false);

        // The adapter and the grid are both set to 4 columns, so the five items fill one full row
        // and part of a second.
        shareAdapter = new ShareItemGridAdapter(this, 4);
        shareAdapter.setItems(buildShareInfos());
        itemGrid = (GridView) findViewById(R.id.share_item_grid);
        itemGrid.setAdapter(shareAdapter);
        itemGrid.setOnItemClickListener(this);
        itemGrid.setNumColumns(4);
        shareAdapter.onGridAttached(itemGrid);

        contentImageView = (ImageView) findViewById(R.id.content_img);
        contentImageView.setImageBitmap(shareBitmap);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        int padding = DeviceManager.dpToPx(this, 10.0F);
        // These three source ids show the image edge to edge; every other id gets a 10 dp border
        // on each side.
        if (shareId == 12 || shareId == 19 || shareId == 20) {
            padding = 0;
        }
        findViewById(R.id.ll_img_container).setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        shareTitle = getIntent().getStringExtra("title");

        // A missing title becomes an empty string, so shareTo and the title bar never receive
        // null.
        if (shareTitle == null) shareTitle = "";
        setTitle(shareTitle);
        setTitleBarShadowVisible(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results for request codes 1 and 2 go on. Code 2 comes from the chat picker that
        // shareTo opens for a conversation share.
        if (isShareResultOk(requestCode, resultCode)) {
            // Passes shareBitmap, not the composed copy, so a conversation share never carries the
            // bottom bar. The screen closes only when a chat was opened.
            if (handleActivityResult(shareId, this, shareTitle, requestCode, resultCode, data, shareBitmap, this)) {
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The view is cleared first so it no longer draws a bitmap that is about to be recycled.
        // The bitmap passed to startShareImage is recycled here too, so callers must not use it
        // after the screen closes. A turned screen's new instance, or a newer share screen, shows
        // the static bitmaps, so they are then left to it.
        if (contentImageView != null) {
            contentImageView.setImageBitmap(null);
            contentImageView = null;
        }
        // isChangingConfigurations is true during a rotation, when a new instance takes over the
        // same static bitmaps.
        if (!isChangingConfigurations() && shownBitmap == shareBitmap) {
            ImageUtil.recycleBitmap(shareBitmap);
            ImageUtil.recycleBitmap(shareBitmapCache);
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        if (startForResult) {
            // In result mode the clicked item's ShareInfo type is returned as "TYPE";
            // handleActivityResult indexes Type.values() with it. -1 marks a position with no item.
            ShareInfo shareInfo = shareAdapter.getShareInfo(position);
            intent.putExtra("TYPE", shareInfo != null ? shareInfo.getType() : -1);
            this.setResult(RESULT_OK, intent);
            finish();
        } else {
            ShareInfo shareInfo = shareAdapter.getShareInfo(position);

            int type = shareInfo != null ? shareInfo.getType() : -1;
            // A position with no ShareInfo is ignored rather than shared.
            if (type == -1) {
                return;
            }

            // Type.values()[type] works only because each ShareInfo type is a Type ordinal, as set
            // in buildShareInfos. Reordering the Type constants changes which share target each grid item
            // opens.
            Type typeObj = Type.values()[type];
            Bitmap bitmap = shareBitmap;
            if (bitmap == null) {
                return;
            }
            if (addBottomAds) {
                // A new bitmap is composed on each click; if composing fails, the original bitmap
                // is shared unchanged.
                bitmap = composeWithBottomBar(bitmap, this);
            }
            // The screen stays open when the share failed, so the user can pick another target.
            if (shareTo(shareId, this, shareTitle, bitmap, typeObj, this)) {
                finish();
            }
        }
    }

    /**
     * Stacks the image above an inflated bottom bar and draws both into a new bitmap of the same
     * width. The image gets weight 10 and height 0, so it fills whatever the fixed bar leaves. For
     * example, a 720 x 1280 image with a 70 dp bar that converts to 140 px gives a 720 x 1420
     * result. The input bitmap is not changed or recycled.
     */
    public static Bitmap composeWithBottomBar(Bitmap shareBitmap, Context context) {
        if (shareBitmap == null) {
            return null;
        }
        // 合成失败时返回原图
        Bitmap bottom = shareBitmap;
        try {
            int bottomBarHeight = DeviceManager.dpToPx(context, 70.0F);
            int width = shareBitmap.getWidth();
            int height = shareBitmap.getHeight();

            int bottomHeight = height + bottomBarHeight;
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);

            ImageView icon = new ImageView(context);
            icon.setImageBitmap(shareBitmap);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,10.0F);
            container.addView(icon,lp);

            View bottomBar = View.inflate(context,R.layout.include_share_bottom,null);

            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,bottomBarHeight,0.0F);
            container.addView(bottomBar,lp);

            // Measuring and laying out with exact sizes is needed because the container is never
            // attached to a window, so it would otherwise have no size to draw at.
            container.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bottomHeight, View.MeasureSpec.EXACTLY));
            container.layout(0, 0, width, bottomHeight);

            // RGB_565 has no alpha channel, so any transparent pixels of the source come out
            // opaque in the result.
            Bitmap composed = Bitmap.createBitmap(width, bottomHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(composed);
            container.draw(canvas);
            bottom = composed;
        } catch (Exception e) {

        }
        return bottom;
    }

    /**
     * 判断分享的操作结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @return 操作是否成功
     */
    public static boolean isShareResultOk(int requestCode, int resultCode) {
        // Only request codes 1 and 2 count as share results; any other code, or any result other
        // than RESULT_OK, returns false.
        return resultCode == RESULT_OK && (requestCode == 2 || requestCode == 1);
    }

    /**
     * 处理startActivityForResult的结果
     *
     * @param shareId     分享来源ID
     * @param activity    分享activity
     * @param shareTitle  分享标题
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        操作数据
     * @param bm          图片
     * @param context     上下文
     * @return 是否需要关闭分享页面
     */
    public static boolean handleActivityResult(int shareId, Activity activity, String shareTitle
            , int requestCode, int resultCode, Intent data, Bitmap bm, Context context) {
        // Returns true only when a chat was opened with the image. Every other path, including a
        // successful platform share through request code 1, returns false.
        boolean isExit = true;
        if (resultCode != RESULT_OK) {
            isExit = false;
        } else if (requestCode == 1) {// 选择分享方式返回
            // This is the type that onItemClick returns in result mode; -1 means the clicked
            // position had no item.
            int type = data.getIntExtra("TYPE", -1);
            if (type == -1) {// 分享失败
                Log.e("ShareImageActivity", "share error !");
                isExit = false;
            } else {
                // The return value of shareTo is ignored here, so the caller's screen is never
                // told to close on this path.
                shareTo(shareId, activity, shareTitle, bm, Type.values()[type], context);
                isExit = false;
            }
        } else if (requestCode == 2) {// 选择会话返回
            // A session id is tried first; the user id is read only when it is empty.
            String sessionId = data.getStringExtra("session_id");
            if (StringUtil.isNotEmpty(sessionId)) {
                ShareImageActivity.reportShareStat(shareId, Type.CONVERSATION);
                ChatActivity.startWithPhotoForSession(activity, sessionId, bm);
                return isExit;
            }

            String uuid = data.getStringExtra("user_id");
            if (StringUtil.isNotEmpty(uuid)) {
                // The user is looked up only in local data, so a user who is not stored locally
                // leaves the screen open and opens no chat.
                User user = DataCenter.getInstance().getUser(uuid, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                if (user != null) {
                    ShareImageActivity.reportShareStat(shareId, Type.CONVERSATION);
                    ChatActivity.startWithPhoto(activity, user.uuid, user.name, true, bm);
                    return isExit;
                }
            }
            isExit = false;
        } else {
            isExit = false;
        }

        return isExit;
    }

    /**
     * Source ids without a case below, such as -1, 15, 19 and 20, send no event. The chosen
     * target's Type name is sent as the "type" property.
     */
    private static void reportShareStat(int shareId, Type type) {
        Properties properties = new Properties();
        properties.put("type", type.name());
        switch (shareId) {
            case 10:
                MtaHelper.traceEvent("今日战绩分享次数", properties);
                break;
            case 11:
                MtaHelper.traceEvent("我的战绩分享次数", properties);
                break;
            case 12:
                MtaHelper.traceEvent("活跃达人分享次数", properties);
                break;
            case 13:
                MtaHelper.traceEvent("分享活动次数", properties);
                break;
            case 14:
                MtaHelper.traceEvent("荣誉截图分享次数", properties);
                break;
            case 16:
                MtaHelper.traceEvent("枪王排位分享次数", properties);
                break;
            case 17:
                MtaHelper.traceEvent("资产_装备秀分享", properties);
                break;
            case 18:
                MtaHelper.traceEvent("手游战绩_今日战单_战单分享", properties);
                break;
        }
    }

    /**
     * Maps a Type to ShareHelper's numeric share type, 1 to 5, and returns whether the caller
     * should close its screen. A conversation share opens the chat picker for result code 2 and
     * returns false. A save to the phone always returns true, even when the save fails, because
     * the failure is only shown in a toast.
     */
    private static boolean shareTo(int shareId, Activity activity, String shareTitle, Bitmap bm, Type type, Context context) {

        boolean isExit = true;

        ShareImageActivity.shareBitmapCache = bm;

        if (type == Type.CONVERSATION) {
            Intent intent = new Intent(activity, ChatSelectActivity.class);
            intent.putExtra("KEY_HIDE_PUBLIC_ACCOUNT", true);
            activity.startActivityForResult(intent, 2);
            isExit = false;
        } else {
            int shareType;
            if (type == Type.QQ) {
                shareType = 1;
            } else if (type == Type.QQ_ZONE) {
                shareType = 2;
            } else if (type == Type.WEIXIN_FRIEND) {
                shareType = 3;
            } else if (type == Type.WEIXIN_SNS) {
                shareType = 4;
            } else if (type == Type.PHONE) {
                shareType = 5;
            } else {
                return false;
            }
            if (shareType != 5) {
                ShareHelper shareHelper = new ShareHelper(activity);
                int platformCode = shareHelper.toPlatformCode(shareType);
                // share(shareType) runs only when the platform code is not 3; shareToPlatform runs
                // in both cases and alone decides the result.
                if (platformCode != 3)
                    shareHelper.share(shareType);
                isExit = shareHelper.shareToPlatform(shareType, shareTitle, "", "来自掌上穿越火线的分享", bm, null);

                // The toast for either WeChat target also names WeChat not being installed as a
                // cause; the others name only the SD card.
                if (!isExit) {
                    if (type == Type.WEIXIN_FRIEND || type == Type.WEIXIN_SNS) {
                        UIUtil.showToast(activity,
                                "分享失败，请确认是否成功安装微信或者插入sd卡", false);
                    } else {
                        UIUtil.showToast(activity,
                                "分享失败，请确认是否插入sd卡", false);
                    }
                }
            } else {
                saveImageToGallery(shareBitmapCache, context);
            }

            if (isExit) {
                // Statistics are sent only for shares that returned true, so failed platform
                // shares are not counted.
                ShareImageActivity.reportShareStat(shareId, type);
            }
        }

        return isExit;
    }

    protected static void saveImageToGallery(Bitmap shareBitmapCache, Context context) {
        boolean success = false;
        // The file name is the current time in milliseconds, so two saves in the same millisecond
        // would use the same path.
        File fileBmp = new File(saveDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
        FileOutputStream out = null;
        try {
            File folder = new File(saveDir);
            // A missing folder that cannot be created skips the write and falls through to the
            // failure toast.
            if (!folder.exists() && !folder.mkdirs()) {
                TLog.e("ShareImageActivity", "save fail: make dir");
            } else {
                out = new FileOutputStream(fileBmp.getAbsolutePath());
                // A null bitmap throws here; the catch below turns that into the failure toast.
                shareBitmapCache.compress(Bitmap.CompressFormat.JPEG, 100, out);
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(out);
            // Only a written file is passed to the media scanner broadcast, so it can show up in
            // gallery apps.
            if (success) {
                Uri uri = Uri.parse("file://" + fileBmp.getAbsolutePath());
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
        }
        if (success) {
            QTToast.show(context, "保存成功！图片路径为 " + saveDir);
        } else {
            QTToast.show(context, "图片保存失败 !");
        }
    }

    /**
     * 截屏
     *
     * @param context:  上下文
     * @param sourceV:  需要截屏的布局
     * @param screenW:  屏幕宽度
     * @param screenH:  屏幕高度
     * @return bmp: 返回截图
     * @Description 屏幕截图, 在底部增加水印
     */
    public static Bitmap captureViewToBitmap(Context context, View sourceV, int screenW, int screenH) {
        int footerHeight = DeviceManager.dpToPx(context, 80.0F);
        int shadowHeight = DeviceManager.dpToPx(context, 3.0F);

        //布局集合
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        //content
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                View.MeasureSpec.makeMeasureSpec(screenW, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenH - footerHeight, View.MeasureSpec.EXACTLY));
        container.addView(sourceV, lp);

        //shadow
        ImageView shadow = new ImageView(context);
        shadow.setBackgroundResource(R.drawable.main_footer_shadow);
        lp = new LinearLayout.LayoutParams(
                View.MeasureSpec.makeMeasureSpec(screenW, View.MeasureSpec.EXACTLY),
                shadowHeight
        );
        container.addView(shadow, lp);

        //bottom
        View bottom = View.inflate(context, R.layout.include_share_bottom, null);
        bottom.setVisibility(View.VISIBLE);
        lp = new LinearLayout.LayoutParams(
                View.MeasureSpec.makeMeasureSpec(screenW, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(footerHeight - shadowHeight, View.MeasureSpec.EXACTLY)
        );
        container.addView(bottom, lp);

        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
        Bitmap bmp = Bitmap.createBitmap(container.getWidth(), container.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        container.draw(canvas);
        return bmp;
    }
}
