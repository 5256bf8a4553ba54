/*
 * Lets the signed-in user edit their own profile (nickname, gender, area, birthday-derived age,
 * signature and head image) and save it. initData loads the cached contact into originContact,
 * copies it into the editable userContact and fills the views; a network fetch later replaces
 * both. The done button runs saveProfile, which checks the input and, if userContact no longer
 * equals originContact, sends a profile request answered in onSetProfileResult. A newly picked
 * head bitmap is uploaded separately and answered in onCompleted. Whichever callback runs last
 * dismisses the saving dialog and closes the screen.
 */
package com.tencent.qt.sns.activity.editinfo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.LMResultCallBack;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.activity.main.NavigationLeftUpdateEvent;
import com.tencent.qt.sns.activity.qr.CMyQrActivity;
import com.tencent.qt.sns.base.BaseImagePickActivity;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.pic.CAbsImageUploader;
import com.tencent.qt.sns.profile.AccountProfile;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.AreaHelper;
import com.tencent.qt.sns.utils.GenderUtil;
import com.tencent.qt.sns.utils.ImageUploadHelper;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qtcf.common2.Utils2;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSContactProfile;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class EditMyInfoActivity extends BaseImagePickActivity implements CAbsImageUploader.Callback,  AccountProfile.OnAccountProfileListener {

    private ScrollView scrollView;
    private ImageView headView;

    /**
     * Only one head preview exists at a time; showHeadPreview dismisses any earlier one before
     * creating a new one for the current head URL.
     */
    private ImageBrowseView browseView;

    private void showHeadPreview(View anchor) {
        if (this.browseView != null) this.browseView.dismiss();
        this.browseView = new ImageBrowseView(anchor, this.userContact.getHeadUrl(0));
        this.browseView.show();
    }

    private EditText nicknameEdit;
    private TextView genderText;
    private TextView areaText;
    private TextView ageText;
    private EditText signEdit;
    /**
     * Created only by saveProfile when something is being saved; dismissed by whichever of
     * onCompleted or onSetProfileResult finishes the save.
     */
    private QTProgressDialog savingDialog = null;

    private ImageView cameraIcon;
    private RelativeLayout headerLayout;
    private View qrCodeIcon;

    /**
     * Non-null once a bitmap has been picked; saveProfile treats it as a pending head upload.
     */
    private Bitmap headBitmap;

    private DatePickerDialog birthdayDialog;

    /**
     * Last known server copy of the profile. It is updated only after a successful fetch or save,
     * and userContact is compared to it with equals to tell whether profile fields still need
     * saving.
     */
    private SNSContact originContact;
    private AccountProfile accountProfile = new AccountProfile();
    /**
     * Working copy that the views edit. It is sent in the profile request and copied back into
     * originContact on success.
     */
    private SNSContact userContact = new SNSContact();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_my_info;
    }


    @Override
    protected void initLayout() {
        super.initLayout();

        this.scrollView = (ScrollView) findViewById(R.id.sv_root);
        this.headView = (ImageView) findViewById(R.id.iv_head);
        this.nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        this.genderText = (TextView) findViewById(R.id.tv_gender);
        this.areaText = (TextView) findViewById(R.id.tv_area);
        this.ageText = (TextView) findViewById(R.id.tv_age);
        this.signEdit = (EditText) findViewById(R.id.et_sign);
        this.qrCodeIcon=findViewById(R.id.qrcode_icon);
        this.cameraIcon = (ImageView) findViewById(R.id.iv_camera);
        this.headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a duration event; onPause ends it with the same key so each visible period is
        // timed.
        MtaHelper.traceEventStart("个人资料页停留时间", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        MtaHelper.traceEventEnd("个人资料页停留时间", null);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        this.headView.setOnClickListener(clickListener);
        this.genderText.setOnClickListener(clickListener);
        this.areaText.setOnClickListener(clickListener);
        this.headerLayout.setOnClickListener(clickListener);
        this.cameraIcon.setOnClickListener(clickListener);
        this.signEdit.addTextChangedListener(textWatcher);
        this.signEdit.setOnFocusChangeListener(focusListener);
        this.ageText.setOnClickListener(clickListener);
        // Hides the keyboard on any touch of the scroll area; returning false leaves the touch to
        // the ScrollView so scrolling still works.
        this.scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboards();
                return false;
            }
        });
        // Every nickname edit passes through the filter from Utils2 before it reaches the field.
        this.nicknameEdit.setFilters(new InputFilter[]{Utils2.createSpaceRemovingFilter()});
        // While the signature field has focus its hint is parked in the view tag and blanked, and
        // on losing focus the saved tag text is restored as the hint.
        this.signEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (signEdit.getHint() != null) {
                        String hint = signEdit.getHint().toString();
                        signEdit.setTag(hint);
                        signEdit.setHint("");
                    }
                } else {
                    if (signEdit.getTag() != null)  {
                        String hint = signEdit.getTag().toString();
                        signEdit.setHint(hint);
                    }
                }
            }
        });

        this.qrCodeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openQrPage();
            }
        });
    }

    private void openQrPage() {
        Intent intent = new Intent(this, CMyQrActivity.class);
        // Hands the working contact to the QR page, so unsaved edits show there as well.
        intent.putExtra("user", userContact);
        startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();

        // Synchronous read of the locally cached contact for the session user; it can be null on
        // first use.
        originContact = LatteContactManager.getInstance().getContactById(SNSContact.class,SNSContact.transID(AuthorizeSession.getInstance().getSessionId()));
        // The network fetch is asynchronous. When it returns a contact it replaces originContact,
        // rebuilds userContact and refills the views, which overwrites any edits made before it
        // arrives. Errors are ignored and the cached data stays.
        LatteContactManager.getInstance().getContact(SNSContact.class,new SNSContactProfile(ContactMapType.appSnsFriend.ordinal()), LatteIM.LoadDataType.GET_FROM_NET,SNSContact.transID(AuthorizeSession.getInstance().getSessionId()),AuthorizeSession.getInstance().getSessionKey(), new LMResultCallBack<SNSContact>() {
            @Override
            public void onError(int errCode, String errMsg) {
            }
            @Override
            public void onResult(SNSContact snsContact, boolean b) {
                if(snsContact!=null){
                    NotificationCenter.getInstance().publish(new NavigationLeftUpdateEvent());
                    originContact=snsContact;
                    userContact.parse(originContact);
                    fillViews();
                }
            }
        });
        if (originContact == null) {
            TLog.d(getClass().getName(), "get null origin user data.");
        } else {
            // Copies the cached contact into the working copy. Views are filled only when a
            // nickname is present, but the head image is loaded either way.
            this.userContact.parse(originContact);
            if(originContact.userName!=null)
                fillViews();
            String headUrl = userContact.getHeadUrl(0);
            ImageLoader.getInstance().displayImage(headUrl, this.headView);
        }
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();

        setTitle(getString(R.string.title_edit_info));
        addLeftTextButton(getString(R.string.done),new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network only a toast is shown and nothing is validated or saved.
                if(NetworkHelper.sharedHelper().getNetworkStatus().equals(NetworkHelper.NetworkStatus.NetworkNotReachable))
                    UIUtil.showToastResource(EditMyInfoActivity.this, R.string.msg_network_error, false);
                else {
                    saveProfile();
                }
            }
        });
    }

    private void fillViews() {
        this.nicknameEdit.setText(this.userContact.userName);

        this.genderText.setText(GenderUtil.getGenderLabel(userContact.gender));
        // An age of 0 is shown as an empty field, not as "0".
        if(this.userContact.getAge()!=0)
            this.ageText.setText(String.valueOf(this.userContact.getAge()));
        else
            this.ageText.setText("");

        String country = userContact.country != null ? userContact.country.trim() :null;
        String province = userContact.province != null ? userContact.province.trim() :null;
        String city = userContact.city != null ? userContact.city.trim() : null;

        // A non-empty country other than the literal compared here is shown alone. Otherwise
        // province and city are shown only when both are non-empty, and anything else gets the
        // placeholder text.
        if (country != null && country.length() > 0 && !country.equals("中国")) {
            this.areaText.setText(country);
        } else if (province != null && city != null &&
                province.length()  > 0 && city.length()  > 0) {
            // When city and province are the same after trimming, the province is blanked so the
            // name is not repeated; the text then starts with a single space, for example " X".
            if (city.equals(trimOrNull(province))) province = "";
            this.areaText.setText(province + " " + city);
            areaText.setTextColor(getResources().getColor(R.color.dark_gray));
        } else {
            this.areaText.setText("未设置");
        }

        if(this.userContact.userTips!=null)
            this.signEdit.setText(this.userContact.userTips);
        else
            this.signEdit.setText("");
    }

    private static String trimOrNull(String val) {
        return val != null ? val.trim() : null;
    }
    private void showGenderDialog() {
        ChooseGenderDialog dlg = new ChooseGenderDialog(this);
        dlg.setContact(this.userContact);
        dlg.setOnChooseGenderListener(this.genderListener);
        dlg.show();
    }

    void choosePhotoSource() {
        // The chooser opens only if CfUtil.checkAccountAvailable accepts the account. Item 0 opens
        // the camera, item 1 the album, and any other index just dismisses.
        if (CfUtil.checkAccountAvailable(this)) {
            AlertDialog.Builder opsBuilder = new AlertDialog.Builder(this);
            opsBuilder.setTitle(R.string.title_select_photo);
            opsBuilder.setItems(optionLabels,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        takePhotoWithCamera();
                    } else if (which == 1) {
                        pickFromAlbum();
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            AlertDialog dialog = opsBuilder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    private void openAreaSelector() {
        Intent intent = new Intent(this, SelectAreaActivity.class);
        intent.putExtra("area", (byte) 2);
        // Request code 1 is the one onActivityResult checks for area results.
        startActivityForResult(intent, 1);
    }

    private void hideKeyboards() {
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(signEdit.getWindowToken(), 0);
        nicknameEdit.clearFocus();
        signEdit.clearFocus();
    }

    ChooseGenderDialog.OnChooseGenderListener genderListener = new ChooseGenderDialog.OnChooseGenderListener() {

        @Override
        public void onGenderChosen(int gender) {
            genderText.setText(GenderUtil.getGenderLabel(gender));
            userContact.gender = gender;
            // Marks the gender edit so onSetProfileResult reports it; userContact.gender is also
            // read back from the label in confirmInput.
            genderChanged = true;
        }
    };

    /**
     * 返回的时候回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with another request code, or a cancelled selector, are ignored.
        if (1 == requestCode && RESULT_OK == resultCode) {
            AreaHelper.AreaItem country = (AreaHelper.AreaItem) data.getSerializableExtra("country");
            AreaHelper.AreaItem province = (AreaHelper.AreaItem) data.getSerializableExtra("province");
            AreaHelper.AreaItem city = (AreaHelper.AreaItem) data.getSerializableExtra("city");

            // A province and city pair sets the text and both fields. A country whose code is not
            // "86" is checked afterwards and overrides that text while clearing province and city,
            // so a foreign choice never keeps a stale province or city.
            if (province != null && city != null) {
                areaText.setText(province.name + " " + city.name);
                userContact.province = province.name;
                userContact.city = city.name;
                areaChanged = true;
            }
            if (country != null) {
                if (!country.code.equals("86")) {
                    areaText.setText(country.name);
                    userContact.province = null;
                    userContact.city = null;
                }
                // The country name is stored whenever one is returned, whatever its code.
                userContact.country = country.name;
                areaChanged = true;
            }
            areaText.setTextColor(getResources().getColor(R.color.dark_gray));
        }
    }

    private boolean hasBirthday() {
        // "0000-00-00" counts as no birthday, the same as null.
        return this.userContact != null && userContact.birthday != null && !userContact.birthday.equals("0000-00-00");
    }

    @SuppressLint("NewApi")
    private void showBirthdayPicker() {
        if (this.userContact != null && this.userContact.birthday != null  && hasBirthday()) {
            // The stored month is 1-based and DatePickerDialog expects 0-based, so it is shifted
            // down and clamped at 0; for example stored month 3 opens at index 2, and month 0
            // opens at index 0.
            this.birthdayDialog = new DatePickerDialog(this, this.dateListener, this.userContact.getYear(), this.userContact.getMonth() - 1 >= 0 ? this.userContact.getMonth() -1 : 0, this.userContact.getDay());
        } else {
            // With no birthday the picker starts at 1 January 1985 (month index 0).
            this.birthdayDialog = new DatePickerDialog(this, this.dateListener, 1985, 0, 1);
        }

        // setMaxDate exists only from API 11, so older devices rely on the clamping in
        // dateListener instead.
        if (Build.VERSION.SDK_INT >= 11) this.birthdayDialog .getDatePicker().setMaxDate(new Date().getTime());
        this.birthdayDialog.show();
    }

    private void uploadHeadImage() {
        boolean uploading = false;
        if (headBitmap != null) {
            // The activity is passed as the callback, so the outcome arrives in onCompleted. A
            // return value of 0 is taken to mean the request was started.
            uploading = ImageUploadHelper.uploadBitmap(this, headBitmap, this) == 0;
        }

        TLog.e("ImageUploader", "reqeust upload image : " + uploading);
    }

    private CONFIRM_RESULT confirmInput() {
        String newName = nicknameEdit.getText().toString();
        // The nickname is compared and stored trimmed. For example, " ab " against a saved "ab"
        // does not count as changed.
        nicknameChanged = !newName.trim().equals(userContact.userName);
        userContact.userName = newName.trim();
        // Checks run in order: missing user id, empty nickname, then length. A one-character name
        // such as "a" fails the 2 to 16 check.
        if (TextUtils.isEmpty(userContact.userId)) {
            UIUtil.showToast(this, "用户信息失效,请重新登录再试!", false);
            return CONFIRM_RESULT.RESULT_INVALID_USER;
        } else if (userContact.userName.length() == 0) {
            UIUtil.showToast(this, "昵称不能为空，请输入昵称", false);
            return CONFIRM_RESULT.RESULT_EMPTY_INPUT;
        } else if (userContact.userName.length() < 2 || userContact.userName.length() > 16) {
            UIUtil.showToast(this, "昵称格式不正确,昵称长度为2-16个字符", false);
            return CONFIRM_RESULT.RESULT_INVALID_NICK;
        } else {

            // Gender is read back from the label text rather than taken only from the dialog, so
            // the label and the code stay in step.
            userContact.gender = GenderUtil.getGenderCode(genderText.getText().toString());
            userContact.userTips = signEdit.getText().toString();

            // The profile request is sent only when the working copy differs from the saved one;
            // its reply comes to onSetProfileResult.
            if (!userContact.equals(originContact)) {
                accountProfile.requestSetContactProfile(AuthorizeSession.getInstance().getUin(), userContact, this);
                return CONFIRM_RESULT.RESULT_HAS_CHANGED;
            } else {
                return CONFIRM_RESULT.RESULT_HAS_NOT_CHANGED;
            }
        }
    }

    private void saveProfile() {
        boolean updateInfo = false;

        CONFIRM_RESULT result = confirmInput();

        // Validation failures stop here. RESULT_HAS_NOT_CHANGED falls through, so a picked head
        // image is still uploaded.
        if (result == CONFIRM_RESULT.RESULT_HAS_CHANGED) updateInfo = true;
        else if (result == CONFIRM_RESULT.RESULT_EMPTY_INPUT || result == CONFIRM_RESULT.RESULT_INVALID_NICK || result == CONFIRM_RESULT.RESULT_INVALID_USER) return;

        if (headBitmap != null) {
            uploadHeadImage();
            updateInfo = true;
        }

        if (updateInfo) {
            // The dialog appears only when a profile request or an upload is in flight. With
            // nothing to save the screen closes at once.
            savingDialog = QTProgressDialog.showWithTimeout(this, getString(R.string.info_saving), 3.0F);
        } else {
            closeEditor();
        }
    }

    @Override
    protected void onBitmapPicked(Bitmap bitmap) {
        headBitmap = bitmap;
        this.headView.setImageBitmap(bitmap);
    }

    @Override
    public void onCompleted(final int result, Object data) {
        // The upload callback can come from another thread, so all UI work is posted to the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String state = (result == 0) ? "success" : "fail";
                Properties properties = new Properties();
                properties.put("修改结果",state);
                MtaHelper.traceEvent("头像修改点击次数",properties);
                if (result == 0) {
                    if (userContact != null) {
                        String url = userContact.getHeadUrl(0);
                        if (url != null) {
                            // Evicts the head URL from the memory and disk caches so the new image
                            // is fetched rather than the old cached one.
                            ImageLoader.getInstance().getMemoryCache().remove(url);
                            File f = ImageLoader.getInstance().getDiskCache().get(url);
                            if (f != null && f.exists()){
                                if(!f.delete()){

                                }
                            }
                        }
                        // If userContact still differs from originContact, a profile request is
                        // outstanding and onSetProfileResult will dismiss the dialog and close the
                        // screen. Only when nothing is pending does this callback save the
                        // contact, dismiss the dialog and close.
                        boolean profilePending = !userContact.equals(originContact);
                        if (!profilePending) {
                            originContact.parse(userContact);
                            LatteContactManager.getInstance().saveContactEntity(originContact);
                        }
                        NotificationCenter.getInstance().publish(new NavigationLeftUpdateEvent());
                        if (!profilePending) {
                            if (savingDialog != null) savingDialog.dismiss();
                            UIUtil.showToast(EditMyInfoActivity.this, "保存头像成功", false);
                        }
                        setResult(RESULT_OK);
                        if (!profilePending) closeEditor();
                    }
                } else {
                    // On upload failure the dialog is dismissed only when no profile request is
                    // pending; otherwise onSetProfileResult dismisses it.
                    if (userContact.equals(originContact) && savingDialog != null) savingDialog.dismiss();
                    UIUtil.showToast(EditMyInfoActivity.this, "保存头像失败", false);
                }
            }
        });
    }

    private void closeEditor() {

        finish();
    }

    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view,int year,int month,int dayOfMonth) {

            Calendar cal = Calendar.getInstance();

            // Clamps the chosen date to today in three steps (year, then month in the current
            // year, then day in the current month), so a future date becomes today's date or
            // month.
            if (year > cal.get(Calendar.YEAR)) {
                year = cal.get(Calendar.YEAR);
            }
            if (year == cal.get(Calendar.YEAR) && month > cal.get(Calendar.MONTH)) {
                month = cal.get(Calendar.MONTH);
            }
            if (year == cal.get(Calendar.YEAR) && month == cal.get(Calendar.MONTH) && dayOfMonth > cal.get(Calendar.DAY_OF_MONTH)) {
                dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            }

            // The picker month is 0-based, so it is shifted up by one; for example month 0 and day
            // 5 become setAge(year, 1, 5).
            userContact.setAge(year, month + 1, dayOfMonth);
            ageText.setText(String.valueOf(userContact.getAge()));
            ageChanged = true;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UIUtil.hideKeyboard(EditMyInfoActivity.this);

            // The header row and the camera icon both open the photo source chooser, while the
            // head image itself opens the preview.
            switch (v.getId()) {
                case R.id.iv_head:
                    showHeadPreview(headView);
                    break;
                case R.id.rl_header:
                case R.id.iv_camera:
                    choosePhotoSource();
                    break;

                case R.id.tv_gender:
                    showGenderDialog();
                    break;

                case R.id.tv_area:
                    openAreaSelector();
                    break;

                case R.id.tv_age:
                    showBirthdayPicker();
                    break;
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Warns on focus once the signature already has 30 or more characters.
            if (hasFocus && signEdit.getText().toString().length() >= 30) {
                UIUtil.showToast(EditMyInfoActivity.this, "字数已达到上限！", false);
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            try {
                if (s.length() >= 30 && signEdit.isFocused()) {
                    UIUtil.showToast(EditMyInfoActivity.this, "字数已达到上限！", false);
                }
                // A trailing newline is removed by calling setText, which runs this watcher again;
                // that second pass finds no newline, so the signature stays on one line.
                if( s.length() >0 && s.charAt(s.length()-1) == '\n' ){
                    signEdit.setText(s.subSequence(0, s.length()-1));
                    signEdit.setSelection(s.length()-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any text change sets the flag, including text set by fillViews.
            signChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {

        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onProgress(int progress) {
    }
    public static enum CONFIRM_RESULT {
        RESULT_HAS_CHANGED, RESULT_HAS_NOT_CHANGED, RESULT_EMPTY_INPUT, RESULT_INVALID_NICK, RESULT_INVALID_USER
    }

    @Override
    public void onUserListResult(int responseId,String result, List<User> users) {

    }

    /**
     * Response 0 means success, and then the head cache is evicted, the contact is copied and
     * saved, a navigation update is published and the screen closes. -1 shows the returned
     * message, and any other value shows a generic failure.
     */
    @Override
    public void onSetProfileResult(int responseId,String ret) {
        if (savingDialog != null) savingDialog.dismiss();
        Properties properties = new Properties();
        switch (responseId) {
            case 0:
                if (userContact != null) {
                    String url = userContact.getHeadUrl(0);
                    if (url != null) {
                        ImageLoader.getInstance().removeFromCache(url);
                        ImageLoader.getInstance().getMemoryCache().remove(url);
                        File f = ImageLoader.getInstance().getDiskCache().get(url);
                        if (f != null && f.exists()) {
                            if (!f.delete()) {

                            }
                        }
                    }
                    UIUtil.showToast(EditMyInfoActivity.this, "保存个人信息成功", false);
                    originContact.parse(userContact);
                    LatteContactManager.getInstance().saveContactEntity(originContact);
                    NotificationCenter.getInstance().publish(new NavigationLeftUpdateEvent());
                    setResult(RESULT_OK);
                    this.closeEditor();
                }
                properties.setProperty("修改结果", "成功");
                break;

            case -1:
                UIUtil.showToast(this, ret, false);
                properties.setProperty("修改结果", "超时");
                break;

            default:
                UIUtil.showToast(EditMyInfoActivity.this, "保存个人信息失败", false);
                properties.setProperty("修改结果", "失败");
                break;
        }
        // Each edited field sends its own event with the shared result property, and the flags are
        // then cleared so the next save reports only new edits.
        if (nicknameChanged) {
            MtaHelper.traceEvent("昵称", properties);
        }
        if (genderChanged) {
            MtaHelper.traceEvent("性别", properties);
        }
        if (areaChanged) {
            MtaHelper.traceEvent("常住地区", properties);
        }
        if (signChanged) {
            MtaHelper.traceEvent("签名", properties);
        }
        if (ageChanged) {
            MtaHelper.traceEvent("年龄修改次数", properties);
        }
        nicknameChanged = false;
        genderChanged = false;
        areaChanged = false;
        signChanged = false;
        ageChanged = false;
    }

    /**
     * Set by the edit handlers and confirmInput, read and reset by onSetProfileResult; they drive
     * analytics only, not what is saved.
     */
    private boolean nicknameChanged = false;
    private boolean genderChanged = false;
    private boolean areaChanged = false;
    private boolean signChanged = false;
    private boolean ageChanged = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself hide the keyboard before normal handling.
        Utils2.hideKeyboard(EditMyInfoActivity.this);
        return super.onTouchEvent(event);
    }
}
