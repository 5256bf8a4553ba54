/*
 * Shows a form for checking whether a game account is frozen on a chosen server: an account field,
 * a region spinner, a dependent server spinner, a search button and a result text. At setup,
 * initSpinners binds the region spinner to a shared list, which loadAreas then fills from
 * GameAreasLoader. Picking a region rebuilds the server spinner from that region's servers, and
 * picking a server stores its id in selectedAreaId. The search button validates the input and
 * sends the query through QueryFreezeIDRecProfile, whose listener turns the result code into the
 * message shown.
 */
package com.tencent.qt.sns.activity.user.freeze;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qt.sns.views.ClearEditText;
import com.tencent.qt.sns.views.CustomSpinner;
import com.tencent.qtcf.common2.Utils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Description: 查询封号
 */
public class QueryFreezeIDActivity extends TitleBarActivity {

    /**
     * Row holder for spinner items; its layout and label view are bound through the ContentView
     * and InjectView annotations.
     */
    @ContentView(layoutId = R.layout.spinner_area_item)
    public static class PopupViewItemViewHolder extends BaseViewHolder {

        @InjectView(viewId = R.id.textView1)
        TextView label;
    }

    /**
     * Adapts the region list; the closed spinner and its drop-down rows get their views from
     * different methods.
     */
    private class AreaAdapter extends ListAdapter<PopupViewItemViewHolder, AreaInfo> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label;
            // Always create a new view with white, centered text
            label = new TextView(QueryFreezeIDActivity.this);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            label.setLayoutParams(params);
            label.setTextColor(QueryFreezeIDActivity.this.getResources().getColor(R.color.white));
            label.setTextSize(18);
            label.setGravity(Gravity.CENTER);

            // The name comes from the adapter's data list, so position must be within the list the
            // spinner currently holds.
            String text = this.data.get(position).name;

