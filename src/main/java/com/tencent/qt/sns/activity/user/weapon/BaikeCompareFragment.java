/*
 * Lets the user pick two weapons, one per side, fetches wiki stats for each and shows a row-by-row
 * star comparison with an overall verdict. Tapping a side opens BaikeSelectActivity;
 * onActivityResult stores the returned item on the side that pickingLeft names and clears that
 * side's stats. The compare button calls fetchWikiItems, which requests stats for each side that
 * has a pick but no stats; each successful response redraws through refreshView. refreshView
 * derives the panels, stars, bars and texts from the four selection fields alone, and
 * setupContent, the fetch callbacks, onActivityResult, clearSelection and setLeftWikiItem call it
 * after changing them.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tencent.common.httpprotocol.GsonHttpProtocol;
import com.tencent.common.httpprotocol.SimpleHttpReqParam;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.component.base.CFFragment;
import com.tencent.dslist.CallbackOnUIThread;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.mobile.v3.PCBattleCommon;
import com.tencent.qt.sns.mobile.v3.item.PCWeaponWikiItem;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

public class BaikeCompareFragment extends CFFragment {
    /**
     * Remembers which side openSelectPage was opened for, so onActivityResult, which fires later,
     * knows which side the returned item belongs to.
     */
    private boolean pickingLeft = true;
    /**
     * A store item is the weapon picked from the list; the matching wiki item is its fetched
     * stats. Each side's wiki item is reset to null whenever onActivityResult or clearSelection
     * replaces its store item, so stale stats are never shown for a new pick.
     */
    private StoreItem leftStoreItem = null;
    private StoreItem rightStoreItem = null;
    private PCWeaponWikiItem leftWikiItem = null;
    private PCWeaponWikiItem rightWikiItem = null;

    /**
     * Stat rows 1 to 4 and 6 to 9 each pair a star icon and a progress bar per side; row 7
     * (magazine) has star icons only and is scored separately in refreshView.
     */
    @InjectView(viewId = R.id.progressBarLeft4)
    private ProgressBar progressLeft4;
    @InjectView(viewId = R.id.icon_start_right_4)
    private ImageView starRightIcon4;
    @InjectView(viewId = R.id.progressBarRight4)
    private ProgressBar progressRight4;
    @InjectView(viewId = R.id.icon_start_left_6)
    private ImageView starLeftIcon6;
    @InjectView(viewId = R.id.progressBarLeft6)
    private ProgressBar progressLeft6;
    @InjectView(viewId = R.id.icon_start_right_6)
    private ImageView starRightIcon6;
    @InjectView(viewId = R.id.progressBarRight6)
    private ProgressBar progressRight6;
    @InjectView(viewId = R.id.icon_start_left_8)
    private ImageView starLeftIcon8;
    @InjectView(viewId = R.id.progressBarLeft8)
    private ProgressBar progressLeft8;
    @InjectView(viewId = R.id.icon_start_right_8)
    private ImageView starRightIcon8;
    @InjectView(viewId = R.id.progressBarRight8)
    private ProgressBar progressRight8;
    @InjectView(viewId = R.id.icon_start_left_9)
    private ImageView starLeftIcon9;
    @InjectView(viewId = R.id.progressBarLeft9)
    private ProgressBar progressLeft9;
    @InjectView(viewId = R.id.icon_start_right_9)
    private ImageView starRightIcon9;
    @InjectView(viewId = R.id.progressBarRight9)
    private ProgressBar progressRight9;
    @InjectView(viewId = R.id.icon_start_left_7)
    private ImageView starLeftIcon7;
    @InjectView(viewId = R.id.icon_start_right_7)
    private ImageView starRightIcon7;
    @InjectView(viewId = R.id.tv_capacity_right)
    private TextView capacityRightText;
    @InjectView(viewId = R.id.tv_capacity_left)
    private TextView capacityLeftText;
    @InjectView(viewId = R.id.btn_start_compare)
    private View compareButton;
    @InjectView(viewId = R.id.layout_bottom)
    private ViewGroup bottomLayout;
    @InjectView(viewId = R.id.layout_center)
    private ViewGroup centerLayout;
    @InjectView(viewId = R.id.tv_change_weapon_tip)
    private TextView changeWeaponTipText;
    @InjectView(viewId = R.id.tv_compare_description)
    private TextView compareDescriptionText;
    @InjectView(viewId = R.id.btn_rightChoose)
    private ViewGroup rightChooseButton;
    @InjectView(viewId = R.id.btn_leftChoose)
    private ViewGroup leftChooseButton;
    @InjectView(viewId = R.id.layout_unselect_left_weapon)
    private ViewGroup unselectLeftWeaponLayout;
    @InjectView(viewId = R.id.layout_unselect_right_weapon)
    private ViewGroup unselectRightWeaponLayout;
    @InjectView(viewId = R.id.layout_selected_left_weapon)
    private ViewGroup selectedLeftWeaponLayout;
    @InjectView(viewId = R.id.layout_selected_right_weapon)
    private ViewGroup selectedRightWeaponLayout;
    @InjectView(viewId = R.id.icon_left_choose)
    private RoundedImageView leftChooseIcon;
    @InjectView(viewId = R.id.icon_right_choose)
    private RoundedImageView rightChooseIcon;
    @InjectView(viewId = R.id.tv_left_choose_name)
    private TextView leftChooseNameText;
    @InjectView(viewId = R.id.tv_right_choose_name)
    private TextView rightChooseNameText;
    @InjectView(viewId = R.id.icon_start_left_1)
    private ImageView starLeftIcon1;
    @InjectView(viewId = R.id.progressBarLeft1)
    private ProgressBar progressLeft1;
    @InjectView(viewId = R.id.icon_start_right_1)
    private ImageView starRightIcon1;
    @InjectView(viewId = R.id.progressBarRight1)
    private ProgressBar progressRight1;
    @InjectView(viewId = R.id.icon_start_left_2)
    private ImageView starLeftIcon2;
    @InjectView(viewId = R.id.progressBarLeft2)
    private ProgressBar progressLeft2;
    @InjectView(viewId = R.id.icon_start_right_2)
    private ImageView starRightIcon2;
    @InjectView(viewId = R.id.progressBarRight2)
    private ProgressBar progressRight2;
    @InjectView(viewId = R.id.icon_start_left_3)
    private ImageView starLeftIcon3;
    @InjectView(viewId = R.id.progressBarLeft3)
    private ProgressBar progressLeft3;
    @InjectView(viewId = R.id.icon_start_right_3)
    private ImageView starRightIcon3;
    @InjectView(viewId = R.id.progressBarRight3)
    private ProgressBar progressRight3;
    @InjectView(viewId = R.id.icon_start_left_4)
    private ImageView starLeftIcon4;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weapon_compare_baike;
    }

    @Override
    protected void onContentViewCreated(View view) {
        // Fills every @InjectView field from the inflated view; until this runs those fields are
        // null, which is why refreshView checks two of them before touching any view.
        InjectUtil.injectViews(this, view);
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        leftChooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSelectPage(true);
            }
        });

        rightChooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSelectPage(false);
            }
        });

        compareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchWikiItems();
            }
        });

        // Draws the initial state, which with nothing selected shows both unselected placeholders
        // and hides the compare and bottom panels.
        refreshView();
    }

    @Override
    public void onDestroy() {
        // Drops the selections with the fragment; any fetch still running will find its selection
        // gone and store nothing.
        leftStoreItem = null;
        rightStoreItem = null;
        leftWikiItem = null;
        rightWikiItem = null;
        super.onDestroy();
    }

    private void fetchWikiItems() {
        // Records an analytics event for each press of the compare button.
        MtaHelper.traceEvent("百科-开始对比按钮点击次数");
        // Captures the picks at request time so each callback can tell whether its side was
        // changed or cleared before the response came back.
        final StoreItem requestedLeft = leftStoreItem;
        final StoreItem requestedRight = rightStoreItem;
        // Fetches only for a side that has a pick but no stats yet, so pressing compare again
        // after a successful load sends no request for that side.
        if (leftWikiItem == null && leftStoreItem != null)
            new GsonHttpProtocol<SimpleHttpReqParam, PCWeaponWikiItem>(new TypeToken<PCWeaponWikiItem>() {
            }.getType(), "collector")
                    .request(new SimpleHttpReqParam(buildWeaponCode(leftStoreItem.code)), new CallbackOnUIThread<PCWeaponWikiItem>() {

                        @Override
                        public void handleSuccess(@NonNull PCWeaponWikiItem t) {
                            // Stored only while that side still holds the weapon asked for;
                            // the redraw is skipped once the activity is gone.
                            if (leftStoreItem != requestedLeft) return;
                            leftWikiItem = t;
                            if (!isActivityGone()) postToMainLooper(new Runnable() {
                                public void run() {
                                    refreshView();
                                }
                            });
                        }

                        @Override
                        public void handleFailure(int code, String msg) {
                            if (!isActivityGone()) {
                                // Each side fails on its own, so one failing while the other
                                // succeeds shows the toast but still stores the good side's stats.
                                dismissProgressDialog();
                                UIUtil.showToast(getContext(), "获取数据失败！", false);
                            }
                        }
                    });
        if (rightWikiItem == null && rightStoreItem != null) {
            new GsonHttpProtocol<SimpleHttpReqParam, PCWeaponWikiItem>(new TypeToken<PCWeaponWikiItem>() {}.getType(), "collector")
                    .request(new SimpleHttpReqParam(buildWeaponCode(rightStoreItem.code)), new CallbackOnUIThread<PCWeaponWikiItem>() {

                        @Override
                        public void handleSuccess(@NonNull PCWeaponWikiItem t) {
                            if (rightStoreItem != requestedRight) return;
                            rightWikiItem = t;
                            if (!isActivityGone()) {
                                postToMainLooper(new Runnable() {
                                    public void run() {
                                        refreshView();
                                    }
                                });
                            }
                        }

                        @Override
                        public void handleFailure(int code, String msg) {
                            if (!isActivityGone()) {
                                dismissProgressDialog();
                                UIUtil.showToast(getContext(), "获取数据失败！", false);
                            }
                        }
                    });
        }
        // Redraws at once with the current state; the compare panel only appears once both
        // responses have been stored and their own redraws run.
        this.refreshView();
    }

    private String buildWeaponCode(String code) {
        // A null or empty code yields an empty request parameter instead of a wiki URL.
        return !TextUtils.isEmpty(code) ? PCBattleCommon.buildWikiUrl(code) : "";
    }

    // Returns 1 if the left value is higher, -1 if the right one is, 0 on a tie.
    private int updateStarPair(int leftScore, int rightScore, ImageView leftStar, ImageView rightStar, ProgressBar leftBar, ProgressBar rightBar) {
        // Both stars are reset first so a star filled by an earlier comparison does not carry
        // over. On a tie both conditions below hold, both stars fill and the +1 and -1 cancel;
        // e.g. 80 vs 60 fills only the left star and returns 1.
        rightStar.setBackgroundResource(R.drawable.icon_start_empty);
        leftStar.setBackgroundResource(R.drawable.icon_start_empty);
        int lScore = 0;
        if (leftScore >= rightScore) {
            ++lScore;
            leftStar.setBackgroundResource(R.drawable.icon_start_fill);
        }
        if (rightScore >= leftScore) {
            --lScore;
            rightStar.setBackgroundResource(R.drawable.icon_start_fill);
        }

        // The bars get the raw stat values, so they are drawn against whatever maximum the layout
        // gives them.
        if (leftBar != null)
            leftBar.setProgress(leftScore);
        if (rightBar != null)
            rightBar.setProgress(rightScore);
        return lScore;
    }

    /**
     * Resets both sides to the empty state; since the wiki items are also cleared, the next
     * compare fetches stats afresh.
     */
    public void clearSelection() {
        leftWikiItem = null;
        rightWikiItem = null;
        rightStoreItem = null;
        leftStoreItem = null;
        refreshView();
    }

    /**
     * Either value null counts as a tie and returns 0. A value that fails to parse is taken as 0,
     * so "30" vs "abc" gives 30 and favours the left side; "30" vs "40" gives -10.
     */
    private static int parseDifference(String left, String right) {
        int leftBullet = 0;
        int rightBullet = 0;
        if (left != null && right != null) {
            try {
                leftBullet = Integer.parseInt(left);
            } catch (Exception e) {
            }
            try {
                rightBullet = Integer.parseInt(right);
            } catch (Exception e) {
            }

            int difference = leftBullet - rightBullet;
            return difference;
        }
        return 0;
    }

    private void refreshView() {
        // Returns without drawing while the views are not injected yet, so calls made before
        // onContentViewCreated change state only.
        if (bottomLayout != null && centerLayout != null) {
            int lScore;
            if (leftWikiItem != null && rightWikiItem != null) {
                bottomLayout.setVisibility(View.GONE);
                centerLayout.setVisibility(View.VISIBLE);
                // Sums one result per stat row: each row adds 1 for a left win, -1 for a right win
                // and 0 for a tie, so the sign of the total picks the overall winner. For example,
                // left winning four rows, right two and one tie gives 4 - 2 + 0 = 2. Rows 4 and 6
                // pass their values as they are; the others are parsed from text with
                // parseIntSafe.
                lScore = updateStarPair(NumberUtils.parseIntSafe(leftWikiItem.getPower()), NumberUtils.parseIntSafe(rightWikiItem.getPower()),
                        starLeftIcon1, starRightIcon1, progressLeft1, progressRight1)

                        + updateStarPair(NumberUtils.parseIntSafe(leftWikiItem.getAccuracy()), NumberUtils.parseIntSafe(rightWikiItem.getAccuracy()),
                        starLeftIcon2, starRightIcon2, progressLeft2, progressRight2)

                        + updateStarPair(NumberUtils.parseIntSafe(leftWikiItem.getSpeed()), NumberUtils.parseIntSafe(rightWikiItem.getSpeed()),
                        starLeftIcon3, starRightIcon3, progressLeft3, progressRight3)

                        + updateStarPair(leftWikiItem.getStability(), rightWikiItem.getStability(),
                        starLeftIcon4, starRightIcon4, progressLeft4, progressRight4)

                        + updateStarPair(leftWikiItem.getSpeedOfHoldGun(), rightWikiItem.getSpeedOfHoldGun(),
                        starLeftIcon6, starRightIcon6, progressLeft6, progressRight6)

                        + updateStarPair(NumberUtils.parseIntSafe(leftWikiItem.getDistance()), NumberUtils.parseIntSafe(rightWikiItem.getDistance()),
                        starLeftIcon8, starRightIcon8, progressLeft8, progressRight8)

                        + updateStarPair(NumberUtils.parseIntSafe(leftWikiItem.getField()), NumberUtils.parseIntSafe(rightWikiItem.getField()),
                        starLeftIcon9, starRightIcon9, progressLeft9, progressRight9)

                ;
                // The magazine row uses the same scoring as updateStarPair but compares a
                // difference from parseDifference, so a tie or an unreadable value fills both
                // stars and adds nothing.
                int mag = BaikeCompareFragment.parseDifference(this.leftWikiItem.getMagazine(), this.rightWikiItem.getMagazine());
                starLeftIcon7.setBackgroundResource(R.drawable.icon_start_empty);
                starRightIcon7.setBackgroundResource(R.drawable.icon_start_empty);
                if (mag >= 0) {
                    ++lScore;
                    starLeftIcon7.setBackgroundResource(R.drawable.icon_start_fill);
                }
                if (mag <= 0) {
                    --lScore;
                    starRightIcon7.setBackgroundResource(R.drawable.icon_start_fill);
                }
                capacityLeftText.setText(buildAmmoText(leftWikiItem));
                capacityRightText.setText(buildAmmoText(rightWikiItem));

                if (leftWikiItem != null && rightWikiItem != null) {
                    // A positive total names the left weapon as the winner and a negative one the
                    // right; a zero total, e.g. three row wins each plus two ties, names both as
                    // evenly matched.
                    if (lScore != 0) {
                        String name = lScore > 0 ? leftWikiItem.getName()
                                : rightWikiItem.getName();
                        compareDescriptionText.setText(String.format("%s属性略胜一筹!", new Object[] {name}));
                    } else {
                        compareDescriptionText.setText(String.format("%s与%s平分秋色。", new Object[] {leftWikiItem.getName(), rightWikiItem.getName()}));
                    }
                } else
                    compareDescriptionText.setText("");

            } else {
                // The bottom panel is shown only while each side has a pick but the two sets of
                // stats are not both loaded; with either side empty it stays hidden.
                if ((leftStoreItem == null && leftWikiItem == null) || (rightStoreItem == null && rightWikiItem == null)) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                centerLayout.setVisibility(View.GONE);
            }

            // The change-weapon tip appears as soon as at least one side has a store item.
            if (leftStoreItem == null && rightStoreItem == null)
                changeWeaponTipText.setVisibility(View.GONE);
            else
                changeWeaponTipText.setVisibility(View.VISIBLE);

            // A side shows its fetched stats' image and name when loaded, else the store item's,
            // else the unselected placeholder. The icon is cleared before loading so the previous
            // weapon's picture is not left showing while the new one loads.
            if (leftWikiItem != null) {
                unselectLeftWeaponLayout.setVisibility(View.GONE);
                selectedLeftWeaponLayout.setVisibility(View.VISIBLE);
                leftChooseIcon.setImageDrawable(null);
                TGPImageLoader.displayImage(leftWikiItem.getImageUrl(), leftChooseIcon, R.drawable.image_default_icon);
                leftChooseNameText.setText(leftWikiItem.getName());
            } else if (leftStoreItem != null) {
                unselectLeftWeaponLayout.setVisibility(View.GONE);
                selectedLeftWeaponLayout.setVisibility(View.VISIBLE);
                leftChooseIcon.setImageDrawable(null);
                TGPImageLoader.displayImage(leftStoreItem.getUrl(), leftChooseIcon, R.drawable.image_default_icon);
                leftChooseNameText.setText(leftStoreItem.name);
            } else {
                unselectLeftWeaponLayout.setVisibility(View.VISIBLE);
                selectedLeftWeaponLayout.setVisibility(View.GONE);
            }

            if (rightWikiItem != null) {
                unselectRightWeaponLayout.setVisibility(View.GONE);
                selectedRightWeaponLayout.setVisibility(View.VISIBLE);
                rightChooseIcon.setImageDrawable(null);
                TGPImageLoader.displayImage(rightWikiItem.getImageUrl(), rightChooseIcon, R.drawable.image_default_icon);
                rightChooseNameText.setText(rightWikiItem.getName());
            } else if (rightStoreItem != null) {
                unselectRightWeaponLayout.setVisibility(View.GONE);
                selectedRightWeaponLayout.setVisibility(View.VISIBLE);
                rightChooseIcon.setImageDrawable(null);
                TGPImageLoader.displayImage(rightStoreItem.getUrl(), rightChooseIcon, R.drawable.image_default_icon);
                rightChooseNameText.setText(rightStoreItem.name);
            } else {
                unselectRightWeaponLayout.setVisibility(View.VISIBLE);
                selectedRightWeaponLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds text in the form magazine/bullets with the magazine part coloured.
     */
    public SpannableStringBuilder buildAmmoText(PCWeaponWikiItem item) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(item.getMagazine() + "");
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the "/bullets" text appended next
        // outside the coloured span.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#E9663C")), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append("/" + item.getBullet_num());
        return ssb;
    }

    private void openSelectPage(boolean left) {
        // Must be set before the select page opens, because onActivityResult reads it when the
        // page returns.
        this.pickingLeft = left;
        // The cast assumes this fragment is hosted by BaikeActivity; any other host throws
        // ClassCastException here.
        BaikeActivity activity = (BaikeActivity) getActivity();
        // Passes the category of the left pick, else the right pick, else null, to the select page
        // along with the activity's store items.
        StoreItem it = this.leftStoreItem != null ? this.leftStoreItem
                : this.rightStoreItem;

        // Request code 1 must match the check in onActivityResult, or the returned pick is
        // ignored.
        BaikeSelectActivity.start(this, activity.getStoreItems(), it != null ? it.category : null, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen item is read from a static field on
        // BaikeSelectActivity, not from the Intent.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 1)) {
            StoreItem storeItem = BaikeSelectActivity.selectedItem;
            // A null pick leaves both sides as they were; the redraw below still runs. Replacing a
            // side clears only its own stats, so the other side's loaded stats are kept and reused
            // on the next compare.
            if (storeItem != null) {
                if (this.pickingLeft) {
                    this.leftStoreItem = storeItem;
                    this.leftWikiItem = null;
                } else {
                    this.rightStoreItem = storeItem;
                    this.rightWikiItem = null;
                }
            }
            refreshView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setLeftWikiItem(PCWeaponWikiItem leftWikiItem) {
        // Sets the left stats directly without touching leftStoreItem; because fetchWikiItems only
        // requests for a side whose stats are null, this side is not fetched again until its pick
        // changes.
        this.leftWikiItem = leftWikiItem;
        refreshView();
    }
}
