/*
 * Screen where the user types a QQ number to find an account and open its profile. initData wires
 * the list, adapter and SearchAccountProfile, and places a numeric search box in the title bar.
 * searchUser parses the input and starts a lookup, whose onSearchResult or onSearchTimeout
 * callback fills the list and dismisses the progress dialog opened for the request. Rows load user
 * data from DataCenter, and dataListener redraws the list when that data arrives.
 * inviteClickListener and inviteCallback confirm and send an invitation to a number stored in a
 * clicked view's tag. Touches outside the focused edit box hide the keyboard.
 */
package com.tencent.qt.sns.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.comment.CommentGuestJumperHelp;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.InviteFriendProfile;
import com.tencent.qt.sns.profile.SearchAccountProfile;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.ClearEditText;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索QQ号添加好友
 */
public class SearchFriendActivity extends TitleBarActivity implements SearchAccountProfile.OnSearchProfileListener {

    /**
     * Starts this screen with no extras, so initData falls back to the default mission id.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchFriendActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_view;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Only the list comes from the layout; the search box is built in code by
        // initSearchEditText because it sits in the title bar.
        listView = (QTListView) findViewById(R.id.xList);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    SearchAccountProfile accountProfile;
    QTListView listView;
    ClearEditText searchEditText;
    SearchFriendAdapter adapter;
    private QTProgressDialog progressDialog;
    /**
     * Stays -1 until initData parses the missionid extra.
     */
    private int missionId = -1;
    /**
     * bindView fills rows only while this is 0; onSearchResult sets it to 0 after a successful
     * search.
     */
    private int resultState = 0;

