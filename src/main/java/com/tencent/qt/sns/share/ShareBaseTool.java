/*
 * Gathers the content to share, shows a ShareWindow grid of targets, and turns a tapped item into
 * a share call. share, shareWithSave and shareWithWeixin store the content in fields and then show
 * the window. itemClickHandler maps the tapped position to a ShareInfo type, closes the window and
 * passes the type to sendListener. sendListener notifies the item-click listener, calls
 * ShareHelper for types 1 to 4, and reports the outcome to analytics and to the result listener.
 * The save, collect and copy-link flags are read only when a new window is built.
 */
package com.tencent.qt.sns.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.base.share.ShareHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.UIUtil;

import java.util.Properties;

public class ShareBaseTool {
	private ShareWindow shareWindow;
	private ShareHelper shareHelper;
	private String content;
	private Bitmap bitmap;
	private String title;
	private String weixinUrl;
	private String weixinTitle;
	private String webUrl;
	private String targetUrl;
	private String shareDialogTitle;
	Activity activity;
	/**
	 * Scene code passed to reportShareResult; only 14 and 15 produce an analytics event.
	 */
	private int sceneId = 0;
	/**
	 * 是否将“保存到手机”添加到分享列表中
	 */
	private boolean saveEnabled;
	private boolean collectEnabled;
	private boolean copyLinkEnabled;
	/**
	 * Called with every tapped item's type before any share runs, including types 5, 6 and 7,
	 * which this class does not handle itself.
	 */
	OnShareItemClickListener itemClickListener;
	
	
	public interface onSendShareListener {
		public void onSendShare(int id, String topic);
	}

    public ShareBaseTool(Activity activity) {

        this.activity = activity;
        shareHelper = new ShareHelper(activity);
        this.shareDialogTitle = "分享给谁";

    }

    public void setCollectEnabled(boolean collectEnabled) {
        this.collectEnabled = collectEnabled;
    }

    public void setCopyLinkEnabled(boolean copyLinkEnabled) {
        this.copyLinkEnabled = copyLinkEnabled;
    }

