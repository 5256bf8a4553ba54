/*
 * A clickable span that sends a friend request for one id and reacts to the contact manager's
 * reply. A click or addFriend, or addFriendFromZone for a zone request, shows a progress dialog,
 * creates the contact profile and registers the listener the first time, marks a reply as pending
 * and asks the manager to send. The listener drops replies it does not own, then shows a toast,
 * updates the local friend list, or fetches the contact and opens a verification dialog whose
 * submit button sends the request again with a message. release unregisters the listener and drops
 * the profile, so the next request registers again.
 */
package com.tencent.qt.sns.friendsrecommend;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.latte.im.LMResultCallBack;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.contact.LMContactListener;
import com.tencent.latte.im.contact.LMContactProfile;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.SNSFriendList;
import com.tencent.qt.sns.profile.SnsMemberFrofile;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.model.proxyimpl.CFMContactProfile;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSContactProfile;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

public class RequestAddFriendAction extends ClickableSpan {

    private String snsId;
    private Context context;
    private Dialog progressDialog;
    private LMContactProfile contactProfile;
    private EditText verifyEditText;
    /**
     * True while the verification dialog is open, so a second success reply cannot stack another
     * dialog; the dialog listener clears it.
     */
    private boolean verifyDialogShowing = false;
    private SNSContact contact = null;
    private OnSuccessCallback successCallback = null;
    private SnsMemberFrofile.AddFriendType addFriendType = null;
    /**
     * Set before each request and cleared by the first reply that passes the filter, so repeated
     * notifications for one request are handled once.
     */
    private boolean awaitingReply = false;

