/*
 * Shows a user's game warehouse: two point totals and seven weapon slots typed 1 to 7, each with
 * an image, a label and an add button, plus a share action that draws the panel into a bitmap.
 * loadWarehouse starts a weapon-list loader and a point loader for one game area, and the fields
 * cfPointValue and weaponList hold the values that updateWeaponInfo puts on screen. That update
 * runs only from a 500 ms delayed post made by onHide, which posts only after setReady(true) and
 * while refreshPosted is false. Owner-only controls (share button, add buttons, slot clicks,
 * warehouse click) depend on dataView.isSelfUser().
 */
package com.tencent.qt.sns.activity.user.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DisplayUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.ShareImageActivity;
import com.tencent.qt.sns.activity.user.UserGameFragment;
import com.tencent.qt.sns.activity.user.weapon.WeaponInfo;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.LoaderManager;
import com.tencent.qt.sns.datacenter.ex.loader.CFPointLoader;
import com.tencent.qt.sns.datacenter.ex.loader.StoreWeaponListDataLoader;
import com.tencent.qt.sns.db.card.HistoryBattleRecord;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.db.user.CFVipUser;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.utils.ViewUtil;
import com.tencent.sns.im.model.proxyimpl.SNSContact;

import java.util.List;

public class WarehouseFragment extends UserGameFragment {
    @InjectView(R.id.tv_warehouse_title)
    private TextView titleText;
    @InjectView(R.id.ic_store_item_arrow_right)
    private View arrowRightIcon;
    @InjectView(R.id.tv_cf_point)
    private TextView cfPointText;
    @InjectView(R.id.tv_gp_point)
    private TextView gpPointText;
    @InjectView(R.id.btn_shareBtn)
    private View shareButton;
    @InjectView(R.id.layout_my_weapon_show)
    private ViewGroup weaponShowLayout;
    @InjectView(R.id.layout_warehouse)
    private ViewGroup warehouseLayout;
    @InjectView(R.id.ic_share_stamp)
    private View shareStampIcon;
    @InjectView(R.id.icon_add_tip_arrow1)
    private View addTipArrow1;
    @InjectView(R.id.icon_add_tip_arrow2)
    private View addTipArrow2;
    @InjectView(R.id.icon_add_tip_arrow3)
    private View addTipArrow3;

    @InjectView(R.id.layout_weapon_actor)
    private RelativeLayout weaponActorLayout;
    @InjectView(R.id.layout_weapon_main)
    private RelativeLayout weaponMainLayout;
    @InjectView(R.id.layout_weapon_sub)
    private RelativeLayout weaponSubLayout;
    @InjectView(R.id.layout_weapon_fight)
    private RelativeLayout weaponFightLayout;
    @InjectView(R.id.layout_weapon_throw)
    private View weaponThrowLayout;

    @InjectView(R.id.imageView_weapon_actor)
    ImageView weaponActorImage;
    @InjectView(R.id.imageView_weapon_main)
    ImageView weaponMainImage;
    @InjectView(R.id.imageView_weapon_sub)
    ImageView weaponSubImage;
    @InjectView(R.id.imageView_weapon_fight)
    ImageView weaponFightImage;
    @InjectView(R.id.imageView_weapon_throw1)
    ImageView weaponThrow1Image;
    @InjectView(R.id.imageView_weapon_throw2)
    ImageView weaponThrow2Image;

    @InjectView(R.id.imageView_weapon_throw3)
    private ImageView weaponThrow3Image;

