/*
 * Handles the bottom-left button on another user's page. For a friend it opens the chat. Otherwise
 * it shows a dialog holding a verification view, whose input the fragment keeps in verifyInput,
 * and the positive button checks the text and sends a friend profile request.
 */
package com.tencent.qt.sns.activity.user;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tencent.latte.im.LatteContactManager;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.model.proxyimpl.FriendManager;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSContactProfile;

/**
 * On another user's page: with a friend it opens the chat, otherwise it asks for a short
 * verification message and sends the friend request.
 */
class BottomLeftClickListener implements View.OnClickListener {
    private final UserInfoCommonFragment fragment;

    BottomLeftClickListener(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final FragmentActivity activity = fragment.getActivity();
        final SNSContact contact = fragment.contact;
        final String userId = fragment.userId;
        // If any of the three is missing, such as a detached fragment or a contact not loaded yet,
        // the click does nothing.
        if (activity == null || contact == null || userId == null) {
            return;
        }
        // Friendship is checked with the contact's own user id, while the chat opens with the
        // page's user id.
        if (FriendManager.getInstance().isFriend(contact.userId)) {
            ChatActivity.startFromUser(activity, userId, contact.userName, true);
            return;
        }
        View verificationView = UserInfoCommonFragment.createVerificationView(fragment, activity, contact);
        UIUtil.showCustomDialog(activity, "发送邀请", "说点什么吧", verificationView, new UIUtil.OnDialogListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, String text) {
                // Any button other than the positive one does nothing here.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                // A missing input field counts as an empty message, which passes the length check.
                String message = fragment.verifyInput == null ? "" : fragment.verifyInput.getText().toString();
                // Length counts Java chars: an 11-char message is refused with a toast and the
                // dialog stays open for editing, while 10 is sent.
                if (message.length() > 10) {
                    UIUtil.showToast(activity, "验证信息不能超过十个字或者字符，\n请重新输入！", false);
                    return;
                }
                dialog.dismiss();
                LatteContactManager.getInstance().requestProfile(
                        new SNSContactProfile(ContactMapType.appSnsFriend.ordinal()),
                        ContactMapType.appSnsFriend.ordinal(), userId, message);
            }
        });
    }
}
