/*
 * Runs a news search screen built from one list that shows either search history or live
 * suggestions, a paged result list, and two footers on the first list: a history action button and
 * a hot-word grid. Typing posts a short-delayed suggestion request. Submitting, or tapping a
 * history, suggestion or hot word, runs a full search through NewsSearchLoader, whose callbacks
 * come back through the listener methods and are moved onto the UI thread. The text watcher, click
 * handlers and loader callbacks all share historyList, historyShown, inSearchMode,
 * historyExpanded, newSearch and page, so each callback acts on the mode set by the last text
 * change. History holds at most ten words, is read from ACache during initData and is written back
 * in onStop.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.info.data.NewsResult;
import com.tencent.qt.sns.activity.info.data.NewsSearchLoader;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.ACache;
import com.tencent.qt.sns.views.ClearEditText;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qtcf.system.GlobalCfgManager;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Acts as its own loader listener; initData creates the loader and registers this activity on it.
 */
public class NewsSearchActivity extends TitleBarActivity implements NewsSearchLoader.OnSearchNewsListener {
    private GridView hotGridView;
    private HotAdapter hotAdapter;
    private ListView historyListView;
    private HistoryAdapter historyAdapter;
    private QTListView resultListView;
    private NewsAdapter resultAdapter;
    private EmptyView emptyView2;
    ClearEditText searchInput;
    private TextView cancelText;
    private LinearLayout hotBgLayout;

    private View hotSearchView;

    /**
     * Set by every search entry point before doSearch; onSearchResult reads it to choose between
     * replacing and appending results, so it must describe the most recent request.
     */
    private boolean newSearch;
    private String keyword;

    /**
     * Rows currently bound to the history adapter: up to two recent words when collapsed, the
     * whole history when expanded, or suggestion words while the input is non-empty. Callers clear
     * it before refreshHistoryView, which only appends.
     */
    private List<String> historyShown = new ArrayList<>();
    /**
     * Full history, newest first, without duplicates, at most ten entries; this is the list
     * written to ACache.
     */
    private ArrayList<String> historyList = new ArrayList<>();
    private List<String> hotWords = new ArrayList<>();

    /**
     * Per-zone cache name; zones other than 1 and 2 keep this default, which is the same one zone
     * 1 uses.
     */
    private String historyCacheKey = "searchHistoryList";

    private NewsSearchLoader searchLoader;

    /**
     * False only for the single text change caused by filling the input from a tapped word; the
     * watcher sets it back to true and skips that change, so no suggestion request is posted.
     */
    private boolean skipTextChange = true;