    public void setItemClickListener(OnShareItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 设置分享弹层标题
     * @param shareDialogTitle
     */
    public void setShareDialogTitle(String shareDialogTitle) {
        this.shareDialogTitle = shareDialogTitle;
        if(shareWindow != null) {
            shareWindow.setDialogTitle(shareDialogTitle);
        }
    }

    /**
     * 显示分享面板
     *
     * @param sceneId
     * @param bitmap
     * @param view
     * @param title
     * @param localPath
     * @param url
     * @param digest
     */
	public void share(int sceneId, Bitmap bitmap, View view, String title,
			String localPath, String url, String digest){
		this.sceneId = sceneId;
		this.title = title;
		this.content = digest;
		this.webUrl = url;
		// The WeChat-specific title and URL are cleared, so the send step falls back to title and
		// url.
		this.weixinUrl = null;
		this.weixinTitle = null;
		this.bitmap = bitmap;
		this.targetUrl = localPath;
		showShareWindow();
	}

    /**
     * 分享也带有保存到本地
     *
     * @param sceneId
     * @param bitmap
     * @param view
     * @param title
     * @param localPath
     * @param url
     * @param digest
     */
	public void shareWithSave(int sceneId, Bitmap bitmap, View view, String title,
							  String localPath, String url, String digest) {
		// The flag is read by showShareWindow inside this call and reset right after, so only a
		// window built during this call gets the save item.
		saveEnabled = true;
		share(sceneId, bitmap, view, title, localPath, url, digest);
		saveEnabled = false;
	}

    /**
     * 显示分享面板，微信朋友圈＆微信好友标题内容单独设置
     *
     * @param sceneId
     * @param bitmap
     * @param view
     * @param localPath
     * @param content
     * @param title
     * @param url
     * @param weixinTitle
     * @param weixinUrl
     */
	public void shareWithWeixin(int sceneId, Bitmap bitmap, View view, String localPath,
                                String content, String title, String url, String weixinTitle
            , String weixinUrl){
		this.sceneId = sceneId;
		this.title = title;
		this.content = content;
		this.webUrl = url;
		this.weixinTitle = weixinTitle;
		this.weixinUrl = weixinUrl;
		this.bitmap = bitmap;
		this.targetUrl = localPath;
		showShareWindow();
	}

	public interface OnShareResultListener {
		
		public void onShareResult(int shareID, boolean succ);
	}
	private OnShareResultListener resultListener;
	
	public void setResultListener(OnShareResultListener resultListener) {
		this.resultListener = resultListener;
	}

	private void showShareWindow() {
		// A window is built only when none is held. The click handler clears the field, but the
		// cancel button only dismisses. A window closed that way is shown again with its items
		// unchanged.
		if(shareWindow == null) {
			shareWindow = new ShareWindow(activity, itemClickHandler);
			shareWindow.setDialogTitle(shareDialogTitle);
			if (saveEnabled) {
				shareWindow.addSaveItem("保存到手机", R.drawable.share_save_icon_selector);
			}
			if (collectEnabled) {
				shareWindow.addCollectItem("收藏", R.drawable.collect_icon_selector);
			}
			if (copyLinkEnabled) {
				shareWindow.addCopyLinkItem("复制链接", R.drawable.share_copy_link_icon_selector);
			}
		}
		shareWindow.showWindow();
	}

	private AdapterView.OnItemClickListener itemClickHandler = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			try {
				ShareInfo item = null;
				if (null != shareWindow) {
					if (shareWindow.getShareItems() != null) {
						// Position maps straight to the list index because ShareWindow adds every
						// item to both this list and the adapter in the same order.
						item = shareWindow.getShareItems().get(position);
					}
					shareWindow.dismissWindow();
					// Dropping the window makes the next share build a fresh one with the current
					// flags and title.
					shareWindow = null;
				}
				// If no item was found the type stays 0, which the send step treats as the default
				// case: no share, and succ false.
				int shareID = 0;
				if (item != null) {
					shareID = item.getType();
				}
				if (shareID == 4
						|| shareID == 3) { //微信好友、朋友圈
					sendListener.onSendShare(shareID, "");
				}else if (shareID == 1
                        || shareID == 2){ //QQ、QQ空间
                    sendListener.onSendShare(shareID, "");
                }else {
					// 保存到手机, 收藏 and 复制链接 are done by the screen's item click listener.
					sendListener.onSendShare(shareID, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private onSendShareListener sendListener = new onSendShareListener() {

		@Override
		public void onSendShare(int id, String topic) {

			if (itemClickListener != null) {
				itemClickListener.onShareItemClick(id);
			}
			boolean succ = false;
			// Types follow ShareWindow: 1 QQ, 2 QQ空间, 3 朋友圈, 4 微信好友; types 5 to 7 share nothing
			// here and report succ false.
			switch (id) {
				case 3:
				case 4:
					// The fallback is written back into the fields, so it carries into later
					// clicks until share or shareWithWeixin sets them again.
					if (TextUtils.isEmpty(weixinUrl)) {
						weixinUrl = webUrl;
					}
					if (TextUtils.isEmpty(weixinTitle)) {
						weixinTitle = title;
					}
					succ = shareHelper.shareToWeiXin(id, weixinTitle, weixinUrl, content, bitmap, targetUrl);
					break;
				case 1:
				case 2:
					succ = shareHelper.shareToPlatform(id, title, webUrl, content, bitmap, targetUrl);
                    break;
                default:
				case 5: //保存到手机
				case 6: //收藏
				case 7: //复制链接
					break;
			}
			// The failure toast is shown only for WeChat types; a failed QQ share only goes to the
			// result listener.
			if (!succ && (id == 3 || id == 4)) {
				UIUtil.showToast(activity, "分享失败，请确认是否成功安装微信", false);
			}

			reportShareResult(sceneId, id, succ);
			if (null != resultListener) {
				resultListener.onShareResult(id, succ);
			}
		}
	};

	/**
	 * 分享成功上报数据
	 */
	private void reportShareResult(int sceneId, int id, boolean succ) {
		// Only successes are traced. For example, a successful id 3 in scene 14 sends the event
		// web分享 with type 微信 and the current title.
		if(!succ) return;
		String shareType = "unkonw";
		switch (id) {
			case 1:
				shareType = "QQ";
				break;
			case 2:
				shareType = "QQ空间";
				break;
			case 3:
				shareType = "微信";
				break;
			case 4:
				shareType = "朋友圈";
				break;
		}
		Properties prop = new Properties();
		prop.put("type", shareType);
		prop.put("title", title != null ? title : "");
		// Any scene other than 14 or 15 records nothing.
		switch (sceneId) {
			case 14:
				MtaHelper.traceEvent("web分享", prop);
				break;
			case 15:
				MtaHelper.traceEvent("邀请好友分享次数", prop);
				break;
		}
		
	}

    public interface ShareID{
    }


    public interface OnShareItemClickListener {
        public void onShareItemClick(int id);
	}
}
