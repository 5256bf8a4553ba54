/*
 * Lets the user enter an account, pick a server and then one of its areas, and check whether that
 * account is frozen. GameAreasLoader fills the server list on the UI thread. Each picker dialog
 * ticks a pending choice when a row is tapped and copies it into the selected choice on confirm,
 * and confirming a server clears the area. The query button is enabled only when the account has
 * at least five digits after leading zeros are stripped and an area is chosen. The query sends
 * QueryFreezeProtocol and shows either a normal status or a frozen status with start, end and
 * duration in days.
 */
package com.tencent.qt.sns.transaction;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.ContentView;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserFreezeInfo;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.freeze.AreaInfo;
import com.tencent.qt.sns.activity.user.freeze.FreezeIdRuleActivity;
import com.tencent.qt.sns.activity.user.freeze.GameAreasLoader;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.ui.common.SafeClickListener;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qtcf.grabzone.CommonDialog;
import com.tencent.qtcf.grabzone.DialogFactory;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.uicomponent.BaseViewHolder;
import com.tencent.uicomponent.ListAdapterEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 火线助手页面
 */
public class CFAssistantActivity extends TitleBarActivity 
{
	@InjectView(value=R.id.et_account)
	private EditText accountInput;

	@InjectView(value=R.id.ll_server)
	private LinearLayout serverLayout;

	@InjectView(value=R.id.tv_server)
	private TextView serverText;

	@InjectView(value=R.id.ll_area)
	private LinearLayout areaLayout;
	
	@InjectView(value=R.id.tv_area)
	private TextView areaText;


	@InjectView(value=R.id.ll_status)
	private LinearLayout statusLayout;

	@InjectView(value=R.id.tv_status)
	private TextView statusText;

	@InjectView(value=R.id.tv_start)
	private TextView startText;

	@InjectView(value=R.id.tv_duration)
	private TextView durationText;

	@InjectView(value=R.id.tv_end)
	private TextView endText;

	@InjectView(value=R.id.tv_query)
	private TextView queryButton;

	/**
	 * Kept as a field so the loader object outlives loadGameAreas while it loads.
	 */
	private GameAreasLoader areasLoader;
	private ServerAdapter serverAdapter;
	private AreaAdapter areaAdapter;

	/**
	 * Filled only by the loader callback; the server picker copies it into its adapter and looks
	 * up tapped rows in it by position.
	 */
	private List<AreaInfo> servers = new ArrayList<AreaInfo>();

	/**
	 * The selected fields hold confirmed choices, and the pending fields hold the row last tapped
	 * in an open picker; the adapters tick the pending one, and confirm copies pending into
	 * selected.
	 */
	private AreaInfo selectedServer = new AreaInfo();
	private AreaInfo pendingServer = new AreaInfo();
	private GameAreaEx selectedArea = new GameAreaEx();
	private GameAreaEx pendingArea = new GameAreaEx();

	/**
	 * The server and area pickers share this one field, so opening either first dismisses
	 * whichever dialog is still shown.
	 */
	private CommonDialog dialog;
	
	/**
	 * True from sending a freeze query until onSuccess or onFailure runs; queryFreeze answers a
	 * second tap meanwhile with a toast instead of a new request.
	 */
	private boolean querying;

	@Override
	protected void initLayout()
	{
		super.initLayout();
		// Binds the @InjectView fields to the views of this activity's layout; the listeners set
		// in initData need them bound.
		InjectUtil.inject(this, this);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_freeze_helper;
	}