    @Override
    protected void initData() {
        super.initData();
        String value = getIntent().getStringExtra("missionid");
        // Integer.parseInt throws when the extra is missing (null) or not a number, so either case
        // leaves missionId at 10007.
        try {
            missionId = Integer.parseInt(value);
        } catch (Exception ex) {
            missionId = 10007;
        }
        accountProfile = new SearchAccountProfile();
        accountProfile.setListener(SearchFriendActivity.this);
        adapter = new SearchFriendAdapter();
        this.listView.setPullRefreshEnable(false);
        this.listView.setPullLoadEnable(false);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views first, so subtracting the header count gives
                // the adapter index: with one header, tapping position 1 reads item 0.
                String userId = adapter.getItem(position - listView.getHeaderViewsCount());
                if (userId != null) {
                    CommentGuestJumperHelp.jumpToGuestProfile(SearchFriendActivity.this, userId, "搜索QQ添加好友");
                }
            }
        });
        // The left image button runs the same search as the keyboard's search action.
        this.addLeftImageButton(R.drawable.search_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchUser();
            }
        });
        // Built last; the box requests focus so typing can begin at once.
        this.initSearchEditText();
    }

    /**
     * Empty, non-numeric or out-of-range input makes Long.parseLong throw, which lands in the
     * toast below. The catch also covers failures from the search call.
     */
    private void searchUser() {
        try{
            UIUtil.hideSoftInput(this, this.searchEditText.getWindowToken());
            long userId = Long.parseLong(searchEditText.getText().toString());
            int requestId = accountProfile.searchUserId(userId);
            // Old results are cleared and the list hidden before the reply arrives, so stale rows
            // never mix with the new search.
            adapter.setData(new ArrayList<String>());
            updateListVisibility();
            // A request id of -1 is treated as no pending request, so no dialog is shown.
            // Otherwise the dialog, with a 20f timeout, stays until onSearchResult or
            // onSearchTimeout hides it.
            if (requestId != -1) {
                this.progressDialog = QTProgressDialog.showWithTimeout(SearchFriendActivity.this, getString(R.string.serching), 20 * 1f);
            }
        }catch (Exception e){
            UIUtil.showToast(SearchFriendActivity.this, "请输入正确的QQ号码", false);
        }
    }

    /**
     * Holder for one listitem_friend row; each field is bound to the view with the given id.
     */
    @ContentView(layoutId = R.layout.listitem_friend)
    public static class ViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.iv_head_image)
        ImageView headImage;
        @InjectView(viewId = R.id.tv_nick_name)
        TextView nickName;
        @InjectView(viewId = R.id.iv_icon)
        ImageView icon;
    }

    View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag holds the QQ number as a string; a tag that does not parse as
            // a long returns without showing the dialog.
            final String uin = (String) v.getTag();
            long useriId = 0l;
            try {
                useriId = Long.parseLong(uin);
            } catch (Exception ex) {
                return;
            }
            String message = String.format("你确定给你的QQ好友(%d)发送邀请吗？", useriId);
            UIUtil.showNoticeDialog(SearchFriendActivity.this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the confirm button sends the invite; cancel just closes the
                            // dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                InviteFriendProfile profile = new InviteFriendProfile();
                                // A null session key becomes an empty string before it is passed
                                // on with the invite.
                                String inviteGift = AuthorizeSession.getInstance().getSessionKey();
                                if (inviteGift == null){
                                    inviteGift = "";
                                }
                                // Parsed again from the captured string, which already parsed once
                                // above, so this does not throw.
                                long useriId = Long.parseLong(uin);
                                if (profile != null) {
                                    // The cookie key is the data of the login's secondary ticket.
                                    profile.inviteQQFriendUseCFApp(useriId, AuthorizeSession.getInstance().getUin(), 10007, inviteGift, CFContext.getLoginManager().getLicense().getSecondaryTicket().data, inviteCallback);
                                }
                            }
                        }
                    }, "邀请好友", message, "取消", "确定");

        }
    };

    /**
     * Maps the invite outcome to a toast: one for success, three for named failure reasons, and a
     * general message for any other reason, including null.
     */
    final InviteFriendProfile.ResultCallback<Boolean> inviteCallback = new InviteFriendProfile.ResultCallback<Boolean>() {
        @Override
        public void onResult(InviteFriendProfile.Result profileResult, InviteFriendProfile.Reason reason, Boolean result) {
            SearchFriendActivity activity = SearchFriendActivity.this;
            if (profileResult == InviteFriendProfile.Result.SUCCESS) {
                UIUtil.showToast(SearchFriendActivity.this, "已发送邀请！", false);
            } else {
                if (reason == InviteFriendProfile.Reason.INVITED) {
                    UIUtil.showToast(activity, "同一个用户一天只能邀请一次！", false);
                } else if (reason == InviteFriendProfile.Reason.INVITE_OVERLOAD) {
                    UIUtil.showToast(activity, "邀请次数超过上限", false);
                } else if (reason == InviteFriendProfile.Reason.RECEIVE_OVERLOAD) {
                    UIUtil.showToast(activity, "接受次数超过上限", false);
                } else {
                    UIUtil.showToast(activity, "邀请失败！\n每个用户一天只能邀请一次", false);
                }
            }
        }
    };

    class SearchFriendAdapter extends ListAdapter<ViewHolder, String> {

        @Override
        public void bindView(ViewHolder holder, String item, int position) {
            // Rows are filled only while resultState is 0; otherwise the row view is left as it
            // was.
            if (resultState != 0) {
                return;
            }

            // The hybrid lookup may not have the user yet; dataListener is registered so that when
            // the cached user arrives the list is redrawn and this method runs again.
            User user = DataCenter.getInstance().getUser(item, dataListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
            // Without a user or a name the row is left unchanged until that refresh.
            if (user == null || user.name == null) {
                return;
            }
            holder.nickName.setText(user.name);
            // The default icon is set first, so a recycled row never keeps the previous user's
            // head while the new one loads or when there is no head URL.
            holder.headImage.setImageResource(R.drawable.image_default_icon);
            if (!TextUtils.isEmpty(user.getHeadUrl(0))) {
                com.tencent.imageloader.core.ImageLoader.getInstance().displayImage(user.getHeadUrl(0), holder.headImage);
            }
            TGPImageLoader.displayImage(user.getGradeIconUrl(), holder.icon);
        }
    }

    /**
     * Any cache state change redraws the whole list; errors are ignored, so a row whose user never
     * loads stays blank.
     */
    DataCenter.DataListener dataListener = new DataCenter.DataListener() {
        @Override
        public void onDataStateChanged(BaseCacheData baseCacheData, BaseCacheData.DataState state) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int key) {

        }
    };

    private void initSearchEditText() {
        searchEditText = new ClearEditText(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins of 52dp left and 50dp right and a height of 35dp, each converted to pixels for
        // the device density.
        params.leftMargin = DeviceManager.dpToPx(getApplicationContext(), 52);
        params.rightMargin = DeviceManager.dpToPx(getApplicationContext(), 50);
        params.height = DeviceManager.dpToPx(getApplicationContext(), 35);
        searchEditText.setLayoutParams(params);
        int defaultPadding = DeviceManager.dpToPx(getApplicationContext(), 10);

        searchEditText.setHintTextColor(getResources().getColor(R.color.text_normal_gray));
        searchEditText.setHint("搜索QQ号加好友");
        searchEditText.setBackgroundResource(R.drawable.et_search_input);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEditText.setHintDispearedWhenEntering(true);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setTextColor(getResources().getColor(R.color.text_normal_black));
        searchEditText.setGravity(Gravity.CENTER_VERTICAL);
        searchEditText.setClearDrawable(getResources().getDrawable(R.drawable.delete_icon));
        searchEditText.setTextSize(15f);
        // setInputType is called twice; this later TYPE_CLASS_NUMBER call replaces the text type,
        // so the box opens a numeric keyboard.
        searchEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.titleView.setBarCustomView(searchEditText);
        searchEditText.setPadding(defaultPadding, 0, defaultPadding, 0);
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the search action is consumed; returning false for other actions leaves
                // them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchUser();
                    result = true;
                }
                return result;
            }
        });
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
    }

    /**
     * 输入框文本监听（空实现）
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onSearchResult(int result, List<String> friends) {
        // A nonzero result, a null list or an empty list all count as no result.
        if (result != 0 || friends == null || friends.size() == 0) {
            // While the screen is active, a failed search shows a toast and still goes on to load
            // the list and hide the dialog; when finishing, it returns at once and leaves both
            // untouched.
            if (!this.isFinishingOrDestroyed()) {
                UIUtil.showToast(SearchFriendActivity.this, "搜寻无结果", false);
            } else {
                return;
            }
        } else {
            // Resets the row-binding flag so bindView fills the new rows.
            resultState = 0;
        }

        // Data is set before the visibility check, because updateListVisibility reads
        // adapter.isEmpty().
        adapter.setData(friends);
        updateListVisibility();
        adapter.notifyDataSetChanged();
        // Clearing the field after hiding means a later result or timeout finds no dialog and
        // skips this step.
        if (this.progressDialog != null) {
            this.progressDialog.hide();
            this.progressDialog = null;
        }
    }

    private void updateListVisibility() {
        // An empty adapter hides the list entirely instead of showing empty rows.
        if (adapter.isEmpty()) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSearchTimeout() {
        // Hides the dialog the same way onSearchResult does, then reports the timeout.
        if (this.progressDialog != null) {
            this.progressDialog.hide();
            this.progressDialog = null;
        }
        UIUtil.showToast(this, "查询超时", false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View currentFocus = getCurrentFocus();
        // Only up and move events are checked; down events and touches with nothing focused pass
        // straight through.
        if (currentFocus != null && (ev.getAction() == MotionEvent.ACTION_UP||ev.getAction() == MotionEvent.ACTION_MOVE)) {
            // Edit boxes whose class name starts with android.webkit are left alone.
            if (currentFocus instanceof EditText && !currentFocus.getClass().getName().startsWith("android.webkit.")) {
                int scrcoords[] = new int[2];
                currentFocus.getLocationOnScreen(scrcoords);
                // Converts the raw screen point into the same frame as getLeft and getTop: for a
                // box at screen x 100 with left 20, a touch at raw x 150 gives x = 70, inside when
                // right is at least 70.
                float x = ev.getRawX() + currentFocus.getLeft() - scrcoords[0];
                float y = ev.getRawY() + currentFocus.getTop() - scrcoords[1];
                if (x < currentFocus.getLeft() || x > currentFocus.getRight()
                        || y < currentFocus.getTop() || y > currentFocus.getBottom()) {
                    // A touch outside the box hides the keyboard and drops focus from the box.
                    hideSoftInput(SearchFriendActivity.this);
                    ((EditText) currentFocus).clearFocus();
                }
            }
        }
        // The event is always passed on, so normal touch handling still runs.
        return super.dispatchTouchEvent(ev);
    }

    public static void hideSoftInput(Activity act) {
        // Each link in the window chain is checked before reading the decor view's token.
        if (act != null && act.getWindow() != null && act.getWindow().getDecorView() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) act
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    act.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

}