            label.setText(text);
            return label;
        }
        @Override
        public void bindView(PopupViewItemViewHolder holder, AreaInfo data, int position) {
            String label = "";
            if (data != null) {
                label = data.name;
                holder.label.setText(label);
                if (selectedAreaIndex == position) {
                    holder.label.setSelected(true);
                } else {
                    holder.label.setSelected(false);
                }
            }
        }

        /**
         * Drop-down rows come from the base adapter's getView rather than the plain label built
         * above.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent){
            return super.getView(position, convertView, parent);
        }
    }

    /**
     * Adapts one region's server list, and implements SpinnerAdapter so it can be set on the
     * server spinner.
     */
    private class ServerAdapter extends ListAdapter<PopupViewItemViewHolder, GameAreaEx>
             implements SpinnerAdapter {
            @Override
            public void bindView(PopupViewItemViewHolder holder, GameAreaEx data, int position) {
                if (data != null) {
                    holder.label.setText(data.areaName);
                    if (data.areaId == selectedAreaId) {
                        holder.label.setSelected(true);
                    } else {
                        holder.label.setSelected(false);
                    }
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView label;
                // Always create a new view with white, centered text
                label = new TextView(QueryFreezeIDActivity.this);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                label.setLayoutParams(params);
                label.setTextColor(QueryFreezeIDActivity.this.getResources().getColor(R.color.white));
                label.setTextSize(18);
                label.setGravity(Gravity.CENTER);

                // Same plain label as the region adapter, showing the server name.
                String text = this.data.get(position).areaName;

                label.setText(text);
                return label;
            }

            /**
             * Drop-down rows again come from the base class view.
             */
            public View getDropDownView(int position, View convertView, ViewGroup parent){
                return super.getView(position, convertView, parent);
            }
        }



    /**
     * Holds the areaId of the chosen server, not of the region. The value -1 means no server is
     * chosen and blocks searching.
     */
    private long selectedAreaId = -1;
    /**
     * Position of the chosen region in areas; stays -1 until the region spinner first reports a
     * selection.
     */
    private int selectedAreaIndex = -1;
    /**
     * The same list object that the region adapter displays. The loader callback clears and
     * refills it in place, so the adapter keeps seeing it.
     */
    private List<AreaInfo> areas;

    ServerAdapter serverAdapter;

    AreaAdapter areaAdapter;

    private QueryFreezeIDRecProfile recProfile;
    private GameAreasLoader areasLoader;


    @InjectView(viewId = R.id.tv_search)
    private TextView searchButton;
    @InjectView(viewId = R.id.et_accounts)
    private ClearEditText accountInput;
    @InjectView(viewId = R.id.tv_result)
    private TextView resultView;
    @InjectView(viewId = R.id.sp_area)
    private CustomSpinner areaSpinner;
    @InjectView(viewId = R.id.sp_server)
    private CustomSpinner serverSpinner;

    @Override
    protected void initContentView() {
        super.initContentView();

        // initSpinners must come before loadAreas because it creates the areas list that the
        // loader callback adds into.
        initSpinners();
        loadAreas();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_query_freeze_id;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Fields marked with InjectView stay null until this runs, and the spinner, button and
        // text code elsewhere dereferences them.
        InjectUtil.injectViews(this, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Utils2.hideKeyboard(this);
        accountInput.clearFocus();
        return super.onTouchEvent(event);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("封号查询");
        // The left title button opens the rule screen with the rule text taken from string
        // resources.
        addLeftTextButton("封号规则", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FreezeIdRuleActivity.launch(QueryFreezeIDActivity.this, "封号规则", QueryFreezeIDActivity.this.getResources().getString(R.string.freeze_id_rule));
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("封号查询");

        // Result handling works as follows. A result of -1 or null data shows a network error. A
        // result of 0 with endTime 0 reports a normal account, and 0 with a nonzero endTime shows
        // the account and the formatted end time. A result of 1 reports that no character exists
        // in that region, and any other code keeps the network error text.
        recProfile = new QueryFreezeIDRecProfile(new QueryFreezeIDRecProfile.OnDataListener() {
            @Override
            public void onDataReceived(int result, FreezeInfo data) {
                // Dismisses the dialog shown by the search click, whatever the outcome.
                dismissProgressDialog();
                String txt = "网络异常，请稍后再试！";
                if (result != -1 && data != null) {
                    if (result == 0) {
                        if (data.endTime == 0) {
                            txt = data.uin + "是正常状态！";
                        } else {
                            txt = "QQ号码：" + data.uin + "\n封停日期：" + TimeUtils.formatTimestamp(data.endTime);
                        }
                    } else if (result == 1) {
                        txt = data.uin + "在该大区尚未创建角色！";
                    }
                }
                resultView.setText(txt);

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one query runs at a time; the busy flag is cleared by a reply or a timeout.
                if (recProfile.busy) {
                    UIUtil.showToast(QueryFreezeIDActivity.this, "正在查询，请稍后！", false);

                    return;
                }
                MtaHelper.traceEvent(
                        "封号查询按钮点击次数",
                        (Properties) null
                );

                // The previous result is cleared before validation, so an old answer is not left
                // next to a new error toast.
                resultView.setText("");
                resultView.invalidate();

                Utils2.hideKeyboard(QueryFreezeIDActivity.this);

                String accountStr = accountInput.getText().toString();
                // Leading zeros are stripped before the length check. For example, 0012345 becomes
                // 12345 and passes, while 0001234 becomes 1234 and is rejected as shorter than 5.
                accountStr = accountStr.replaceFirst("^0*", "");
                if (accountStr == null || accountStr.length() == 0) {
                    UIUtil.showToast(QueryFreezeIDActivity.this, "请输入账号！", false);
                    return;
                }
                // Accepts 5 to 11 characters after stripping.
                if (accountStr.length() < 5 || accountStr.length() > 11) {
                    UIUtil.showToast(QueryFreezeIDActivity.this, "请输入正确的账号！", false);
                    return;
                }
                // A server must be chosen, because choosing a region alone resets this value to
                // -1.
                if (selectedAreaId == -1) {
                    UIUtil.showToast(QueryFreezeIDActivity.this, "请选择大区！", false);
                    return;
                }
                showProgressDialog();

                // The server id is narrowed to int for the request, and the account text is parsed
                // as a long.
                recProfile.query((int) selectedAreaId, Long.valueOf(accountStr));
            }
        });
    }

    /**
     * Loads with the cache allowed. The callback replaces the list contents and then refreshes the
     * region adapter.
     */
    private void loadAreas() {
        areasLoader = new GameAreasLoader();
        areasLoader.setCallback(new GameAreasLoader.LoadCallback() {
            @Override
            public void onAreasLoaded(String tag, Downloader.ResultCode result, List<AreaInfo> areas) {
                if (QueryFreezeIDActivity.this.areas != null ) {
                    QueryFreezeIDActivity.this.areas.clear();
                }
                // An empty or null result leaves the list empty, so the region spinner shows no
                // entries.
                if (areas != null && areas.size() > 0) {
                    QueryFreezeIDActivity.this.areas.addAll(areas);
                }
                // The adapter refresh is posted through runOnUiThread, so it runs on the UI thread
                // whichever thread the loader reports on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        areaAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        areasLoader.load(true);
    }

    /**
     * Wires the two spinners: the region adapter shares the areas list, and each selection
     * listener updates either selectedAreaIndex or selectedAreaId.
     */
    private void initSpinners() {
        areaAdapter = new AreaAdapter();
        areas = new ArrayList<AreaInfo>();
        areaAdapter.setData(areas);
        areaSpinner.setAdapter(areaAdapter);

        areaSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Resetting the server id forces a fresh server choice after every region change,
                // so a search cannot use a server from another region.
                selectedAreaId = -1;
                selectedAreaIndex = position;
                // need to load server info here
                try {
                    int selected = areaSpinner.getSelectedItemPosition();
                    if (selected >= 0) {
                        // A new ServerAdapter is created on each region change and given that
                        // region's server list directly. It is only set on the spinner when areas
                        // is not empty.
                        serverAdapter = new ServerAdapter();
                        if (areas != null && areas.size() > 0) {
                            serverAdapter.setData(areas.get(selected).servers);
                            serverSpinner.setAdapter(serverAdapter);
                        }
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        serverSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the servers list of the region at selectedAreaIndex, which
                // is the same list handed to the server adapter.
                int selected = serverSpinner.getSelectedItemPosition();
                if (selected >= 0) {
                    if (selectedAreaIndex >= 0) {
                        // A region with a null servers list leaves selectedAreaId at -1.
                        if (areas.get(selectedAreaIndex).servers != null
                                && areas.get(selectedAreaIndex).servers.get(selected) != null) {
                            selectedAreaId = areas.get(selectedAreaIndex).servers.get(selected).areaId;
                        }
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
