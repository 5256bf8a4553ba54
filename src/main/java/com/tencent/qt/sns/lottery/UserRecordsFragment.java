/*
 * Shows a list of lottery records that advances on its own. loadRecords fetches all records and
 * posts the result to the main looper, where the list is filled or an empty or error hint is
 * shown. scrollRecords then moves the selection past the visible rows every 5 seconds through
 * handler messages, and reloads from the top once the end is reached. Touching the list pauses
 * that timer until the finger lifts, and onDestroyView drops pending messages and clears the
 * records.
 */
package com.tencent.qt.sns.lottery;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;
import com.tencent.common.log.TLog;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserRecordsFragment extends CFFragment{

	@InjectView(viewId = R.id.lv_records)
	private QTListView listView;
	private View headerView;

	/**
	 * A null item leaves the row views unchanged. rarity 0 draws the weapon text white and any
	 * other rarity orange-red, followed by the prop and its deadline in parentheses.
	 */
	static class RecordAdapter extends ListAdapter<DataViewHolder, LotteryRecord>{

		@Override
		public void bindView(DataViewHolder helper, LotteryRecord item, int pos) {
			if(item != null){
				helper.nameView.setText(item.nickname);
				helper.typeView.setText(typeName(item.type));
				if(item.rarity == 0)
					helper.weaponView.setTextColor(Color.parseColor("#ffffff"));
				else
					helper.weaponView.setTextColor(Color.parseColor("#d6562f"));
				helper.weaponView.setText(item.prop + "(" + item.deadline + ")");
			}
		}
		
		/**
		 * Unknown type codes fall back to the same label as code 1.
		 */
		String typeName(int type){
			switch (type) {
			case 1:
				return "单抽";
			case 2:
				return "十连抽";
			case 3:
				return "限时抽奖";
			case 10:
				return "兑换";
			case 11:
				return "限时兑换";
			case 12:
				return "限量兑换";
			default:
				return "单抽";
			}
		}
	}
	
	@ContentView(layoutId = R.layout.listitem_user_lottery_record)
	public static class DataViewHolder extends BaseViewHolder{
		@InjectView(viewId = R.id.tv_name)
		TextView nameView;
		@InjectView(viewId = R.id.tv_weapon)
		TextView weaponView;
		@InjectView(viewId = R.id.tv_type)
		TextView typeView;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user_ltry_records;
	}

	@Override
	protected void onContentViewCreated(View contentView) {
		InjectUtil.injectViews(this, contentView);
		// Pull actions start disabled; a successful non-empty load enables pull-load, though
		// listListener's callbacks do nothing.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(listListener);
		// The listener only pauses and resumes auto-advance and returns false, so normal scrolling
		// still happens.
		listView.setOnTouchListener(touchListener);
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.user_record_header, null);
		// Added before setAdapter runs in setupContent, and takes list position 0.
		listView.addHeaderView(headerView);
	}

	@Override
	protected void setupContent() {
		super.setupContent();
		TLog.log(TAG, "initview:" + String.valueOf(refreshRequested));
		// The list stays invisible until a load returns at least one record.
		animationAdapter = new SwingRightInAnimationAdapter(adapter);
		animationAdapter.setAbsListView(listView);
		listView.setAdapter(animationAdapter);
		listView.setVisibility(View.INVISIBLE);
		loadRecords();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing every queued message stops the advance chain from touching the destroyed view;
		// the flags are reset for the next view.
		if(handler != null)
			handler.removeCallbacksAndMessages(null);
		records.clear();
		adapter.notifyDataSetChanged();
		refreshRequested = false;
		loadRequested = false;
		TLog.log(TAG, "destroy view");
	}

	/**
	 * refreshRequested is only written and logged here; the reload itself does the work.
	 */
	public void refresh(){
		refreshRequested = true;
        handler.removeMessages(MSG_NEW_DATA_IN);
 		loadRecords();
 		TLog.log(TAG, "call refresh:" + String.valueOf(loadRequested));
	}
	

	private void loadRecords() {
		// Clearing both message types first keeps at most one advance chain alive; the loader is
		// created once and reused.
		handler.removeMessages(MSG_NEW_DATA_IN);
		handler.removeMessages(MSG_LOAD_MORE);
		if(dataLoader == null)
			dataLoader = new LotteryXchgDataLoader();
		
		dataLoader.loadAllRecords(true, new LotteryXchgDataLoader.RecordListListener() {
			
			@Override
			public void onRecordsLoaded(final boolean success, final List<LotteryRecord> loaded, boolean hasMore) {
				postToMainLooper(new Runnable() {
					
					@Override
					public void run() {
						if(success){
							listView.stopRefresh();
							// Null or empty results show a no-data hint, and failures show a
							// network hint. Neither path schedules a tick, so auto-advance stays
							// stopped until refresh or a new view.
							if(loaded == null || loaded.size() == 0){
								showEmptyView();
								setEmptyHint("暂无数据");
								listView.setVisibility(View.INVISIBLE);
							}else{
								hideEmptyView();
								listView.setVisibility(View.VISIBLE);
								listView.setPullLoadEnable(true);
								records.clear();
								records.addAll(loaded);
								adapter.setData(records);
								// Drops any tick queued while loading, so scrollRecords starts a
								// fresh 5-second cycle.
								handler.removeMessages(MSG_NEW_DATA_IN);
								scrollRecords();
							}
						}else{
							showEmptyView();
							setEmptyHint("您的网络不给力，请检查连接");
							listView.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		});
		
		loadRequested = true;
	}
	
	/**
	 * Example: on the first pass pos is 0, so setSelection(1) shows the first record under the
	 * header at list position 0. Later, with 20 records and last visible position 6, 20 > 7 jumps
	 * to 7. Once size <= pos + 1, firstPass is set again and the list reloads.
	 */
	private void scrollRecords(){
		if(listView != null){
			int pos = 0;
			int lastVisible = listView.getLastVisiblePosition();
			// first pass starts from the top, later passes continue after the last visible row
			if(firstPass)
				firstPass = false;
			else
				pos = lastVisible;
			TLog.log(TAG, "last pos:" + pos);
			if(records.size() > pos + 1){
				// Resetting and rebinding the same list makes the rows entering view animate
				// again.
				animationAdapter.reset();
				adapter.setData(records);
                listView.setSelection(pos + 1);
                handler.sendEmptyMessageDelayed(MSG_NEW_DATA_IN, 5000);
			}else{
				handler.removeMessages(MSG_NEW_DATA_IN);
				firstPass = true;
				loadRecords();
			}
		}
	}
	
	public UserRecordsFragment(){
		adapter = new RecordAdapter();
		// Created in the constructor, so it binds to the looper of the constructing thread;
		// MSG_LOAD_MORE is accepted but ignored.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == MSG_NEW_DATA_IN){
					TLog.log(TAG, "do MSG_NEW_DATA_IN");
					// Each tick advances once, and scrollRecords queues the next one or reloads,
					// so the chain keeps itself going.
					scrollRecords();
				}else if(msg.what == MSG_LOAD_MORE){
				}
			}
		};
	}
	
	private static final String TAG = "UserRecordsFragment";

	RecordAdapter adapter = null;
	SwingRightInAnimationAdapter animationAdapter = null;
	private Handler handler = null;
	LotteryXchgDataLoader dataLoader = null;
	/**
	 * Refilled wholesale on each successful load and cleared in onDestroyView.
	 */
	private List<LotteryRecord> records = new ArrayList<LotteryRecord>();
	private boolean refreshRequested = false;
	private boolean loadRequested = false;
    /**
     * True when the next scrollRecords should start from the top.
     */
    private boolean firstPass = true;
	
	
	View.OnTouchListener touchListener = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Down cancels the pending tick; up or cancel schedules a fresh one 5 seconds later.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				TLog.log(TAG, "STOP MSG_NEW_DATA_IN");
				handler.removeMessages(MSG_NEW_DATA_IN);
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				TLog.log(TAG, "START MSG_NEW_DATA_IN");
	            handler.sendEmptyMessageDelayed(MSG_NEW_DATA_IN, 5000);
			}
			return false;
		}};
	
	QTListView.IXListViewListener listListener
	=new QTListView.IXListViewListener() {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
		}
	};
	
	private static final int MSG_NEW_DATA_IN = 0x01;
	private static final int MSG_LOAD_MORE = 0x02;
}