    @InjectView(R.id.tv_weapon_actor)
    private TextView weaponActorText;
    @InjectView(R.id.tv_weapon_main)
    private TextView weaponMainText;
    @InjectView(R.id.tv_weapon_sub)
    private TextView weaponSubText;
    @InjectView(R.id.tv_weapon_fight)
    private TextView weaponFightText;
    @InjectView(R.id.tv_weapon_throw1)
    private TextView weaponThrow1Text;
    @InjectView(R.id.tv_weapon_throw2)
    private TextView weaponThrow2Text;
    @InjectView(R.id.tv_weapon_throw3)
    private TextView weaponThrow3Text;
    @InjectView(R.id.btn_wepaon_actor_add)
    View weaponActorAddButton;
    @InjectView(R.id.btn_wepaon_main_add)
    View weaponMainAddButton;
    @InjectView(R.id.btn_wepaon_sub_add)
    View weaponSubAddButton;
    @InjectView(R.id.btn_wepaon_fight_add)
    View weaponFightAddButton;
    @InjectView(R.id.btn_wepaon_throw1_add)
    View weaponThrow1AddButton;
    @InjectView(R.id.btn_wepaon_throw2_add)
    View weaponThrow2AddButton;
    @InjectView(R.id.btn_wepaon_throw3_add)
    private View weaponThrow3AddButton;

    /**
     * Both loaders are kept across loadWarehouse calls and rebuilt only when the game area card
     * changes.
     */
    private StoreWeaponListDataLoader weaponLoader;
    private CFPointLoader infoLoader;
    /**
     * Area last passed to loadWarehouse; while it is null, onActivityResult and refreshWeaponData
     * start no load.
     */
    GameAreaEx battleCard;
    int cfPointValue = 0;
    /**
     * Gate for onHide: no slot refresh is posted until setReady(true) has been called.
     */
    private boolean ready = false;

    /**
     * Source list for findWeaponByType; null makes every slot show its empty state, and onShow
     * resets it to null.
     */
    List<WeaponInfo> weaponList = null;

    public void adjustLayoutSizes() {
        // Gap scaled from a 12 px gap on a 748 px wide reference screen; a 1080 px screen gives 12
        // * 1080 / 748 = 17.3, truncated to 17.
        int paddingPx = (int) (12f * DisplayUtils.getScreenWidth(getContext()) / 748f);

        // 最左侧的actor weapon 图片
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) weaponActorLayout.getLayoutParams();
        // Actor panel takes half the screen width and keeps a 170:280 aspect; at 1080 px width it
        // is 540 wide and 540 / 170 * 280 = 889 high.
        params.width = (int) (0.5f * DisplayUtils.getScreenWidth(getContext()));
        float ration = params.width / 170.0f;
        params.height = (int) (ration * 280f);
        // Three stacked items plus two gaps fill the actor height: (889 - 2 * 17) / 3 = 285, and 3
        // * 285 + 2 * 17 = 889.
        int subItemHeight = (int) ((params.height - 2 * paddingPx) / 3f);

        params = (RelativeLayout.LayoutParams) weaponMainLayout.getLayoutParams();
        params.height = subItemHeight;
        // The left margin spaces the stacked column from the actor panel; the sub and fight items
        // below get the same gap as a top margin.
        params.leftMargin = paddingPx;

        params = (RelativeLayout.LayoutParams) weaponSubLayout.getLayoutParams();
        params.height = subItemHeight;
        params.topMargin = paddingPx;

