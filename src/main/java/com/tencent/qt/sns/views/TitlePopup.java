/*
 * A focusable popup menu that lists action items in a ListView and is placed below and to the left
 * of an anchor view. addAction appends items and marks the menu dirty. showAt rebuilds the adapter
 * only when the menu is dirty, so items added after a showing appear on the next showAt. Tapping a
 * row dismisses the popup first and then calls the registered listener with the item and its
 * position.
 */
package com.tencent.qt.sns.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.utils.ViewUtil;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow {
    private Context context;

    // 实例化一个矩形
    private Rect mRect = new Rect();

    // 坐标的位置（x、y）
    private final int[] mLocation = new int[2];

    // 屏幕的宽度
    private int screenWidth;

    // 是否需要添加或者刷新菜单
    private boolean isDirty;

    private ListView listView;

    // 当前选中的列表位置
    private int selectedPosition = 0;

    // ListView的Item点击事件监听器
    private OnItemOnClickListener onItemClickListener;

    /**
     * Wrapping both dimensions lets the popup size itself to its list content.
     */
    public TitlePopup(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public TitlePopup(Context context, int width, int height) {
        super(context);
        this.context = context;
        // 设置可以获得焦点
        setFocusable(true);
        // 设置弹窗内可点击
        setTouchable(true);
        // 设置弹窗外可点击
        setOutsideTouchable(true);
        // 获得屏幕的宽度
        screenWidth = ConstantUtil.getScreenWidth(this.context);
        // 设置宽度
        setWidth(width);

        // 设置高度
        setHeight(height);

        // 设置背景
        setBackgroundDrawable(new BitmapDrawable());

        // 设置显示的视图
        setContentView(LayoutInflater.from(this.context).inflate(R.layout.ppw_title, null));

        // The content view must be set before this call, since initListView looks up the list
        // inside it.
        initListView();
    }

    private void initListView() {
        listView = (ListView) getContentView().findViewById(R.id.title_list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 点击子类获取监听器回调，使POPUPWINDOW消失
                TitlePopup.this.dismiss();
                // The position indexes the live items list. Items are only ever appended, so
                // positions shown by an older adapter still match the same items.
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(items.get(position),
                            position);
            }
        });
    }

    /**
     * 显示弹窗列表界面
     */
    public void showAt(View v) {

        // 如果菜单成员有变动，则重新构建
        if (isDirty) {
            rebuildAdapter();
        }
        Rect sRect = ViewUtil.getScreenRect(v);
        // x is the anchor's screen left minus 80dp and y is its screen bottom plus 5dp. If 80dp
        // converts to 160px, an anchor at left 300px gives x = 140.
        this.showAtLocation(v, Gravity.LEFT | Gravity.TOP, sRect.left - DeviceManager.dpToPx(CFContext.getContext(),80f), sRect.bottom + DeviceManager.dpToPx(CFContext.getContext(), 5));
    }

    public void setListBackground(@DrawableRes int res){
        listView.setBackgroundResource(res);
    }

    /**
     * 创建菜单列表
     */
    private void rebuildAdapter() {
        // The flag is cleared first, so later addAction calls mark the menu dirty again. The new
        // adapter reads the items field directly rather than a snapshot.
        isDirty = false;

        listView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused only if it is a TextView. Styling is applied only to
                // newly created rows, while the title and icon are set on every call.
                TextView lab = convertView instanceof TextView ? (TextView) convertView : null;
                if (convertView == null) {
                    lab = new TextView(context);
                    lab.setTextColor(context.getResources().getColor(android.R.color.white));
                    lab.setTextSize(14);
                    lab.setPadding(DeviceManager.dpToPx(CFContext.getContext(), 13), DeviceManager.dpToPx(CFContext.getContext(),15), 0, DeviceManager.dpToPx(CFContext.getContext(),15));
                    lab.setSingleLine(true);
                }
                ActionItem item = items.get(position);
                if (item != null && lab != null) {
                    lab.setText(item.title);
                    // The icon sits to the left of the title with 10dp between them; a null icon
                    // leaves the row text-only.
                    lab.setCompoundDrawablePadding(DeviceManager.dpToPx(CFContext.getContext(),10));
                    lab.setCompoundDrawablesWithIntrinsicBounds(item.icon, null,
                            null, null);
                }

                return lab;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public int getCount() {
                return items.size();
            }
        });
    }

    // 列表对象数组
    private ArrayList<ActionItem> items = new ArrayList<ActionItem>();

    /**
     * 追加新菜单项
     *
     * @param action
     */
    public void addAction(ActionItem action) {
        // Null actions are ignored and leave the dirty flag unchanged.
        if (action != null) {
            items.add(action);
            isDirty = true;
        }
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemOnClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * 定义监听接口
     */
    public interface OnItemOnClickListener {
        /**
         * Receives the tapped item and its row index after the popup has already been dismissed.
         */
        void onItemClick(ActionItem item, int position);
    }

}
