/*
 * Drives a drop-down filter panel for a map's locations and applies the chosen filter to the
 * location list. The camp, mode, weapon and type choices are built from the distinct values found
 * in the current MapDetail's locations and shown in grids with a sort grid. Each tap edits
 * pendingOption, and only the OK button copies it into appliedOption and notifies the listener.
 * filterLocations then keeps the matching locations and sorts them by praise count or by date.
 * setMapDetail must be called before show, because no panel is built without a detail.
 */
package com.tencent.qt.sns.activity.map;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.view.CfPopupWindow;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qtcf.step.CFContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class MapChooseController {

	/**
	 * Source of every option list and of the locations that get filtered; while it is null, show
	 * displays nothing and filterLocations returns an empty list.
	 */
	private MapDetail mapDetail = null;

	/**
	 * appliedOption is the confirmed filter returned by getOption, while pendingOption holds the
	 * edits made in the open panel and is what the grids highlight; closing the panel without OK
	 * leaves appliedOption untouched.
	 */
	private Option appliedOption = new Option();
	private Option pendingOption = new Option();
	private OnOptionListener optionListener = null;

	private boolean hideSort =false;
	private boolean hideType =false;

	private Activity activity;
	private CfPopupWindow popupWindow = null;

	public interface OnOptionListener{
		void onOptionApplied(Option option);
	}
	
	/**
	 * Filter state where sortOption 1 means praise order and any other value means date order in
	 * filterLocations, and an empty set means no restriction on that field.
	 */
	public static class Option implements Serializable{
		public int sortOption = 1;
		public HashSet<String> campOption = new HashSet<String>();
		public HashSet<String> modeOption = new HashSet<String>();
		public HashSet<String> weaponOption = new HashSet<String>();
		public HashSet<String> typeOption = new HashSet<String>();
		
		/**
		 * Builds fresh sets so that later edits to one Option do not reach the other, which keeps
		 * appliedOption apart from pendingOption; a null set in the source throws.
		 */
		public void copyFrom(Option option){
			this.sortOption = option.sortOption;
			this.campOption = new HashSet<String>(option.campOption);
			this.modeOption = new HashSet<String>(option.modeOption);
			this.weaponOption = new HashSet<String>(option.weaponOption);
			this.typeOption = new HashSet<String>(option.typeOption);
		}
		public void reset(){
			sortOption = 1;
			campOption.clear();
			modeOption.clear();
			weaponOption.clear();
			typeOption.clear();
		}
	}

	public MapChooseController(Activity activity) {
		this.activity = activity;
	}
	
	private void dismissPopup(){
		if(popupWindow != null){
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	public void setOptionListener(OnOptionListener listener){
		this.optionListener = listener;
	}

	public Option getOption(){
		return this.appliedOption;
	}
	
	/**
	 * Loads the same filter into both copies, so the next panel opens showing it as its starting
	 * selection.
	 */
	public void setOption(Option option){
		this.appliedOption.copyFrom(option);
		this.pendingOption.copyFrom(option);
	}
	
	public void setMapDetail(MapDetail detail){
		this.mapDetail = detail;
	}

	/**
	 * Closes any open panel first so that only one exists, then builds a new one, and with no map
	 * detail nothing is shown. The grids start from pendingOption, so selections left unconfirmed
	 * in an earlier panel reappear.
	 */
	public void show(View parentView) {
		dismissPopup();
		final CfPopupWindow popup = createPopupWindow();
		if(popup != null)
			popup.showAsDropDown(parentView);

	}
	
	public boolean isShowing(){
		return popupWindow != null && popupWindow.isShowing();
	}

	private List<String> getSortOptions(){
		return Arrays.asList(MapConstant.SORT_OPTIONS);
	}
	/**
	 * Distinct camp values in HashSet order, except that the "通用" entry is moved to the front.
	 */
	private List<String> getCampOptions(){
		Set<String> campSet = new HashSet<String>();
		if(mapDetail !=null && mapDetail.loactionList != null){
			for(MapDetail.MapLoaction location:mapDetail.loactionList){
				campSet.add(location.camp);
			}
		}
		return moveCommonToFront(new ArrayList<String>(campSet));
	}
	private List<String> getModeOptions(){
		Set<String> modeSet = new HashSet<String>();
		if(mapDetail !=null && mapDetail.loactionList != null){
			for(MapDetail.MapLoaction location:mapDetail.loactionList){
				modeSet.add(location.mode);
			}
		}
		return moveCommonToFront(new ArrayList<String>(modeSet));
	}
	private List<String> getWeaponOptions(){
		Set<String> weaponSet = new HashSet<String>();
		if(mapDetail !=null && mapDetail.loactionList != null){
			for(MapDetail.MapLoaction location:mapDetail.loactionList){
				weaponSet.add(location.weapons);
			}
		}
		return moveCommonToFront(new ArrayList<String>(weaponSet));
	}
	/**
	 * Moves the "通用" entry, if present, to index 0 and keeps the order of the rest, changing the
	 * list in place. The scan stops before index 0 because an entry already there needs no move;
	 * e.g. [A, 通用, B] becomes [通用, A, B].
	 */
	private ArrayList<String> moveCommonToFront(ArrayList<String> set){
		int commonIndex = -1;
		for(int i = set.size()-1;i>0;i--){
			if("通用".equals(set.get(i))){
				commonIndex = i;
				break;
			}
		}
		if(commonIndex>=0){
			String string = set.remove(commonIndex);
			set.add(0,string);
		}
		return set;
	}
	/**
	 * Distinct type values in HashSet order; unlike the other lists nothing is moved to the front,
	 * and createPopupWindow removes the "复活点" entry before showing them.
	 */
	public List<String> getTypeOptions(){
		Set<String> typeSet = new HashSet<String>();
		if(mapDetail !=null && mapDetail.loactionList != null){
			for(MapDetail.MapLoaction location:mapDetail.loactionList){
				typeSet.add(location.type);
			}
		}
		return new ArrayList<String>(typeSet);
	}
	
	/**
	 * Returns a new list and leaves the list in mapDetail unchanged; a null option or a missing
	 * detail gives an empty list.
	 */
	public List<MapDetail.MapLoaction> filterLocations(Option option){
		ArrayList<MapDetail.MapLoaction> filteredLocations = new ArrayList<MapDetail.MapLoaction>();
		if(option == null || mapDetail == null)
			return filteredLocations;
		
		List<MapDetail.MapLoaction> locations = mapDetail.loactionList;
		if(locations!=null && locations.size()>0){
			filteredLocations.ensureCapacity(locations.size());
			for(int i=0;i<locations.size();i++){
				MapDetail.MapLoaction location = locations.get(i);
				// Null entries are kept without filtering and reach the comparators, which treat
				// them as equal to anything.
				if(location == null) {
				    filteredLocations.add(location);
				    continue;
				}

				String camp = location.camp;
				// A field filters only when its set is non-empty, and a location whose value for
				// that field is empty passes it; e.g. with campOption {A}, camps A and "" pass and
				// camp B is dropped. A location must pass all four checks.
				if(option.campOption != null && option.campOption.size()>0 && !TextUtils.isEmpty(camp) && !option.campOption.contains(camp)){
					continue;
				}
				String mode = location.mode;
				if(option.modeOption != null && option.modeOption.size()>0 && !TextUtils.isEmpty(mode) && !option.modeOption.contains(mode)){
					continue;
				}
				String weapons = location.weapons;
				if(option.weaponOption != null && option.weaponOption.size()>0 && !TextUtils.isEmpty(weapons) && !option.weaponOption.contains(weapons)){
					continue;
				}
				String type = location.type;
				if(option.typeOption != null && option.typeOption.size()>0 && !TextUtils.isEmpty(type) && !option.typeOption.contains(type)){
					continue;
				}
				filteredLocations.add(location);
			}
			
		}

		// Sort option 1 puts the highest praise count first, and any other value puts the latest
		// date first; both break ties by name.
		if(option.sortOption == 1){
			Collections.sort(filteredLocations, new PaiseComprator());
		}else{
			Collections.sort(filteredLocations, new TimeComprator());
		}
		
		return filteredLocations;
	}
	
	public void setHideSort(boolean b){
		hideSort = b;
	}
	public void setHideType(boolean b){
		hideType = b;
	}

 	/**
 	 * Records the panel in popupWindow only at the end, so dismissPopup and isShowing see it after
 	 * it is returned. Every adapter reads pendingOption on each bind, which is why each click
 	 * handler calls notifyDataSetChanged after changing it.
 	 */
 	private CfPopupWindow createPopupWindow() {
		if(mapDetail == null)
			return null;
		
		View layout = this.activity.getLayoutInflater().inflate(R.layout.popup_map_choose_grid, null);
		GridView gridView0 = (GridView) layout.findViewById(R.id.gridView0);
		final GridView gridView1 = (GridView) layout.findViewById(R.id.gridView1);
		final GridView gridView2 = (GridView) layout.findViewById(R.id.gridView2);
		final GridView gridView3 = (GridView) layout.findViewById(R.id.gridView3);
		final GridView gridView4 = (GridView) layout.findViewById(R.id.gridView4);
		Button btnReset = (Button) layout.findViewById(R.id.btnReset);
		Button btnOk = (Button) layout.findViewById(R.id.btnOK);

		// Hides the grid's parent container rather than the grid alone.
		if(hideSort){
			((View) gridView0.getParent()).setVisibility(View.GONE);
		}
		if(hideType){
			((View) gridView4.getParent()).setVisibility(View.GONE);
		}

		List<String> typeOptions = getTypeOptions();
		typeOptions.remove("复活点");
		
		final FilterAdapter sortAdapter = new FilterAdapter(getSortOptions(), SelectType.SORT);
		final FilterAdapter campAdapter = new FilterAdapter(getCampOptions(), SelectType.CAMP);
		final FilterAdapter modAdapter = new FilterAdapter(getModeOptions(), SelectType.MODE);
		final FilterAdapter weaponAdapter = new FilterAdapter(getWeaponOptions(), SelectType.WEAPON);
		final FilterAdapter typeAdapter = new FilterAdapter(typeOptions, SelectType.TYPE);
		
		// Reset clears only pendingOption, back to sort 1 with empty sets; the confirmed filter
		// changes only if OK is pressed afterwards.
		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingOption.reset();
				sortAdapter.notifyDataSetChanged();
				campAdapter.notifyDataSetChanged();
				modAdapter.notifyDataSetChanged();
				weaponAdapter.notifyDataSetChanged();
				typeAdapter.notifyDataSetChanged();
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies rather than shares pendingOption so that further panel edits cannot alter
				// the applied filter; the listener receives appliedOption itself, whose sets later
				// copyFrom calls replace.
				appliedOption.copyFrom(pendingOption);
				if(optionListener != null){
					optionListener.onOptionApplied(appliedOption);
				}
				dismissPopup();
			}
		});

		gridView1.setAdapter(campAdapter);
		gridView2.setAdapter(modAdapter);
		gridView3.setAdapter(weaponAdapter);
		gridView4.setAdapter(typeAdapter);
		gridView0.setAdapter(sortAdapter);

		// Heights are set after the adapters are attached because adjustGridHeight measures each
		// adapter's item views.
		adjustGridHeight(gridView0);
		adjustGridHeight(gridView1);
		adjustGridHeight(gridView2);
		adjustGridHeight(gridView3);
		adjustGridHeight(gridView4);
		
		CfPopupWindow popup = new CfPopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.update();

		// A tap toggles the item in pendingOption.typeOption. Adding is refused once the set is
		// non-empty and already holds all but one of the options, so one option always stays
		// unselected; e.g. with 4 options the fourth tap is ignored. The count comes from
		// getTypeOptions, which still includes any "复活点" entry removed from the grid. Only
		// additions are reported through MtaHelper.
		gridView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = typeAdapter.getItem(position);
				Set<String> options = pendingOption.typeOption;
				if (options.contains(item)){
					options.remove(item);
				} else {
					if (!options.isEmpty() && options.size() >= getTypeOptions().size() - 1)
						return;
					
					Properties props = new Properties();
					props.put("type", item);
					MtaHelper.traceEvent("地图点位各筛选情况",props);
					options.add(item);
				}
				typeAdapter.notifyDataSetChanged();
					
			}
		});
		
		// Same toggle, limit and event reporting as the type grid, applied to weaponOption and
		// counted against getWeaponOptions.
		gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = weaponAdapter.getItem(position);
				Set<String> options = pendingOption.weaponOption;
				if (options.contains(item)){
					options.remove(item);
				} else {
					if (!options.isEmpty() && options.size() >= getWeaponOptions().size() - 1)
						return;
					
					Properties props = new Properties();
					props.put("weapon", item);
					MtaHelper.traceEvent("地图点位各筛选情况",props);
					options.add(item);
				}
				weaponAdapter.notifyDataSetChanged();
					
			}
		});
		
		// Same toggle, limit and event reporting as the type grid, applied to modeOption and
		// counted against getModeOptions.
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = modAdapter.getItem(position);
				Set<String> options = pendingOption.modeOption;
				if (options.contains(item)){
					options.remove(item);
				} else {
					if (!options.isEmpty() && options.size() >= getModeOptions().size() - 1)
						return;
					
					Properties props = new Properties();
					props.put("mode", item);
					MtaHelper.traceEvent("地图点位各筛选情况",props);
					options.add(item);
				}
				modAdapter.notifyDataSetChanged();
					
			}
		});
		
		// Same toggle, limit and event reporting as the type grid, applied to campOption and
		// counted against getCampOptions.
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = campAdapter.getItem(position);
				Set<String> options = pendingOption.campOption;
				if (options.contains(item)){
					options.remove(item);
				} else {
					if (!options.isEmpty() && options.size() >= getCampOptions().size() - 1)
						return;
					
					Properties props = new Properties();
					props.put("camp", item);
					MtaHelper.traceEvent("地图点位各筛选情况",props);
					options.add(item);
				}
				campAdapter.notifyDataSetChanged();
					
			}
		});
		
		// Picks the sort by matching the exact labels of MapConstant.SORT_OPTIONS, and any other
		// label leaves sortOption unchanged; unlike the filter grids, a tap here always selects
		// and never clears.
		gridView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = sortAdapter.getItem(position);
				if(item.equals("热门排序")){
					pendingOption.sortOption = 1;
				}else if(item.equals("新增排序")){
					pendingOption.sortOption = 2;
				}
				sortAdapter.notifyDataSetChanged();
					
			}
		});
		
		popupWindow = popup;
		return popupWindow;
	}
	
	/**
	 * Inner class so that isSelected can read the controller's pendingOption; the adapter stores
	 * no selection of its own.
	 */
	class FilterAdapter extends com.tencent.qt.sns.ui.common.util.ListAdapter<CategoryItemViewHolder, String>{
		
		private SelectType selectType;
		
		FilterAdapter(List<String> typeFilter, SelectType selectType) {
			this.setData(typeFilter);
			this.selectType = selectType;
		}

		/**
		 * Selected labels get the selected state and orange text, and all others grey, both as
		 * ARGB colours with full alpha.
		 */
		@Override
		public void bindView(CategoryItemViewHolder holder, String data, int position) {
			holder.label.setText(data);
			if(isSelected(data)){
				holder.label.setSelected(true);
				holder.label.setTextColor(0xffe96639);
			}else{
				holder.label.setSelected(false);
				holder.label.setTextColor(0xff838383);
			}
		}
		
		/**
		 * For the sort grid, a sortOption other than 1 or 2 matches only a label "通用", which
		 * SORT_OPTIONS does not contain, so no sort item is highlighted.
		 */
		private boolean isSelected(String item){
			if(selectType == SelectType.TYPE){
				return pendingOption.typeOption.contains(item);
			}else if(selectType == SelectType.CAMP){
				return pendingOption.campOption.contains(item);
			}else if(selectType == SelectType.MODE){
				return pendingOption.modeOption.contains(item);
			}else if(selectType == SelectType.WEAPON){
				return pendingOption.weaponOption.contains(item);
			}else if(selectType == SelectType.SORT){
				if(pendingOption.sortOption ==1){
					return item.equals("热门排序");
				}else if(pendingOption.sortOption ==2){
					return item.equals("新增排序");
				}
				return item.equals("通用");
			}
			return false;
			
		}
	}
	
	private enum SelectType{
		SORT,
		CAMP,
		MODE,
		WEAPON,
		TYPE,
	}

	// Sizes the grid so that all rows are shown without scrolling
	private void adjustGridHeight(GridView view) {
		// The running total named width actually sums item heights, each measured with unspecified
		// size specs. The height set is the average item height times the row count, plus spacing
		// between rows; e.g. 5 items of 40 px in 2 columns give 3 rows, 120 px plus 2 spacings.
		// With no items or zero heights it becomes 0, and a null adapter leaves the grid
		// untouched.
		final ListAdapter adapter = view.getAdapter();
		float width = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View item = adapter.getView(i, null, view);
				if (item != null) {
					item.measure(0, 0);
					width +=  item.getMeasuredHeight();
				}
			}
			
			// The column count is set here so that the row count computed below matches what the
			// grid lays out.
			int numColumns = DeviceManager.isPortrait(activity) ? 2 : 4;
			view.setNumColumns(numColumns);
			
			int x = 1;
			if (width > 0) {
				float average = width / adapter.getCount();
				x = (int) Math.ceil((adapter.getCount() / (float)numColumns));
				width = (float)x * average; 
			}

			ViewGroup.LayoutParams lp = view.getLayoutParams();
			lp.height = (int) Math.ceil(width) + (x - 1) * getGridVerticalSpacing(view);
			view.setLayoutParams(lp);
		}
	}
	
	/**
	 * Falls back to 10 dp in pixels if reading the grid's spacing throws anything, including an
	 * error from a missing platform method.
	 */
	private static int getGridVerticalSpacing(GridView grid) {
		int vSpace = 0;
		try {
			vSpace = grid.getVerticalSpacing();
		} catch (Throwable e) {
			vSpace = DeviceManager.dpToPx(CFContext.getContext(), 10.0F);
		}
		return vSpace;
	}
	
	/**
	 * Holder for one grid cell; the annotations name the item layout and the label view that
	 * FilterAdapter.bindView fills.
	 */
	@ContentView(value = R.layout.map_choose_grid_item)
	public static class CategoryItemViewHolder extends BaseViewHolder {
		@InjectView(id = R.id.textView1)
		TextView label;
	}
	
	/**
	 * Orders by praise count, highest first, with null counts after all others, and equal or
	 * both-null counts fall back to name order; e.g. counts 7, null, 12 sort as 12, 7, null.
	 */
	private static class PaiseComprator implements Serializable, Comparator<MapDetail.MapLoaction>{
		@Override
		public int compare(MapDetail.MapLoaction lhs, MapDetail.MapLoaction rhs) {
			int result = 0;
			if(lhs == null || rhs == null){
				return result;
			}
			if(lhs.mPraseNumber == null){
				if(rhs.mPraseNumber != null)
					return 1;
			}else if(rhs.mPraseNumber == null){
				return -1;
			}else if(!rhs.mPraseNumber.equals(lhs.mPraseNumber)){
				result = rhs.mPraseNumber-lhs.mPraseNumber;
			}
			if(result == 0)
				result = TimeComprator.gcompare(lhs, rhs);
			return result;
		}
	}
	/**
	 * Orders by lastDate, newest first, with null dates last, and equal dates fall back to name
	 * order; the reference check skips compareTo only when both dates are the same object or both
	 * null.
	 */
	private static class TimeComprator implements Serializable, Comparator<MapDetail.MapLoaction>{
		@Override
		public int compare(MapDetail.MapLoaction lhs, MapDetail.MapLoaction rhs) {
			int result = 0;
			if(lhs == null || rhs == null){
				return result;
			}
			if(rhs.lastDate != lhs.lastDate){
				if(lhs.lastDate == null){
					return 1;
				}
				if(rhs.lastDate == null){
					return -1;
				}
				result = rhs.lastDate.compareTo(lhs.lastDate);
			}
			if(result == 0)
				result = gcompare(lhs, rhs);
			return result;
		}
		
		/**
		 * Name order with null names first, shared as the tie-breaker by both comparators.
		 */
		public static int gcompare(MapDetail.MapLoaction lhs, MapDetail.MapLoaction rhs) {
			if(lhs.name == null && rhs.name == null) return 0;
			if(lhs.name == null) return -1;
			if(rhs.name == null) return 1;
			return lhs.name.compareTo(rhs.name);
		}
		
	}

	
}
