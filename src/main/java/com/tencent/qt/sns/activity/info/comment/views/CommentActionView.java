/*
 * Pop-up comment menu with reply, copy, report and delete entries, shown beside an anchor view.
 * The class extends PopupWindow, but it builds a second PopupWindow, menuWindow, from the inflated
 * menu, and it shows and dismisses only that one; setOnDismissListener is redirected to it. All
 * four entries share the caller's click listener, which must tell them apart by view id.
 */
package com.tencent.qt.sns.activity.info.comment.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;

public class CommentActionView extends PopupWindow {

	protected final View anchorView;
    private final Context context;

    private View contentView;
    // 点击更多按钮的菜单
    private PopupWindow menuWindow;
    
    public CommentActionView(View anchorView, View.OnClickListener clickListener, boolean isMine) {
    	super(anchorView);
        this.anchorView = anchorView;
        this.context = anchorView.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.comment_item_menu, null);
        
        TextView reply = (TextView) contentView.findViewById(R.id.tv_reply);
        TextView copy = (TextView) contentView.findViewById(R.id.tv_copy);
        TextView report = (TextView) contentView.findViewById(R.id.tv_report);
        TextView delete = (TextView) contentView.findViewById(R.id.tv_delete);
        View divider = contentView.findViewById(R.id.delete_divider);
        
        reply.setOnClickListener(clickListener);
        copy.setOnClickListener(clickListener);
        report.setOnClickListener(clickListener);
        delete.setOnClickListener(clickListener);
        // Delete and its divider are removed from the layout (GONE) unless isMine is true.
        delete.setVisibility(isMine ? View.VISIBLE : View.GONE);
        divider.setVisibility(isMine ? View.VISIBLE : View.GONE);
        initWindow();
    }
    
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
    	menuWindow.setOnDismissListener(listener);
    }
    
    private void initWindow() {
        // The menu window has a fixed size of 250 x 60 dp, and showMenu relies on the same 60 dp
        // height.
        menuWindow = new PopupWindow(contentView, DeviceManager.dpToPx(context, 250.0F), DeviceManager.dpToPx(context, 60.0F));
        ColorDrawable dw = new ColorDrawable(0);
        menuWindow.setBackgroundDrawable(dw);
        menuWindow.update();
        menuWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        menuWindow.setTouchable(true);
        menuWindow.setOutsideTouchable(false);
        menuWindow.setFocusable(true);
    }

    public void dismissMenu() {
        if (menuWindow.isShowing()) {
        	menuWindow.dismiss();
        }
    }
    
    public void showMenu() {
        if (!menuWindow.isShowing()) {
        	// The negative y offset lifts the menu above the anchor. showAsDropDown starts at the
        	// anchor's bottom, and moving up by the anchor height plus the 60 dp menu height puts
        	// the menu's bottom on the anchor's top. Example: an anchor of 120 px with 60 dp = 180
        	// px gives pos -300. An anchor that has not been measured gives a height of 0.
        	int pos = anchorView.getMeasuredHeight() + DeviceManager.dpToPx(context, 60.0F);
        	pos *= -1;
        	menuWindow.showAsDropDown(anchorView, 50, pos);
        }
    }
     
}
