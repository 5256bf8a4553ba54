/*
 * A tappable header that shows the selected game area and lets the user switch it from a popup.
 * Areas come from setAreas or, asynchronously, from loadAreas. getSelectedGameArea then resolves
 * the selection lazily from the id saved under areaKey, falling back to the first area. Every real
 * change goes through setSelecteGameArea, which saves it and calls notifyAreaChanged to tell the
 * listener and publish a GameAreaChangedEvent.
 */
package com.tencent.qt.sns.activity.user.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.datacenter.ex.loader.GameAreaLoadManager;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

import java.util.List;

public class GameAreaLayout extends LinearLayout {
    /**
     * Filled by InjectUtil after the layout is inflated in init, and null before that.
     */
    @InjectView(viewId = R.id.tv_game_area_title)
    public TextView titleText;
    @InjectView(viewId = R.id.icon_rank)
    private ImageView rankIcon;
    @InjectView(viewId = R.id.popup_arrow_icon)
    private View arrowIcon;

    public interface OnSelectedListener {
        public void onAreaChanged(GameAreaEx currentArea, GameAreaEx previousArea);
    }

    private GameAreaEx selectedArea;
    private List<GameAreaEx> areas;
    private OnSelectedListener selectedListener;
    private String areaKey;
    /**
     * 0 means unset for both colors, so applyStyle and showAreaPopup skip them; a fully
     * transparent color cannot be applied this way.
     */
    private int textColor = 0x0;
    private int backgroundColor = 0x0;
    private int arrowDownRes = R.drawable.ic_common_arrow_down;
    private int arrowUpRes = R.drawable.ic_common_arrow_up;
    /**
     * Null means the popup keeps its own divider color; getDividerColor reports 0 in that case.
     */
    private Integer dividerColor = null;

    public GameAreaLayout(Context context) {
        super(context);
        init(context, null);
    }


    public GameAreaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GameAreaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public int getDividerColor() {
        return dividerColor != null ? dividerColor : 0;
    }