	@Override
	protected void initData()
	{
		super.initData();

		setTitle("火线助手");
		addLeftTextButton("封号规则", new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				FreezeIdRuleActivity.launch(CFAssistantActivity.this, "封号规则", getResources().getString(R.string.freeze_id_rule));
			}
		});

		// INVISIBLE keeps the status block's space in the layout while hiding it until the first
		// answer arrives.
		statusLayout.setVisibility(View.INVISIBLE);

		// Stays disabled until updateQueryButton sees a long enough account and a chosen area.
		queryButton.setEnabled(false);

		serverLayout.setOnClickListener(clickListener);
		areaLayout.setOnClickListener(clickListener);
		queryButton.setOnClickListener(clickListener);
		accountInput.addTextChangedListener(searchWatcher);
		// The Done key hides the keyboard, drops focus and consumes the event; any other action
		// returns false and gets default handling.
		accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					UIUtil.hideKeyboard(CFAssistantActivity.this);
					accountInput.clearFocus();
					return true;
				}
				return false;
			}
		});
		
		serverAdapter= new ServerAdapter();
		areaAdapter= new AreaAdapter();
		
		loadGameAreas();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Runs for touches no view consumed, so tapping empty screen hides the keyboard and
		// unfocuses the account field.
		UIUtil.hideKeyboard(this);
		accountInput.clearFocus();
		return super.onTouchEvent(event);
	}
	
	private void updateQueryButton(String content)
	{
		// Leading zeros are stripped before the length check, so "0001234" counts as 4 digits and
		// leaves the button disabled, while "12345" passes if an area is chosen.
		content = content.replaceFirst("^0*", "");
		if(content != null && content.length() >= 5 && selectedArea.areaId != -1)
			queryButton.setEnabled(true);
		else
			queryButton.setEnabled(false);
	}

	/**
	 * Turns the server's punish duration in seconds into whole days: 259200 / 86400 gives 3, and
	 * integer division drops the part day, so 100000 gives 1.
	 */
	final int secondsPerDay = 86400;
	private void queryFreeze()
	{
		if(querying)
		{
			UIUtil.showToast(this, "正在查询，请稍候", false);
			return;
		}
		
		// Disabling the button and setting querying together block overlapping requests; both
		// callbacks undo them.
		queryButton.setEnabled(false);
		querying = true;
		
		String content = accountInput.getText().toString();
		// Strips zeros the same way updateQueryButton does, so the number sent matches the one
		// whose length was checked.
		content = content.replaceFirst("^0*", "");
		long uin = NumberUtils.parseLongSafe(content);

		QueryFreezeProtocol.Param param = new QueryFreezeProtocol.Param(uin, selectedArea.areaId);
		QueryFreezeProtocol protocol = new QueryFreezeProtocol();

		protocol.request(param,new ProtocolCallback<QueryFreezeProtocol.Result>() {

			@Override
			public void onSuccess(QueryFreezeProtocol.Result result)
			{
				queryButton.setEnabled(true);
				querying = false;
				
				// Every answer first hides the three detail lines, so dates from an earlier frozen
				// answer disappear when a later answer says normal.
				statusLayout.setVisibility(View.VISIBLE);
				startText.setVisibility(View.GONE);
				endText.setVisibility(View.GONE);
				durationText.setVisibility(View.GONE);
				// A freezeFlag other than 0 or 1 leaves the status text from the previous answer
				// in place.
				if(result.freezeFlag == 0) //未封号
				{
					statusText.setText(Html.fromHtml("<font color='#555555'>账号状态: </font><font color='#ea643a'>账号正常</font>"));
				}
				else if(result.freezeFlag == 1) //已封号
				{
					statusText.setText(Html.fromHtml("<font color='#555555'>账号状态: </font><font color='#ea643a'>已查封</font>"));

					// Start, end and duration show only when freezeInfo is present; without it
					// only the frozen status line appears.
					UserFreezeInfo info = result.freezeInfo;
					if(info != null)
					{
						startText.setText("查封时间: " + TimeUtils.formatTimestamp(info.punishtime.intValue()));
						endText.setText("解封时间: " + TimeUtils.formatTimestamp(info.endtime.intValue()));
						// The duration is divided before it is shown, so it reads in whole days,
						// as traced at secondsPerDay.
						durationText.setText("封号时长: " + (info.punishduration.intValue()/secondsPerDay) + "天");

						startText.setVisibility(View.VISIBLE);
						endText.setVisibility(View.VISIBLE);
						durationText.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(int errCode, String msg)
			{ 
				queryButton.setEnabled(true);
				querying = false;
				
				statusLayout.setVisibility(View.VISIBLE);
				// The server's failure message replaces the status line, in the same orange used
				// for the status value on success.
				statusText.setText(msg);
				statusText.setTextColor(0xffea643a);
				startText.setVisibility(View.GONE);
				endText.setVisibility(View.GONE);
				durationText.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Loads the server list once when the screen opens; until the callback runs, the server picker
	 * has no rows.
	 */
	private void loadGameAreas()
	{
		areasLoader = new GameAreasLoader();
		areasLoader.setCallback(new GameAreasLoader.LoadCallback() {
			@Override
			public void onAreasLoaded(String gameId, Downloader.ResultCode code, final List<AreaInfo> areas)
			{
				// The list is swapped inside runOnUiThread, where the pickers and adapters read
				// it. A null or empty result leaves it empty, and the result code is not checked.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						servers.clear();
						if(areas != null && areas.size() > 0)
							servers.addAll(areas);
					}
				});
			}
		});
		areasLoader.load(true);
	}

	private void showServerDialog()
	{
		// Both pickers share the dialog field, so any dialog still open is dismissed before a new
		// one is built.
		if(dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}

		dialog = DialogFactory.createChooseListDialog(this);
		TextView titleView = (TextView)dialog.findViewById(R.id.tv_title);
		titleView.setText("请选择你的服务器");
		ListView lvServers = (ListView)dialog.findViewById(R.id.lv_choice);
		lvServers.setAdapter(serverAdapter);
		lvServers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap outside the list is ignored; a valid tap only moves the tick, and nothing
				// changes until confirm.
				if(position < 0 || position >= servers.size())
					return;
				pendingServer = servers.get(position);
				serverAdapter.notifyDataSetChanged();
			}
		});
		
		TextView confirmBtn = (TextView)dialog.findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming a server clears the area, because areas come from that server's own
				// list; the button is then rechecked and stays disabled until a new area is
				// confirmed.
				selectedServer = pendingServer;
				resetSelectedArea();
				
				serverText.setText(selectedServer.name);
				dialog.dismiss();
				
				updateQueryButton(accountInput.getText().toString());
			}
		});
		
		// The adapter gets its own copy of the current servers, taken when the dialog opens.
		List<AreaInfo> items = new ArrayList<AreaInfo>();
		items.addAll(servers);
		serverAdapter.setItems(items);
		dialog.show();
	}
	
	private void showAreaDialog()
	{
		// The area picker does not open until the selected server has an area list.
		if(selectedServer.servers == null)
			return;
		
		if(dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}

		dialog = DialogFactory.createChooseListDialog(this);
		TextView titleView = (TextView)dialog.findViewById(R.id.tv_title);
		titleView.setText("请选择大区");
		ListView lvAreas = (ListView)dialog.findViewById(R.id.lv_choice);
		lvAreas.setAdapter(areaAdapter);
		lvAreas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap outside the selected server's area list is ignored; a valid tap only moves
				// the tick.
				if(position < 0 || position >= selectedServer.servers.size())
					return;
				pendingArea = selectedServer.servers.get(position);
				areaAdapter.notifyDataSetChanged();
			}
		});
		
		TextView confirmBtn = (TextView)dialog.findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no row was tapped since the last reset, this confirms the blank area from
				// resetSelectedArea, and the button stays disabled.
				selectedArea = pendingArea;
				areaText.setText(selectedArea.areaName);
				dialog.dismiss();
				
				updateQueryButton(accountInput.getText().toString());
			}
		});
		
		List<GameAreaEx> items = new ArrayList<GameAreaEx>();
		items.addAll(selectedServer.servers);
		areaAdapter.setItems(items);
		dialog.show();
	}
	
	private void resetSelectedArea()
	{
		// areaId -1 means no area is chosen, and updateQueryButton keeps the button disabled while
		// it is -1. A new area is made, since the chosen one is a row of the server's area list.
		selectedArea = new GameAreaEx();
		selectedArea.areaName = "";
		// pendingArea is set to the same blank object, so the next area picker starts from no
		// choice instead of a row tapped under the previous server.
		pendingArea = selectedArea;
		areaText.setText("");
	}
	
	/**
	 * Ticks the row whose name equals pendingServer's name, so the tick follows taps before
	 * confirm; rows are matched by name, not by object.
	 */
	class ServerAdapter extends ListAdapterEx<PopupViewItemViewHolder, AreaInfo> {
		@Override
		public void bindViewHolder(PopupViewItemViewHolder holder, AreaInfo item, int position) {
			if (item != null) {
				if (item.name.equals(pendingServer.name)) {
					holder.selectedIcon.setVisibility(View.VISIBLE);
				} else {
					holder.selectedIcon.setVisibility(View.INVISIBLE);
				}
				holder.titleView.setText(item.name);
			}
		}
	}

	/**
	 * Ticks rows whose areaId equals pendingArea's, so the tick follows taps before confirm; rows
	 * are matched by id rather than by name.
	 */
	class AreaAdapter extends ListAdapterEx<PopupViewItemViewHolder, GameAreaEx> {
		@Override
		public void bindViewHolder(PopupViewItemViewHolder holder, GameAreaEx item, int position) {
			if (item != null) {
				if (item.areaId == pendingArea.areaId) {
					holder.selectedIcon.setVisibility(View.VISIBLE);
				} else {
					holder.selectedIcon.setVisibility(View.INVISIBLE);
				}
				holder.titleView.setText(item.areaName);
			}
		}
	}
	
	/**
	 * Row holder shared by both pickers; the annotations bind its views from the
	 * popup_area_listitem layout.
	 */
	@ContentView(value=R.layout.popup_area_listitem)
	public static class PopupViewItemViewHolder extends BaseViewHolder {
		@InjectView(value=R.id.tv_content)
		TextView titleView;

		@InjectView(value=R.id.icon_selected)
		View selectedIcon;
	}

	/**
	 * One listener serves the server row, the area row and the query button, dispatching on view
	 * id; any other id does nothing.
	 */
	SafeClickListener clickListener = new SafeClickListener()
	{
		@Override
		protected void onClicked(View v)
		{
			switch ((v.getId()))
			{
			case R.id.ll_server:
				showServerDialog();
				break;
			case R.id.ll_area:
				showAreaDialog();
				break;
			case R.id.tv_query:
				queryFreeze();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rechecks the query button on every edit, using the new text; the other two callbacks do
	 * nothing.
	 */
	TextWatcher searchWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			updateQueryButton(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{

		}

		@Override
		public void afterTextChanged(Editable s) 
		{

		}
	};
}