    /**
     * Plain intent with no extras, so the screen always opens with empty input.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, NewsSearchActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_news;
    }

    FrameLayout historyFooter;

    @Override
    protected void initLayout() {
        super.initLayout();

        historyListView = (ListView) findViewById(R.id.lv_history);
        resultListView = (QTListView) findViewById(R.id.lv_result);
        // The empty view stays hidden until a search returns nothing while the result list has no
        // entries.
        emptyView2 = (EmptyView) findViewById(R.id.empty_view);
        emptyView2.setHint("很遗憾\n没有相关内容");
        emptyView2.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();

        // Zones 1 and 2 get separate history keys, so each zone keeps its own history.
        int zone = ZoneManager.getInstance().getCurrentZone();
        switch (zone) {
            case 1: {
                historyCacheKey = "searchHistoryList";
                break;
            }
            case 2: {
                historyCacheKey = "searchHistoryList_mobile";
                break;
            }
        }
        // Must be created before initHotSearch, which calls loadHotWords on it at once.
        searchLoader = new NewsSearchLoader();
        searchLoader.setListener(this);

        historyAdapter = new HistoryAdapter();
        historyAdapter.setData(historyShown);

        // Both footers are added before setAdapter, which ListView requires on older Android
        // releases; the history action footer is added first, so it sits above the hot-word grid.
        initHistoryFooter();
        initHotSearch();
        historyListView.setAdapter(historyAdapter);

        loadHistory();

        // Results use their own adapter; pull-to-refresh stays off and pull-load stays off until a
        // search reports more pages.
        resultAdapter = new NewsAdapter(this, "搜索");
        resultAdapter.setViewMode(1);
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(resultAdapter);
        resultListView.setPullRefreshEnable(false);
        resultListView.setPullLoadEnable(false);
        resultListView.setXListViewListener(listViewListener);
        resultListView.setVisibility(View.GONE);

        historyListView.setOnItemClickListener(itemClickListener);
        // Touching the history list closes the keyboard; returning false lets the list still
        // scroll and handle clicks.
        historyListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }

    /**
     * Replaces historyList with the cached list only when that list is non-empty, then rebuilds
     * the visible rows and footer; with nothing cached, the footer is hidden. If the cast fails,
     * the exception is printed before historyList is touched.
     */
    private void loadHistory() {
        try {
            if (ACache.getInstance() != null) {
                List<String> history = null;
                if (ACache.getInstance() != null && !TextUtils.isEmpty(ACache.buildCacheKey(this, historyCacheKey))) {
                    history = (ArrayList<String>) ACache.getInstance().getAsObject(ACache.buildCacheKey(this, historyCacheKey));
                }
                if (history != null && history.size() > 0) {
                    historyList.clear();
                    historyList.addAll(history);

                    historyShown.clear();
                }
                refreshHistoryView();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the whole historyList under the zone key. Because this runs from onStop, every change
     * made while the screen was visible is written, including a fully cleared history.
     */
    private void saveHistory() {
        try {
            String path;
            if (ACache.getInstance() != null) {
                path = ACache.buildCacheKey(this, historyCacheKey);
                if (!TextUtils.isEmpty(path)) {
                    ACache.getInstance().put(path, historyList);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the trimmed input text; empty text makes doSearch do nothing.
     */
    private void searchFromInput(boolean newSearch) {
        this.newSearch = newSearch;
        doSearch(searchInput.getText().toString().trim());
    }

    private void search(boolean newSearch, String keyword) {
        this.newSearch = newSearch;
        doSearch(keyword);
    }

    /**
     * For a new search, page resets to 1, the progress dialog is shown again, and old results are
     * cleared with load-more off. For load-more, the current page, already advanced by
     * onSearchResult, is requested. In both cases the word moves to the front of history, the
     * running load and any pending suggestion task are cancelled, and the loader fetches keyword
     * at page.
     */
    private void doSearch(String keyword) {
        try {
            if (!TextUtils.isEmpty(keyword)) {
                this.keyword = keyword;
                hideKeyboard();
                if (newSearch) {
                    this.page = 1;

                    dismissProgressDialog();
                    showProgressDialog();

                    // 清除之前的检索结果
                    resultAdapter.clearEntries();
                    resultListView.setPullLoadEnable(false);
                }
                addToHistory(keyword);

                searchLoader.cancelLoad();
                handler.removeCallbacks(searchRunnable);
                searchLoader.loadArticles(keyword, page);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends to historyShown without clearing it, so callers clear it first. With more than two
     * history words only the first two are added; for example, five words show the newest two plus
     * a footer that offers all records.
     */
    private void refreshHistoryView() {
        if (historyList.size() == 0) {
            clearHistoryState();
        } else if (historyList.size() > 2) {
            historyShown.addAll(historyList.subList(0, 2));
        } else if (historyList.size() > 0) {
            historyShown.addAll(historyList);
        }

        updateHistoryFooter();
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * More than two words means some rows are hidden, so the footer starts collapsed and offers to
     * show all. One or two words are all visible, so it starts expanded and offers to clear.
     */
    private void updateHistoryFooter() {
        if (historyList.size() == 0) {
            hideHistoryFooter();
            clearHistoryState();
        } else if (historyList.size() > 2) {
            historyExpanded = false;
            showHistoryFooter("全部搜索记录");
        } else {
            historyExpanded = true;
            showHistoryFooter("清除搜索记录");
        }
    }

    /**
     * Moves an existing word to the front instead of adding a duplicate. A new word on a full list
     * of ten makes eleven entries, and the oldest one, now last, is dropped.
     */
    private void addToHistory(String newWord) {
        try {
            if (!TextUtils.isEmpty(newWord)) {
                int idx = historyList.indexOf(newWord);
                if (idx >= 0) {
                    historyList.remove(idx);
                }
                historyList.add(0, newWord);
                if (historyList.size() > 10) {
                    historyList.remove(historyList.size() - 1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        initTitleBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop runs before a stopped activity can be killed in the background, so history
        // changes are written even if onDestroy never runs.
        saveHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the loader's current request and removes the delayed suggestion task, so that task
        // cannot run against views after destroy.
        dismissProgressDialog();
        if (searchLoader != null) {
            searchLoader.cancelLoad();
        }

        if (handler != null) {
            handler.removeCallbacks(searchRunnable);
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Wraps the history action button in a FrameLayout so the whole footer can be hidden. The
     * TextView gets an id so showHistoryFooter and hideHistoryFooter can find it again.
     */
    private void initHistoryFooter() {
        historyFooter = new FrameLayout(activity);
        TextView footerView = new TextView(this);
        footerView.setId(R.id.tv_search_history_action);
        int leftRight = DeviceManager.dpToPx(this, 12.0F);
        footerView.setPadding(0, leftRight, 0, leftRight);
        footerView.setTextSize(15);
        footerView.setTextColor(getResources().getColor(R.color.text_normal_gray));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        footerView.setText("全部搜索记录");
        footerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        footerView.setLayoutParams(params);
        footerView.setBackgroundResource(R.drawable.common_item_bg);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles on historyExpanded. When collapsed, it expands to the full
                // history and switches to the clear label. When expanded, it empties both lists
                // and hides itself. The emptied historyList is saved in onStop, so the clear
                // persists.
                if (v != null && v instanceof TextView) {
                    TextView btn = (TextView) v;
                    if (!historyExpanded) {
                        historyExpanded = true;
                        btn.setText("清除搜索记录");

                        historyShown.clear();
                        historyShown.addAll(historyList);
                        historyAdapter.notifyDataSetChanged();

                        MtaHelper.traceEvent("资讯搜索_展开全部历史记录");
                    } else {
                        historyExpanded = false;
                        historyShown.clear();
                        historyList.clear();

                        historyAdapter.notifyDataSetChanged();

                        btn.getText().toString().equals("全部搜索记录");
                        btn.setVisibility(View.GONE);
                        clearHistoryState();
                        MtaHelper.traceEvent("资讯搜索_清除搜索记录");
                    }
                }
            }
        });
        historyFooter.addView(footerView);
        historyListView.addFooterView(historyFooter);
    }

    private void clearHistoryState() {
    }

    private boolean historyExpanded = false;

    /**
     * Makes both the footer and its button visible again, since hideHistoryFooter and a clear hide
     * the button itself. A null or empty label keeps the current text.
     */
    private void showHistoryFooter(String btnText) {
        if (historyFooter != null) {
            historyFooter.setVisibility(View.VISIBLE);
            TextView footerAction = (TextView) historyFooter
                    .findViewById(R.id.tv_search_history_action);
            footerAction.setVisibility(View.VISIBLE);
            updateFooterState();
            if (!TextUtils.isEmpty(btnText)) {
                footerAction.setText(btnText);
            }
        }
    }

    private void updateFooterState() {
    }

    private void hideHistoryFooter() {
        if (historyFooter != null) {
            historyFooter.setVisibility(View.GONE);
            TextView footerAction = (TextView) historyFooter
                    .findViewById(R.id.tv_search_history_action);
            footerAction.setVisibility(View.GONE);
        }
    }

    /**
     * The hot-word grid is a second footer of the history list and stays hidden until showHotWords
     * finds words.
     */
    private void initHotSearch() {
        hotSearchView = View.inflate(this, R.layout.hot_search_view, null);
        hotGridView = (GridView) hotSearchView.findViewById(R.id.gv_hot);
        hotBgLayout = (LinearLayout) hotSearchView.findViewById(R.id.ll_bg);
        hotAdapter = new HotAdapter();
        hotAdapter.setData(hotWords);
        hotGridView.setAdapter(hotAdapter);
        historyListView.addFooterView(hotSearchView);
        hotGridView.setOnItemClickListener(itemClickListener);
        hotSearchView.setVisibility(View.GONE);


        loadHotWords();
    }

    private void loadHotWords() {
        searchLoader.loadHotWords();
    }

    /**
     * Shared by the history list and the hot grid. A GridView is not a ListView, so the instanceof
     * check tells them apart, and position indexes historyShown or hotWords. The setText change is
     * skipped through skipTextChange. The report comes after search, so keyword already holds the
     * word; it is reported as a hot word, as a suggestion if the list was showing suggestions, or
     * as a history word.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                String word;
                int scene;
                if (parent instanceof ListView) {
                    word = historyShown.get(position);
                    scene = 0;
                } else {
                    word = hotWords.get(position);
                    scene = 1;
                }

                skipTextChange = false;
                searchInput.setText(word);
                search(true, word);

                if (scene != 0) {
                    reportSearchAction("热词");
                } else {
                    if (inSearchMode) {
                        reportSearchAction("关联词");
                    } else {
                        reportSearchAction("历史");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private void initTitleBar() {
        View titleContent = LayoutInflater.from(this).inflate(R.layout.news_search_titile_content, null);
        searchInput = (ClearEditText) titleContent.findViewById(R.id.search_input_text);
        cancelText = (TextView) titleContent.findViewById(R.id.cancel_text);
        titleView.setBarCustomView(titleContent);
        // The hint comes from the global config under a key that carries the current zone number;
        // for example, zone 2 reads news_search_page_hint_2. A missing key falls back to the
        // built-in hint, and an empty value leaves the hint unchanged.
        GlobalCfgManager.getInstance().getCfg().subscribe(new Consumer() {
            @Override
            public void accept(@NonNull Object o) {
                applyHint((JSONObject) o);
            }

            public void applyHint(@NonNull JSONObject cfg) {
                String result = cfg.optString(String.format("news_search_page_hint_%d",
                        ZoneManager.getInstance().getCurrentZone()), "搜索资讯、图集");
                if (!TextUtils.isEmpty(result)) {
                    searchInput.setHint(result);
                }
            }
        });
        searchInput.setHintDispearedWhenEntering(true);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!skipTextChange) {
                    skipTextChange = true;
                    return;
                }
                emptyView2.setVisibility(View.GONE);

                // Empty input switches back to browsing: hot words, collapsed history with its
                // footer, and cleared results. Any text switches to suggestion mode and replaces a
                // pending suggestion task with one due 50 ms later, so fast typing sends a single
                // request for the latest text.
                if (s.length() == 0) {
                    inSearchMode = false;
                    showHotWords();
                    historyShown.clear();
                    refreshHistoryView();
                    historyListView.setVisibility(View.VISIBLE);
                    resultListView.setVisibility(View.GONE);
                    resultAdapter.clearEntries();
                } else {
                    inSearchMode = true;
                    hotSearchView.setVisibility(View.GONE);
                    hideHistoryFooter();
                    historyListView.setVisibility(View.VISIBLE);
                    resultListView.setVisibility(View.GONE);
                    historyShown.clear();
                    handler.removeCallbacks(searchRunnable);
                    // searchRunnable reads the input when it runs, not when it is posted.
                    handler.postDelayed(searchRunnable, 50);
                }
                historyAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                boolean result = false;
                // Only the keyboard's search action is consumed; other actions return false for
                // default handling. The report is sent only for non-empty input, which is also the
                // only case that starts a search.
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    searchFromInput(true);
                    result = true;
                    if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                        reportSearchAction("输入");
                    }
                }
                return result;
            }
        });

        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Called before every search and on any touch of the history list.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput
                .getWindowToken(), 0);
        searchInput.clearFocus();
    }

    private QTListView.IXListViewListener listViewListener = new QTListView.IXListViewListener() {

        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            // 加载更多
            search(false, keyword);
        }
    };

    /**
     * Next page to request. Starts at 1, is reset by a new search, and goes up only when a
     * successful result says more pages remain.
     */
    int page = 1;

    private Handler handler = new Handler();
    /**
     * Cancels the loader's current work, then asks for suggestions for the current input; blank
     * input sends nothing.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            String word = searchInput.getText().toString().trim();
            if (!TextUtils.isEmpty(word)) {
                searchLoader.cancelLoad();
                searchLoader.loadKeywords(word);
            }
        }
    };

    /**
     * True while the input holds text. History rows then show suggestions with a search icon and
     * no remove button, and suggestion results that arrive after it turns false are dropped.
     */
    boolean inSearchMode = false;

    /**
     * Side dividers show only on odd positions. The bottom divider is hidden on the last pair or
     * the last single item: with 6 words, positions 4 and 5 hide it; with 5 words, only position 4
     * does.
     */
    static class HotAdapter extends ListAdapter<HotViewHolder, String> {
        @Override
        public void bindView(HotViewHolder holder, String data, int position) {
            if (!TextUtils.isEmpty(data)) {
                holder.contentText.setText(data);
            }

            if (position % 2 == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            int count = getCount();
            int showCount = 1;
            if (count % 2 == 0) {
                showCount = 2;
            }
            holder.bottomDivider.setVisibility(position >= count - showCount ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @ContentView(layoutId = R.layout.news_search_hot_item)
    public static class HotViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.tv_content)
        TextView contentText;
        @InjectView(viewId = R.id.divider)
        View divider;
        @InjectView(viewId = R.id.item_bottom_divider)
        View bottomDivider;
    }

    /**
     * An inner class, because its remove buttons edit the activity's historyList and footer state.
     */
    class HistoryAdapter extends ListAdapter<HistoryViewHolder, String> {
        @Override
        public void bindView(HistoryViewHolder holder, String data, final int position) {
            if (!TextUtils.isEmpty(data)) {
                holder.contentText.setText(data);
            }

            if (inSearchMode) {
                holder.closeIcon.setVisibility(View.GONE);

                Drawable drawable = getResources().getDrawable(R.drawable.search_icon_gray);
                holder.contentText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                holder.closeIcon.setVisibility(View.VISIBLE);

                holder.closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // position indexes historyShown, which lines up with historyList here
                            // because the collapsed view holds the first two words and the
                            // expanded view holds them all. Out-of-range positions are ignored.
                            // Removing the last word hides the footer. When expanded, the same row
                            // is removed from the adapter's data. When collapsed, the first two
                            // words are rebuilt, so a third word can move up.
                            if (historyList.size() == 0 || position >= historyList.size()) {
                                return;
                            }
                            historyList.remove(position);
                            if (historyList.size() == 0) {
                                HistoryAdapter.this.data.clear();
                                hideHistoryFooter();
                                clearHistoryState();
                                historyAdapter.notifyDataSetChanged();
                            } else if (historyExpanded) {
                                HistoryAdapter.this.data.remove(position);
                                historyAdapter.notifyDataSetChanged();
                            } else {
                                HistoryAdapter.this.data.clear();
                                refreshHistoryView();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                Drawable drawable = getResources().getDrawable(R.drawable.clock_icon);
                holder.contentText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    @ContentView(layoutId = R.layout.news_search_history_item)
    public static class HistoryViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.tv_content)
        TextView contentText;
        @InjectView(viewId = R.id.iv_close)
        ImageView closeIcon;
    }

    /**
     * Runs on the UI thread and shows suggestions only if the input still holds text; a failed or
     * empty result leaves the current rows in place.
     */
    @Override
    public void onKeywordsLoaded(boolean success, final List<String> keywords) {
        if (success && keywords != null && keywords.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!inSearchMode) {
                        return;
                    }
                    historyShown.clear();
                    historyShown.addAll(keywords);
                    historyAdapter.notifyDataSetChanged();

                    historyListView.setOnItemClickListener(itemClickListener);
                }
            });
        }
    }

    /**
     * Cached hot words (FROM_LOCAL) are used like fresh ones; a failed or empty load leaves the
     * grid as it was.
     */
    @Override
    public void onHotWordsLoaded(Downloader.ResultCode resultCode, final List<String> words) {
        if ((resultCode == Downloader.ResultCode.SUCCESS || resultCode == Downloader.ResultCode.FROM_LOCAL) && words != null && words.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hotWords.clear();
                    hotWords.addAll(words);
                    hotAdapter.notifyDataSetChanged();

                    showHotWords();
                }
            });
        }
    }

    /**
     * Always closes the progress dialog and stops the load-more spinner first. A success with
     * items shows the result list, replaces or appends according to newSearch, and enables
     * load-more from hasMore; for example, page 1 with hasMore true makes page 2 the next request.
     * A success with no items shows a toast if earlier pages are listed, otherwise shows the empty
     * view with hot words, and in both cases reports no result. Any other code only shows a toast.
     */
    @Override
    public void onSearchResult(final Downloader.ResultCode resultCode, final NewsResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                emptyView2.setVisibility(View.GONE);
                resultListView.stopLoadMore();
                if (resultCode == Downloader.ResultCode.SUCCESS) {
                    if (result != null && result.newsList != null && result.newsList.size() > 0) {
                        resultListView.setVisibility(View.VISIBLE);
                        historyListView.setVisibility(View.GONE);
                        if (newSearch) {
                            resultAdapter.setEntries(result.newsList);
                        } else {
                            resultAdapter.appendEntries(result.newsList);
                        }
                        resultListView.setPullLoadEnable(result.hasMore);
                        if (result.hasMore) {
                            page++;
                        }
                    } else {
                        if (resultAdapter.getCount() > 0) {
                            UIUtil.showToast(activity, "获取数据失败！", false);
                        } else {
                            emptyView2.setVisibility(View.VISIBLE);
                            resultListView.setVisibility(View.GONE);
                            showHotWords();
                            hideHistoryFooter();
                            historyShown.clear();
                            historyAdapter.notifyDataSetChanged();
                            historyListView.setVisibility(View.VISIBLE);
                        }
                        reportNoResult();
                    }
                } else {
                    UIUtil.showToast(activity, "网络不稳定，请稍后再试！", false);
                }

            }
        });
    }

    /**
     * Sends the last searched keyword together with the entry type; nothing is sent before a
     * keyword is set.
     */
    private void reportSearchAction(String type) {
        try {
            if (!TextUtils.isEmpty(keyword)) {
                Properties properties = new Properties();
                properties.put("type", type);
                properties.put("word", keyword);
                MtaHelper.traceEvent("资讯搜索_搜索行为统计", properties);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts searches that returned no items, keyed by the last searched word.
     */
    private void reportNoResult() {
        try {
            if (!TextUtils.isEmpty(keyword)) {
                Properties properties = new Properties();
                properties.setProperty("word", keyword);

                MtaHelper.traceEvent("资讯搜索_搜索无结果次数", properties);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the hot-word section only once words exist, so it stays hidden when none have loaded.
     */
    private void showHotWords() {
        if (hotSearchView != null && hotWords != null && hotWords.size() > 0) {
            hotSearchView.setVisibility(View.VISIBLE);
        }
    }
}