    private void init(Context context, AttributeSet attr) {
        // Inflation must come before injection so the annotated ids exist in this view tree.
        // onInit is an empty hook that runs after both.
        inflate(context, R.layout.layout_game_area, this);
        injectViews();
        onInit();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // The popup needs an Activity, so a tap does nothing when the view was created
                // with another kind of context.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    showAreaPopup(activity);
                }
            }
        });
    }

    private void applyStyle() {
        if (textColor != 0x0 && titleText != null) {
            titleText.setTextColor(textColor);
        }
        if (backgroundColor != 0x0) {
            setBackgroundColor(backgroundColor);
        }
        // Resets the arrow to its down state, even when a style setter runs while the popup is
        // open.
        if (arrowDownRes != 0 && arrowIcon != null) {
            arrowIcon.setBackgroundResource(arrowDownRes);
        }
    }

    public void setArrowIconResource(int arrowDownRes, int arrowUpRes) {
        this.arrowDownRes = arrowDownRes;
        this.arrowUpRes = arrowUpRes;
        applyStyle();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        applyStyle();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        super.setBackgroundColor(backgroundColor);
    }

    private void injectViews() {
        InjectUtil.injectViews(this, this);
    }

    void onInit() {
    }

    /**
     * Both fields are assigned before the null check. Clearing selectedArea forces
     * getSelectedGameArea to re-resolve from the saved id, and to save and announce the result
     * when the list is non-empty. The next setSelecteGameArea call then sees the same instance and
     * only refreshes the title.
     */
    public void setAreas(String areaKey, List<GameAreaEx> lis) {
        this.areaKey = areaKey;
        this.areas = lis;
        if (this.areas == null) {
            throw new NullPointerException();
        }
        selectedArea = null;
        selectedArea = getSelectedGameArea();

        setSelecteGameArea(selectedArea);
    }

    public void loadAreas(String areaKey, final CommonCallback<List<GameAreaEx>> callback) {
        this.areaKey = areaKey;
        // Clearing the list first means a failed load reports failure unless setAreas supplied
        // areas in the meantime. onLoading and onTimeout are ignored.
        areas = null;
        new GameAreaLoadManager(areaKey).loadAreas(new GameAreaLoadManager.LoaderCallback() {
            @Override
            public void onLoading(boolean isLoading) {

            }

            @Override
            public void onResult(boolean success, List<GameAreaEx> lis) {
                if (success && lis != null) {
                    // Reads the field rather than the argument, so the key from the latest
                    // loadAreas or setAreas call is used.
                    setAreas(GameAreaLayout.this.areaKey, lis);
                    if (callback != null) {
                        TLog.info("GameAreaLayout-" + toString(), String.format("success, lisSize = %d", lis.size()));
                        callback.onResult(success, lis);
                    }
                } else if ((callback != null) && (areas == null || areas.size() == 0)){
                    TLog.info("GameAreaLayout", "load fail");
                    callback.onResult(false, null);
                }
            }

            @Override
            public void onTimeout() {

            }
        });
    }

    /**
     * Replays the current selection to the new listener with a null previous area, so a listener
     * registered late still learns the starting area.
     */
    public void setOnSelectedListener(OnSelectedListener listener) {
        this.selectedListener = listener;
        GameAreaEx area = getSelectedGameArea();
        if (area != null) {
            notifyAreaChanged(area, null);
        }
    }

    /**
     * The listener is called before the event is published to NotificationCenter subscribers.
     */
    private void notifyAreaChanged(GameAreaEx current, GameAreaEx previous) {
        if (selectedListener != null) {
            selectedListener.onAreaChanged(current, previous);
        }

        GameAreaChangedEvent event = new GameAreaChangedEvent();
        event.currentArea = current;
        event.previousArea = previous;
        NotificationCenter.getInstance().publish(event);
    }

    public void setSelecteGameArea(GameAreaEx area) {
        // A null area only reapplies the style and leaves the selection unchanged.
        applyStyle();
        if (area != null) {
            titleText.setText(area.describe());
            TGPImageLoader.displayImage(area.getIconUrl(), rankIcon, R.drawable.image_default_icon);
        }

        // 发生状态变化
        if (area != null &&
                selectedArea != area
                && (selectedArea == null || selectedArea.areaId != area.areaId)) {
            // A change needs both a different instance and a different areaId. Reselecting an area
            // with the same id from a reloaded list updates the title but keeps the old object,
            // saves nothing and notifies no one.
            CFUserUtil.saveSelectedArea(areaKey, area);
            GameAreaEx pre = selectedArea;
            this.selectedArea = area;
            notifyAreaChanged(selectedArea, pre);
        }
    }

    public GameAreaEx getSelectedGameArea() {
        // Example: a saved id of 7 picks the area whose areaId is 7. If none matches, or nothing
        // was saved (default -1), the first area is chosen, saved and announced with a null
        // previous area.
        if (selectedArea == null && areas != null && areas.size() > 0) {
            int selectedAreaId = CFUserUtil.getSavedAreaId(areaKey, -1);
            GameAreaEx selectArea = null;
            for (GameAreaEx area : areas) {
                if (area.areaId == selectedAreaId) {
                    selectArea = area;
                    break;
                }
            }

            if (selectArea == null) {
                selectArea = areas.get(0);
            }

            setSelecteGameArea(selectArea);
        }
        return selectedArea;
    }

    public void showAreaPopup(Activity activity) {
        if (activity == null || areas == null || areas.size() < 1) {
            return;
        }
        // This local shadows the field; the popup uses its areaId to mark the current entry.
        GameAreaEx selectedArea = getSelectedGameArea();
        if (selectedArea == null) {
            return;
        }

        GameAreaPopupWindow2 popup = new GameAreaPopupWindow2(activity);
        if (dividerColor != null) {
            popup.setDividerColor(dividerColor);
        }
        if (textColor != 0) {
            popup.setTextColor(textColor);
        }
        if (backgroundColor != 0) {
            popup.setBackgroundColor(backgroundColor);
        }
        // Picks made in the popup go through setSelecteGameArea, so they are saved and announced
        // like any other change.
        popup.setOnSelectedListener(new GameAreaPopupWindow2.OnSelectedListener() {
            @Override
            public void onAreaSelected(GameAreaEx area) {
                setSelecteGameArea(area);
            }
        });
        // The arrow points up while the popup is showing and switches back down on dismiss.
        arrowIcon.setBackgroundResource(arrowUpRes);
        popup.setAreaData(areaKey, areas);
        PopupWindow popupWindow = popup.showPopup(this, selectedArea.areaId);
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    arrowIcon.setBackgroundResource(arrowDownRes);
                }
            });
        }
    }
}