    private LMContactListener contactListener = new LMContactListener() {
        @Override
        public void onNotify(int status, String contactId, Object... args) {
            TLog.log("RequestAddFriendAction", "onAddContact");
            // Replies for other contacts, or arriving while this span has no request out, belong
            // to other spans. A zone add is sent under the viewer's own id, so its reply carries
            // another id and only the pending flag applies.
            if (!awaitingReply || (contactProfile instanceof SNSContactProfile && !TextUtils.isEmpty(contactId)
                    && !contactId.equals(snsId) && (contact == null || !contactId.equals(contact.userId)))) {
                return;
            }
            // Cleared before any other work, so a further notification that arrives before a new
            // request is dropped by the check above.
            awaitingReply = false;
            boolean success = false;
            boolean verified = false;
            try {
                // Only a two-element array is read; with any other shape both flags stay false,
                // and a failing cast keeps whatever was assigned before it.
                if (args != null && args.length == 2) {
                    success = (Boolean) args[0];
                    verified = (Boolean) args[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismissProgressDialog();
            // A nonzero status means the request failed, so the network toast is shown and the
            // args are ignored.
            if (status != 0) {
                UIUtil.showToast(context, "似乎网络有问题", false);
            } else if (success) {
                // A successful reply without the verified flag leads to the verification dialog,
                // unless one is already open.
                if (!verified && !verifyDialogShowing) {
                    // An empty id falls back to the id this span was built with, so the lookup
                    // below always has a key.
                    if (TextUtils.isEmpty(contactId)) {
                        contactId = snsId;
                    }
                    // Loads the contact so the dialog can show its name and avatar and the resend
                    // can use its userId; on a null result or an error no dialog appears.
                    LatteContactManager.getInstance().getContact(SNSContact.class, new SNSContactProfile(ContactMapType.appSnsFriend.ordinal()), LatteIM.LoadDataType.GET_FROM_HYBRID, SNSContact.transID(contactId), contactId, new LMResultCallBack<SNSContact>() {
                        @Override
                        public void onResult(SNSContact snsContact, boolean fromServer) {
                            TLog.log("RequestAddFriendAction", "onAddContact onSuccess");
                            if (snsContact != null) {
                                contact = snsContact;
                                showVerificationDialog();
                            }
                        }

                        @Override
                        public void onError(int error, String errMsg) {
                            TLog.log("RequestAddFriendAction", "onAddContact onError");
                        }
                    });
                }
            } else if (TextUtils.isEmpty(contactId)) {
                UIUtil.showToast(context, "添加失败！", false);
            } else {
                if (verified) {
                    UIUtil.showToast(context, "您的验证消息已发送!", false);
                } else {
                    UIUtil.showToast(context, "添加好友成功", false);
                    if (successCallback != null) {
                        successCallback.onSuccess();
                    }
                    // The new friend is added to the locally held friend list, so screens reading
                    // that list see it without a server fetch.
                    SNSFriendList list = DataCenter.getInstance().getData(SNSFriendList.class, "", null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                    list.addUser(contactId);
                }
            }
        }
    };

    public RequestAddFriendAction(Context context, String snsId, OnSuccessCallback onSuccessCallback, SnsMemberFrofile.AddFriendType addFriendType) {
        initParams(context, snsId, onSuccessCallback, addFriendType);
    }

    private void initParams(Context context, String snsId, OnSuccessCallback callback, SnsMemberFrofile.AddFriendType type) {
        this.snsId = snsId;
        this.context = context;
        this.successCallback = callback;
        if (type == null) {
            this.addFriendType = SnsMemberFrofile.AddFriendType.NORMAL;
        }
    }

    public void addFriend() {
        showProgressDialog();
        // The profile is built only once per lifetime, so whichever of addFriend or
        // addFriendFromZone runs first decides the profile type until release clears it.
        if (contactProfile == null) {
            contactProfile = new SNSContactProfile(ContactMapType.appSnsFriend.ordinal());
            LatteContactManager.getInstance().addListener(contactListener);
        }
        awaitingReply = true;
        LatteContactManager.getInstance().requestProfile(contactProfile, ContactMapType.appSnsFriend.ordinal(), snsId);
    }

    public void addFriendFromZone(UserMobileZoneContext zoneContext) {
        showProgressDialog();
        if (contactProfile == null) {
            contactProfile = new CFMContactProfile(zoneContext);
            LatteContactManager.getInstance().addListener(contactListener);
        }
        awaitingReply = true;
        LatteContactManager.getInstance().requestProfile(contactProfile, ContactMapType.appSnsFriend.ordinal(), snsId);
    }


    /**
     * The dialog is created once with a timeout of 20.0 and shown again on later requests instead
     * of being rebuilt.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            this.progressDialog = QTProgressDialog.showWithTimeout(this.context, "稍等...", 20.0f);
        } else if (progressDialog != null) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns null when the contact has no name, which makes showVerificationDialog show nothing;
     * it also stores the edit text that the dialog listener reads.
     */
    private View createVerificationView() {
        if (contact.userName != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.content_verification, null);
            RoundedImageView iv = (RoundedImageView) view.findViewById(R.id.imageView1);
            TGPImageLoader.displayImage(contact.getHeadUrl(0), iv);
            TextView tv = (TextView) view.findViewById(R.id.textView1);
            tv.setText(contact.userName);
            verifyEditText = (EditText) view.findViewById(R.id.editText1);
            return view;
        }
        return null;
    }

    /**
     * On the positive button, a message longer than 10 characters is rejected and the dialog stays
     * open with the flag still set; for example, 11 characters gives a toast, 10 are sent.
     */
    UIUtil.OnDialogListener verifyDialogListener = new UIUtil.OnDialogListener() {
        @Override
        public void onClick(DialogInterface dialog, int which, String extraMsg) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                String str = verifyEditText.getText().toString();
                if (str.length() > 10) {
                    UIUtil.showToast(context, "验证信息不能超过十个字或者字符，\n请重新输入！", false);
                    return;
                }
                dialog.dismiss();
                // After release the profile is null, so a late submit sends nothing.
                if (contactProfile != null) {
                    awaitingReply = true;
                    LatteContactManager.getInstance().requestProfile(contactProfile, ContactMapType.appSnsFriend.ordinal(), contact.userId, str);
                }
            }
            verifyDialogShowing = false;
        }
    };

    private void showVerificationDialog() {
        View view = createVerificationView();
        if (view != null) {
            UIUtil.showCustomDialog(context, "发送邀请", "说点什么吧", view, verifyDialogListener);
            verifyDialogShowing = true;
        }
    }

    /**
     * Nulling the profile forces the next addFriend to build a new one and register the listener
     * again.
     */
    public void release() {
        if (contactListener != null) {
            LatteContactManager.getInstance().removeListener(contactListener);
        }
        contactProfile = null;
        dismissProgressDialog();
    }

    public interface OnSuccessCallback {
        void onSuccess();
    }

    /**
     * Tapping the span always uses the plain SNS path, not the zone path.
     */
    @Override
    public void onClick(View view) {
        addFriend();
    }
}