        params = (RelativeLayout.LayoutParams) weaponFightLayout.getLayoutParams();
        params.height = subItemHeight;
        params.topMargin = paddingPx;

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) weaponThrowLayout.getLayoutParams();
        params2.topMargin = paddingPx;
    }

    @Override
    protected void onContentViewCreated(View rootView) {
        // Views must be injected before bindData, which dereferences them directly.
        InjectUtil.injectViews(this, rootView);
        bindData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_warehouse_battle;
    }

    protected void bindData() {
        // Without dataView nothing is bound: no title, no listeners and no size adjustment.
        if (dataView != null) {
            // Share stays hidden unless the viewer owns the warehouse and the API level is 11 or
            // above.
            shareButton.setVisibility(View.GONE);
            if (dataView.isSelfUser()) {
                if (Build.VERSION.SDK_INT > 10) {
                    shareButton.setVisibility(View.VISIBLE);
                }
                titleText.setText("我的仓库");
            } else {
                titleText.setText("Ta的仓库");
            }

            bindClickListeners();
            // Queues the first slot refresh, but only if setReady(true) came earlier.
            onHide();
            adjustLayoutSizes();
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
        // setReady(false) also calls onHide, which then posts nothing because ready is false.
        onHide();
    }

    private void bindClickListeners() {
        shareButton.setOnClickListener(new ShareButtonClickListener(this));

        // One listener instance is shared by all seven add buttons.
        AddWeaponClickListener clickListener = new AddWeaponClickListener(this);

        // The warehouse area only becomes clickable for its owner.
        if (dataView.isSelfUser()) {
            warehouseLayout.setOnClickListener(new WarehouseClickListener(this));
        }
        weaponThrow3AddButton.setOnClickListener(clickListener);

        weaponThrow2AddButton.setOnClickListener(clickListener);

        weaponThrow1AddButton.setOnClickListener(clickListener);

        weaponFightAddButton.setOnClickListener(clickListener);

        weaponSubAddButton.setOnClickListener(clickListener);

        weaponMainAddButton.setOnClickListener(clickListener);
        weaponActorAddButton.setOnClickListener(clickListener);
    }

    final void showShareView() {
        FragmentActivity activity = getActivity();
        // Returns quietly when the fragment has no activity or no data view.
        if (this.dataView == null || activity == null) return;

        SNSContact user = dataView.getUser();
        CFVipUser cfUser = dataView.getCFVipUser();
        GameAreaEx card = dataView.getmGameArea();
        // cfUser is not checked and is handed to the top view as is, possibly null.
        if (user == null || card == null) return;
        // The stamp is made visible before capture so it appears in the image; captureShareImage
        // hides it again afterwards.
        shareStampIcon.setVisibility(View.VISIBLE);

        final ShareTopView topView = new ShareTopView(activity);
        // The callback is given this fragment, the top view and the activity, the same pair of
        // arguments captureShareImage takes.
        topView.setData(user, card.areaName, card.getIconUrl(), cfUser, new ShareTopViewReadyCallback(this, topView, activity));
    }

    public void captureShareImage(final ShareTopView topView, final Activity activity) {
        final View mainActor = this.weaponShowLayout;

        int viewWidth = mainActor.getWidth();
        int viewHeight = mainActor.getHeight();
        int bottomHeight = DisplayUtils.dip2px(activity, 80.0f);

        // measure(0, 0) passes UNSPECIFIED for both axes so the header reports its natural height;
        // layout then forces its width to match the panel.
        topView.measure(0,0);
        topView.layout(0, 0, viewWidth, topView.getMeasuredHeight());

        // Interactive controls are hidden before drawing so they do not show in the shared image.
        shareButton.setVisibility(View.INVISIBLE);
        weaponActorAddButton.setVisibility(View.INVISIBLE);
        weaponMainAddButton.setVisibility(View.INVISIBLE);
        weaponSubAddButton.setVisibility(View.INVISIBLE);
        weaponFightAddButton.setVisibility(View.INVISIBLE);
        weaponThrow1AddButton.setVisibility(View.INVISIBLE);
        weaponThrow2AddButton.setVisibility(View.INVISIBLE);
        weaponThrow3AddButton.setVisibility(View.INVISIBLE);

        // Slots whose label is empty or still the placeholder get INVISIBLE labels, which keeps
        // their space in the layout.
        setTextVisibility(weaponActorText);
        setTextVisibility(weaponMainText);
        setTextVisibility(weaponSubText);
        setTextVisibility(weaponFightText);
        setTextVisibility(weaponThrow1Text);
        setTextVisibility(weaponThrow2Text);
        setTextVisibility(weaponThrow3Text);
        // Each tip arrow copies the visibility of the label it sits beside.
        addTipArrow1.setVisibility(weaponMainText.getVisibility());
        addTipArrow2.setVisibility(weaponSubText.getVisibility());
        addTipArrow3.setVisibility(weaponFightText.getVisibility());

        // Height is header + panel + footer; e.g. width 720, header 200, panel 900 and 80 dp = 160
        // px give a 720 x 1260 bitmap. RGB_565 has no alpha and uses 2 bytes per pixel.
        Bitmap viewBmp = Bitmap.createBitmap(viewWidth
                , topView.getMeasuredHeight() + viewHeight + bottomHeight
                , Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(viewBmp);
        topView.draw(canvas);

        mainActor.invalidate();
        // Canvas translations accumulate, so the panel is drawn at y = header height and the
        // footer at header + panel height.
        canvas.translate(0, topView.getMeasuredHeight());
        mainActor.draw(canvas);

        canvas.translate(0, mainActor.getHeight());
        View cardBottom = View.inflate(activity,
                R.layout.include_share_bottom, null);
        // The footer is measured with EXACTLY specs so it fills precisely the panel width and the
        // 80 dp strip reserved in the bitmap.
        cardBottom.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(bottomHeight, View.MeasureSpec.EXACTLY));
        cardBottom.layout(0, 0, viewWidth, bottomHeight);
        cardBottom.draw(canvas);

        // Restores the on-screen state; add buttons are not restored here, only by a later slot
        // rebind that onHide may queue.
        shareButton.setVisibility(View.VISIBLE);
        shareStampIcon.setVisibility(View.INVISIBLE);
        weaponActorText.setVisibility(View.VISIBLE);
        weaponMainText.setVisibility(View.VISIBLE);
        weaponSubText.setVisibility(View.VISIBLE);
        weaponFightText.setVisibility(View.VISIBLE);
        weaponThrow1Text.setVisibility(View.VISIBLE);
        weaponThrow2Text.setVisibility(View.VISIBLE);
        weaponThrow3Text.setVisibility(View.VISIBLE);
        addTipArrow1.setVisibility(View.VISIBLE);
        addTipArrow2.setVisibility(View.VISIBLE);
        addTipArrow3.setVisibility(View.VISIBLE);
        onHide();

        // The bitmap is handed to the share screen together with the fixed code 17 and a title
        // string.
        ShareImageActivity.startShareImage(17, activity, "装备秀分享", viewBmp);

    }

    private void setTextVisibility(TextView tv) {
        String text = tv.getText().toString();
        // The placeholder compared here is the same text bindWeaponSlot writes into empty slots
        // for the owner.
        if (TextUtils.isEmpty(text) || text.equals("点击添加")) {
            tv.setVisibility(View.INVISIBLE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; on RESULT_OK the weapon list is reloaded from remote only,
        // and only once an area is known.
        if (Activity.RESULT_OK == resultCode) {
            if (null != battleCard) {
                new StoreWeaponListDataLoader(dataView.getUUid(), battleCard.areaId).load(DataLoader.LoadType.REMOTE, new WeaponResultCallback(this));
            }
        }
    }

    private void refreshWeaponData() {
        // Only the owner's list is refreshed, from local then remote data; this runs on every
        // resume.
        if (null != battleCard && dataView.isSelfUser()) {
            new StoreWeaponListDataLoader(dataView.getUUid(), battleCard.areaId).load(DataLoader.LoadType.LOCAL_AND_ROMOTE, new WeaponRefreshCallback(this));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public boolean loadWarehouse(String uuid, long puid, GameAreaEx card, LoaderManager dataCenter, final boolean force) {
        // With no uuid or card nothing is loaded and false is returned.
        if (uuid != null && card != null) {
            final int gameId = card.areaId;

            // Cards are compared by reference, so an equal but different GameAreaEx object also
            // recreates both loaders.
            if (null == this.battleCard || null == weaponLoader || this.battleCard != card) {
                this.weaponLoader = new StoreWeaponListDataLoader(uuid, card.areaId);
                this.infoLoader = new CFPointLoader(card.areaId, puid);
            }
            // The card is stored even when the existing loaders are reused.
            this.battleCard = card;

            DataLoader.LoadType type = DataLoader.LoadType.LOCAL_AND_ROMOTE;
            // force skips local data and asks both loaders for remote data only.
            if (force) {
                type = DataLoader.LoadType.REMOTE;
            }
            // gameId is captured now, so the callback keeps the area of this call even if a later
            // call changes battleCard.
            this.weaponLoader.load(type, new WeaponLoadCallback(this, gameId));

            this.infoLoader.load(type, new InfoLoadCallback(this));

            return true;
        }
        return false;
    }

    @Override
    protected void onShow() {
        // Clearing the list makes slots show their empty state until a new list is set and an
        // update runs.
        weaponList = null;
    }

    @Override
    public int getTabTitleRes() {
    	int lHeight = 0; // 返回仓库父布局的测量高度
        if(warehouseLayout != null){
        	ViewGroup hGroup = (ViewGroup) warehouseLayout.getParent();
        	// Measured with UNSPECIFIED specs, so this returns the parent's natural height in
        	// pixels, or 0 before the views exist, rather than a resource id.
        	hGroup.measure(0, 0);
        	lHeight =hGroup.getMeasuredHeight();
        }
        
        return lHeight;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWeaponData();
        // After requesting fresh data, onHide may also queue a redraw from the current fields.
        onHide();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Set when a delayed refresh is posted; while true, onHide posts no further refresh.
     */
    boolean refreshPosted = false;

    @Override
    public void onHide() {
        if (warehouseLayout != null && dataView != null && ! refreshPosted && ready) {
            refreshPosted = true;
            // The Handler is bound to the calling thread's looper, which for these lifecycle
            // callbacks is the main thread, so the runnable can touch views.
            new Handler().postDelayed(new UpdateWeaponRunnable(this), 500);
        }
    }

    final void updateWeaponInfo() {
        if (warehouseLayout != null && dataView != null) {
            {
                HistoryBattleRecord battleRecord = dataView.getHistoryBattleRecord();
                // The GP total comes from the history record's reservedStat, or 0 when there is no
                // record; the CF total is whatever cfPointValue holds, 0 by default.
                int gpValue = battleRecord != null ? battleRecord.reservedStat : 0;
                setPointValues(cfPointValue, gpValue);
            }
            // Every slot type 1 to 7 is rebound on each update, so slots with no matching weapon
            // fall back to their empty state.
            bindWeaponSlot(1, findWeaponByType(1));
            bindWeaponSlot(2, findWeaponByType(2));
            bindWeaponSlot(3, findWeaponByType(3));
            bindWeaponSlot(4, findWeaponByType(4));
            bindWeaponSlot(5, findWeaponByType(5));
            bindWeaponSlot(6, findWeaponByType(6));
            bindWeaponSlot(7, findWeaponByType(7));
            // The right arrow hints at the clickable warehouse, so it is shown only to the owner.
            if (dataView.isSelfUser()) {
                arrowRightIcon.setVisibility(View.VISIBLE);
            } else {
                arrowRightIcon.setVisibility(View.GONE);
            }
        }
    }

    public void setPointValues(Integer cfPoint, Integer gpPoint) {
        // Both totals are formatted through NumberUtils before display.
        cfPointText.setText(com.tencent.common.util.NumberUtils.formatNumber(cfPoint));
        gpPointText.setText(com.tencent.common.util.NumberUtils.formatNumber(gpPoint));
    }

    private WeaponInfo findWeaponByType(int wepaonType) {
        List<WeaponInfo> list = weaponList;
        if (list != null) {
            for (WeaponInfo info : list) {
                // The first weapon of a type wins; later entries with the same type are ignored.
                if (info.type == wepaonType) {
                    return info;
                }
            }
        }
        return null;
    }

    private void bindWeaponSlot(int weaponType, WeaponInfo weapon) {
        TextView textView = null;
        ImageView imageView = null;
        View addButton = null;
        int weaponUnselectedDrawableId = 0;
        // Maps a slot type to its image, label, add button and empty-slot drawable; any value
        // outside 1 to 7 leaves them null.
        switch (weaponType) {
            case 1:// 生化
                imageView = weaponActorImage;
                textView = weaponActorText;
                addButton = weaponActorAddButton;
                weaponUnselectedDrawableId = R.drawable.ic_weapon_unselet_actor;
                break;
            case 2:// 主武
                imageView = weaponMainImage;
                textView = weaponMainText;
                addButton = weaponMainAddButton;
                weaponUnselectedDrawableId = R.drawable.ic_weapon_unselet_main;
                break;
            case 3:// 副武
                imageView = weaponSubImage;
                textView = weaponSubText;
                addButton = weaponSubAddButton;
                weaponUnselectedDrawableId = R.drawable.ic_weapon_unselet_sub;
                break;
            case 4:// 战术
                imageView = weaponFightImage;
                textView = weaponFightText;
                addButton = weaponFightAddButton;
                weaponUnselectedDrawableId = R.drawable.ic_weapon_unselet_fight;
                break;
            case 5:// 投掷1
                imageView = weaponThrow1Image;
                textView = weaponThrow1Text;
                addButton = weaponThrow1AddButton;
                weaponUnselectedDrawableId = R.drawable.ic_weapon_unselet_throw1;
                break;
            case 6:// 投掷2
                imageView = weaponThrow2Image;
                textView = weaponThrow2Text;
                addButton = weaponThrow2AddButton;
                weaponUnselectedDrawableId = R.drawable.ic_weapon_unselet_throw2;
                break;
            case 7:
                imageView = weaponThrow3Image;
                textView = weaponThrow3Text;
                addButton = weaponThrow3AddButton;
                weaponUnselectedDrawableId = R.drawable.ic_weapon_unselet_throw3;
                break;
        }

        // Unknown types fall through with a null image view and change nothing.
        if (imageView != null) {
            final boolean isDefault = weapon == null;
            // Visibility and click state are reset first so a slot's previous weapon or empty
            // state does not carry over.
            addButton.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            imageView.setOnClickListener(null);
            if (isDefault) {
                // Empty slot: show its unselected drawable with white passed to ViewUtil; only the
                // owner also gets the add button and the placeholder label.
                ViewUtil.setImage(imageView, weaponUnselectedDrawableId, Integer.valueOf(R.color.white));
                if (dataView.isSelfUser()) {
                    addButton.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("点击添加");
                }
            } else {
                // The old bitmap is cleared first so a previous weapon does not show while the new
                // image loads asynchronously.
                imageView.setImageBitmap(null);
                // A fixed query suffix is appended to the weapon image address before loading.
                final String url = weapon.getImageUrl() + "?type=snapshot2";
                // The actor slot is recognised by view id and its image goes to
                // ActorImageLoadingListener instead of being displayed straight into the view.
                if (imageView.getId() == weaponActorImage.getId()) {
                    ImageLoader.getInstance().loadImage(url, new ActorImageLoadingListener(this));
                } else {
                    ImageLoader.getInstance().displayImage(url, imageView);
                }
                textView.setVisibility(View.VISIBLE);
                // A null weapon name shows as an empty label, which setTextVisibility later hides
                // in the shared image.
                textView.setText(weapon.name != null ? weapon.name : "");
                if (dataView.isSelfUser()) {
                    // Weapon images are clickable only for the owner; other viewers keep the null
                    // listener set above.
                    imageView.setOnClickListener(new WeaponImageClickListener(this));
                }
            }
        }
    }
}
