/*
 * Supplies the app's side of the shared comment component: the current account id and values from
 * the selected platform and game profiles. It also loads user profiles through SNSProfileLoader,
 * reports events through CFMTAHelper and shows toasts and dialogs through UIUtil. When a comment
 * row is bound it adds avatar, pendant, level, rank and collector badge images. queryUserInfos
 * stores the head_pic_url, pendant_icon_url and grade_icon_url extras that bindCommentView later
 * reads back.
 */
package com.tencent.qt.sns.activity.comment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.info.comment.CommentGuestJumperHelp;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.db.user.UserExtendInfo;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSProfileLoader;
import com.tencent.wegame.comment.dataprovide.CommentDataInterface;
import com.tencent.wegame.comment.defaultimpl.CommentDataDefaultImpl;
import com.tencent.wegame.comment.model.CommentEntity;
import com.tencent.wegame.comment.model.UserInfo;
import com.tencent.wegame.comment.utils.CommentMtaConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class DoubiCommentData extends CommentDataDefaultImpl {

    public DoubiCommentData(Context context) {
        super(context);
    }

    @Override
    public String getUserId() {
        return CFUserUtil.getCurrentAccount();
    }

    @Override
    protected long getExtraLong() {
        // Falls back to 0 when no platform profile is selected.
        return AuthorizeSession.getInstance().getSelectedPlatProfile() != null
                ? AuthorizeSession.getInstance().getSelectedPlatProfile().uin
                : 0;
    }

    @Override
    protected int getExtraInt() {
        // Falls back to 0 when no game profile is selected.
        return AuthorizeSession.getInstance().getSelectedGameProfile() != null
                ? AuthorizeSession.getInstance().getSelectedGameProfile().getAreaId()
                : 0;
    }

    @Override
    public void queryUserInfos(Set<String> uuidSet, final CommentDataInterface.QueryUserInfoCallback callback) {
        // A new loader per query; the callback reads both the list it is given and this loader's
        // getContacts list.
        final SNSProfileLoader profileLoader = new SNSProfileLoader();
        profileLoader.loadProfiles(new ArrayList<>(uuidSet), new SNSProfileLoader.ProfileCallback<SNSContact>() {
            @Override
            public void onSuccess(List<SNSContact> userContacts, boolean fromServer) {
                // Contacts passed in come first and the loader's own list after; infoMap is keyed
                // by uuid, so a uuid present in both keeps the later entry.
                final List<SNSContact> snsContacts = new ArrayList<>();
                if (userContacts != null) {
                    snsContacts.addAll(userContacts);
                }
                if (profileLoader.getContacts() != null) {
                    snsContacts.addAll(profileLoader.getContacts());
                }

                HashMap<String, UserInfo> infoMap = new HashMap<>();
                if (!CollectionUtils.isEmpty(snsContacts)) {
                    for (SNSContact contact : snsContacts) {
                        if (contact != null) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUuid(contact.userId);
                            userInfo.setUserName(contact.getShowName());
                            userInfo.putExtraObject("head_pic_url", contact.getHeadUrl(0));
                            // Gender 1 maps to man, 2 to woman, any other value to unknown.
                            if (contact.gender == 1) {
                                userInfo.setSex(UserInfo.Sex.man);
                            } else if (contact.gender == 2) {
                                userInfo.setSex(UserInfo.Sex.woman);
                            } else {
                                userInfo.setSex(UserInfo.Sex.unknown);
                            }
                            userInfo.putExtraObject("pendant_icon_url", User.getPendantIconUrl(contact.logoPendant));
                            userInfo.putExtraObject("grade_icon_url", contact.getGradeIconUrl());
                            infoMap.put(userInfo.getUuid(), userInfo);
                        }
                    }
                }
                callback.onUserInfos(infoMap);
            }

            @Override
            public void onFailure(int errCode) {
                // Failure still calls back, with an empty map, so the caller gets an answer on
                // both paths.
                callback.onUserInfos(new HashMap<String, UserInfo>());
            }

        });
    }

    @Override
    public void reportEvent(Context context, String mtaEventId, Properties properties) {
        // A null properties argument is replaced so the uuid can still be added; an empty userId
        // adds no uuid key.
        if (properties == null) {
            properties = new Properties();
        }
        if (!TextUtils.isEmpty(userId)) {
            properties.setProperty(CommentMtaConstants.uuidKey, userId);
        }
        CFMTAHelper.reportEvent(mtaEventId, properties);
    }

    @Override
    protected boolean checkNetwork(Context context, boolean showTip) {
        // Always passes false as showTip, whatever the caller asked for.
        return super.checkNetwork(context, false);
    }

    @Override
    public void showTip(String message) {
        UIUtil.showToast(context, message, false);
    }

    @Override
    public void showConfirmDialog(Activity activity, String title, String text,
            String confirmBtnText, String cancelButtonText, DialogInterface.OnClickListener listener) {
        // Arguments are reordered here: listener first, then title and text, with the cancel text
        // before the confirm text.
        UIUtil.showNoticeDialog(activity, listener, title, text, cancelButtonText, confirmBtnText);
    }

    @Override
    public void openUserProfile(Context context, UserInfo userInfo) {
        // Runs the default handling and then the guest profile jump; userInfo must be non-null
        // because its uuid is read directly.
        super.openUserProfile(context, userInfo);
        CommentGuestJumperHelp.jumpToGuestProfile(context, userInfo.getUuid(), "资讯评论");
    }

    @Override
    public void bindCommentView(CommentEntity entity, View convertView) {
        // Default icon and name are set before the lookup because the row view may still show an
        // earlier comment's user; they stay if no UserInfo exists for the author.
        super.bindCommentView(entity, convertView);
        ImageView head_view = (ImageView) convertView.findViewById(R.id.img);
        head_view.setImageResource(R.drawable.default_user_icon);
        TextView name_view = (TextView) convertView.findViewById(R.id.name);
        name_view.setText(R.string.default_user_name);
        String authorUuid = entity.getAuthorUuid();
        UserInfo userInfo = entity.uuid2UserInfo.get(authorUuid);
        ((ImageView) convertView.findViewById(R.id.pendant_view)).setImageDrawable(null);
        ((ImageView) convertView.findViewById(R.id.user_level)).setImageDrawable(null);
        if (userInfo != null) {
            TGPImageLoader.displayImage((String) userInfo.getExtraObject("head_pic_url"),
                    head_view,
                    R.drawable.default_user_icon);
            TGPImageLoader.displayImage((String) userInfo.getExtraObject("pendant_icon_url"),
                    (ImageView) convertView.findViewById(R.id.pendant_view));
            TGPImageLoader.displayImage((String) userInfo.getExtraObject("grade_icon_url"),
                    (ImageView) convertView.findViewById(R.id.user_level));
            if (!TextUtils.isEmpty(userInfo.getUserName())) {
                name_view.setText(userInfo.getUserName());
            }
        }

        ImageView danImg = (ImageView) convertView.findViewById(R.id.user_rank_level);
        ImageView badgeImg = (ImageView) convertView.findViewById(R.id.user_collector_badge);
        // Rank and badge icons start hidden and are shown only when a non-empty URL is built from
        // the extended user data.
        danImg.setVisibility(View.GONE);
        badgeImg.setVisibility(View.GONE);

        UserExtendInfo extend = UserExtendInfo.build(entity.extraUserData);
        if (extend != null) {
            String danUrl = UrlUtil.getDanIconUrl(extend.gradeLevel, extend.gradeSubLevel);
            if (!TextUtils.isEmpty(danUrl)) {
                danImg.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(danUrl, danImg);
            }

            String badgeImgUrl = "";
            // A title id of 0 or less builds no badge URL, so the badge stays hidden.
            if (extend.collectorTitleId > 0) {
                badgeImgUrl = CollectorCommon.smallBadgeUrlWithEditTimes(extend.collectorTitleId, extend.collectorEditTimes);
            }

            if (!TextUtils.isEmpty(badgeImgUrl)) {
                badgeImg.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(badgeImgUrl, badgeImg);
            }
        }
    }

    @Override
    public CommentDataInterface.CommentExtraData getCommentExtraData() {
        return CfUtil.getCommentExtraData();
    }

}
