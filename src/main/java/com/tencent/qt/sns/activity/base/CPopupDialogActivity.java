/*
 * Shows a popup-style activity listing buttons built from ListItemData entries, plus a close
 * button. initData finds the views, asks subclasses to fill items through onPrepareItems, and
 * binds them to an adapter. Each row's button carries its position as a tag. A click reports that
 * index to the optional listener, whose return value decides whether the activity finishes. Move
 * events on the embedded list are consumed so it does not scroll, and the close button always
 * finishes the activity.
 */
package com.tencent.qt.sns.activity.base;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.tencent.component.base.CFActivity;
import com.tencent.component.views.QTEmbedListView;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;

import java.util.List;

public class CPopupDialogActivity extends CFActivity {
	public static class ListItemData {
		/**
		 * Holds a string resource id, which bindView passes to setText(int).
		 */
		int text;
	}
	public interface OnPopDialogItemClickListener{
		/**
		 * Return true to let the activity finish after the click, or false to keep it open.
		 */
		public boolean onItemClick(int selectID);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_cancle_dialog;
	}

	OnPopDialogItemClickListener itemClickListener = null;
	public void setOnItemClickListener( OnPopDialogItemClickListener itemclickListener ){
		itemClickListener = itemclickListener;
	}
	View.OnClickListener itemClickHandler = new  View.OnClickListener () {
		@Override
		public void onClick(View v) {
			// The tag is the row position set in bindView, so idx indexes into items rather than
			// being an item id.
			int idx = (Integer)v.getTag();
			boolean canclose = true;
			// With no listener set, canclose stays true and every item click finishes the
			// activity.
			if (null != itemClickListener)
				canclose = itemClickListener.onItemClick(idx);
			if(canclose)
				CPopupDialogActivity.this.finish();
		}
	};
	QTEmbedListView listView;		
	Button closeButton;
	CancleListAdapter adapter;
	List<ListItemData> items;
@Override	
protected void initData() {
	super.initData();

	listView = (QTEmbedListView) findViewById(R.id.list_settings);
	closeButton = (Button) findViewById(R.id.btn_clapse);

	adapter = new CancleListAdapter();

	// items is assigned only by subclasses here, so it must be filled in onPrepareItems before
	// being handed to the adapter.
	onPrepareItems();
	adapter.setData(items);
	listView.setAdapter(adapter);
	adapter.notifyDataSetChanged();
}
protected void onPrepareItems() {
	//用于派生者子类填充listview
}
@Override	
protected void initListeners() {
	//disable scroll for enbeded list
	listView.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        // Consuming only ACTION_MOVE stops the embedded list from scrolling, while down and up
        // events still reach the row buttons as taps.
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return false;
      }
    });
	
	closeButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CPopupDialogActivity.this.finish();
		}
	});
}
@Override
protected void initOthers() {
	super.initOthers();
}

	class CancleListAdapter extends ListAdapter<CancleViewHolder, ListItemData> {

	@Override
	public void bindView(CancleViewHolder holder, ListItemData data, int position) {
	
		// Every bind resets the background and rewires the shared click handler, so a recycled row
		// keeps nothing from its earlier item.
		holder.button.setBackgroundColor(getResources().getColor(R.color.transparent));
	

		holder.button.setText( data.text );
		
		holder.button.setTag( position );
		holder.button.setOnClickListener( itemClickHandler);
	}
}
@ContentView(layoutId = R.layout.listitem_popup)
public static class CancleViewHolder extends BaseViewHolder {
	@InjectView(viewId = R.id.btn_item)
	Button button;
}
}
