/*
 * List adapter for news entries that also handles row clicks. getItemViewType sorts each entry
 * into one of four row kinds, and getView delegates binding to the matching item class. Clicks are
 * offset by the list's header count. In select mode a click toggles an entry in selectedEntries,
 * up to 30 entries. Otherwise the click marks the entry read, saves it and opens it. Statistics
 * are reported according to newsType.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.activity.info.data.NewsManager;
import com.tencent.qt.sns.activity.info.data.NewsUtils;
import com.tencent.qt.sns.taskRecord.TaskDoneManager;
import com.tencent.qt.sns.ui.common.util.UIUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class NewsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	Context context;
	
	private List<NewsEntry> entries;
	private boolean selectMode = false;
	/**
	 * Keyed by entry.key. clearSelection resets isSelected on every stored entry before emptying
	 * the map.
	 */
	public HashMap<String, NewsEntry> selectedEntries = new HashMap<String, NewsEntry>();
	private int viewMode = 0;
	
	public static interface From {

	}

	public static interface Type {

	}

	/**
	 * Must cover the four values, 0 to 3, that getItemViewType returns.
	 */
	public static int viewTypeCount = 4;

	private String newsType;
	private ActivityNewsItem activityNewsItem;
	private ActivityNewsItem.OnEventItemClickCallback eventItemClickCallback;

	public NewsAdapter(Context context, String newsType) {
		this.context = context;
		this.newsType = newsType;
		this.entries = new ArrayList<NewsEntry>();
	}
	
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
		notifyDataSetChanged();
	}

	public boolean isSelectMode() {
		return selectMode;
	}
	
	public void setViewMode(int viewMode){
		// Only forwarded to MsgNewsItem.bindView, and no refresh is triggered here.
		this.viewMode = viewMode;
	}

	public void removeEntry(NewsEntry entry) {
		entries.remove(entry);
		notifyDataSetChanged();
	}
	
	public void clearEntries() {
		entries.clear();
		notifyDataSetChanged();
	}

	public void clearSelection() {
		try{
			Iterator<Map.Entry<String, NewsEntry>> it = selectedEntries.entrySet().iterator();
			//迭代输出元素的value放弃选择
			while(it.hasNext()){
				// Resetting each flag lets the rows repaint unchecked on the notifyDataSetChanged
				// that follows.
				it.next().getValue().isSelected = false;
			}
			selectedEntries.clear();
			notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setItemClickCallback(ActivityNewsItem.OnEventItemClickCallback eventItemClickCallback) {
		this.eventItemClickCallback = eventItemClickCallback;
	}

	/**
	 * articleType is checked before the entry type. Style 3 maps to the multi-image row and style 2
	 * to the big-image row. Entry type 2 maps to the activity row, and everything else to type 0.
	 */
	public int getItemViewType(int position) {
		NewsEntry entry = entries.get(position);
		
		// 3: 多图, 2: 大图
		if(entry.articleType == 3){
			return 3;
		}else if(entry.articleType == 2){
			return 2;
		}else{
			switch(entry.type){
				case 1:
				case 3:
				case 5:
				case 6:
					return 0;
				case 2:
					return 1;
				default:
					return 0;
			}
		}
		
	}
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	public void setEntries(Collection<NewsEntry> data) {
		// A null or empty collection leaves the list empty, and a refresh still happens through
		// the else branch.
		entries.clear();

		if (data != null && data.size() != 0) {
			appendEntries(data);
		} else {
			notifyDataSetChanged();
		}
	}

	public void appendEntries(Collection<NewsEntry> data) {
		if (data != null && data.size() != 0) {
			entries.addAll(data);
			notifyDataSetChanged();
		}
	}
	
	public int getCount() {
		return entries != null ? entries.size() : 0;
	}

	public NewsEntry getEntry(int position) {
		return entries != null && position >= 0 && position < entries.size() ? entries
				.get(position) : null;
	}

	public Object getItem(int position) {
		return getEntry(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		NewsEntry entry = null;
		int type = -1;

		// type stays -1 when the position is out of range or the lookup throws. No case matches
		// then, so convertView is returned as passed, which may be null.
		if (entries != null && position >= 0 && position < entries.size()) {
			try{
				entry = entries.get(position);
				type = getItemViewType(position);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		
		switch(type){
		case 0:
			convertView = new MsgNewsItem().bindView(context, convertView, entry, selectMode, viewMode);
			break;
		case 1:
			
			// One ActivityNewsItem is shared by all type-1 rows. It captures the callback only
			// when created, so setItemClickCallback must be called before the first activity row
			// is bound.
			if (activityNewsItem == null) {
				activityNewsItem = new ActivityNewsItem();
				activityNewsItem.setOnEventItemClickCallback(eventItemClickCallback);
			}
			
			convertView = activityNewsItem.getView(context, convertView, entry);
			break;
		case 3:
			convertView = new ImagesNewsItem(entry).bindView(context, convertView, entry, selectMode);
			break;
		case 2:
			convertView = new BigImageNewsItem(entry).getView(context, convertView, entry, selectMode);
			break;
		}
		
		

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position counts list headers such as the ads header. With one header, position 3
		// maps to entry 2. A click on the header gives -1, getEntry returns null, and nothing
		// happens.
		int pos = position - ((ListView)parent).getHeaderViewsCount();
		
		NewsEntry entry = getEntry(pos);
		if (entry != null) {
			/************************************************
			 * 统计上报START!
			 */
			NewsUtils.reportNewsClick(entry, newsType,true);
			/************************************************
			 * 统计上报END!
			 */

			// 任务完成上报
			if("资讯".equals(newsType)){
			    // Sent on every click while newsType is "资讯", select-mode clicks included.
			    TaskDoneManager.sendTaskDone(13);
			}
			if (selectMode) {
				// Selection stops at 30 entries, but deselecting is always allowed. The map is
				// keyed by entry.key, so entries sharing a key share one slot.
				if (!entry.isSelected && selectedEntries.size() >= 30) {
					UIUtil.showToast(context, "最多可选30个", false);
					return;
				}
				if (entry.isSelected) {
					entry.isSelected = false;
					selectedEntries.remove(entry.key);
				} else {
					entry.isSelected = true;
					selectedEntries.put(entry.key, entry);
				}
				notifyDataSetChanged();
			} else {
				if ("活动".equals(newsType)) {
					//statistic
					reportActivityDetail(entry);
				}
				
				
				// The saved read state is written only on the first open of an entry.
				if (!entry.isRead) {
					entry.isRead = true;
					notifyDataSetChanged();
					// save status
					NewsManager.getInstance().saveNews(entry);
				}
				
				NewsUtils.openNews(context, entry, "redirect_from_news", 0);

				/************************************************
				 * 上报搜索结果
				 * START！
				 */
				reportSearchClick(pos);
				/************************************************
				 * 上报搜索结果
				 * END！
				 */
			}
		}
	}
	/********************************************** search statistic********************************************/
	
	private void reportSearchClick(int index){
		try {
			if ("搜索".equals(newsType)) {
				// Reporting is limited to the "搜索" newsType, and any exception is only printed so
				// the click still completes.
				Properties props = new Properties();
				props.setProperty("index", "" + index);
				MtaHelper.traceEvent("资讯搜索_搜索结果点击", props);// 搜索结果点击
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void reportActivityDetail(NewsEntry entry){
		Properties props = new Properties();
		String sub = "";
		// Any joinType other than 0, 1 or 2 reports an empty "join" value.
		if (entry.joinType == 0) {
			sub = "电脑参与";
		} else if (entry.joinType == 1) {
			sub = "手机参与";
		} else if (entry.joinType == 2) {
			sub = "游戏登录";
		}

		props.put("join", sub);
		MtaHelper.traceEvent("活动中心_活动详情访问", props);
	}
}
