/*
 * Shows one comic's detail page, starting from a cartoonId extra: it loads the comic's detail,
 * then its chapter list, and fills the header, a chapter grid and a read button. The two loads run
 * one after the other through the single loader field and the shared loadCallback. The detail
 * callback starts the chapter load, so loader ends up as the chapter loader, whose seq-to-cid map
 * the read button uses. A handler message hides the content if no successful detail result arrives
 * within five seconds. The last chapter the user opened is kept in lastSeenSeqNo and saved per
 * account through CacheDao.
 */
package com.tencent.qt.sns.activity.info.cartoon;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.component.views.ExpandableTextView;
import com.tencent.component.views.MyGridView;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.db.cache.CacheDao;
import com.tencent.qt.sns.db.cache.CacheInfo;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CartoonDetailActivity extends TitleBarActivity {
    @InjectView(viewId = R.id.gv_chapter)
    private MyGridView chapterGrid;
    @InjectView(viewId = R.id.tv_name)
    private TextView nameView;
    @InjectView(viewId = R.id.iv_cover)
    private RoundedImageView coverView;
    @InjectView(viewId = R.id.tv_update_time)
    private TextView updateTimeView;
    @InjectView(viewId = R.id.tv_artist_name)
    private TextView artistView;
    @InjectView(viewId = R.id.tv_newest)
    private TextView newestView;
    @InjectView(viewId = R.id.btn_read)
    private Button readButton;
    @InjectView(viewId = R.id.expand_text_view)
    private ExpandableTextView briefView;
    @InjectView(viewId = R.id.content_view)
    private LinearLayout contentView2;
    @InjectView(viewId = R.id.tv_sort)
    private TextView sortView;

    /**
     * The id travels in the "cartoonId" extra that initData reads back; an empty id leaves the
     * page unloaded.
     */
    public static void start(Context context, String cartoonId) {
        Intent intent = new Intent(context, CartoonDetailActivity.class);
        intent.putExtra("cartoonId", cartoonId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cartoon_detail_activity;
    }

    /**
     * Carries the load timeout message (what == 1) that loadDetail arms and the load callbacks
     * remove.
     */
    private final Handler handler = new ActivityHandler(this);
    private CartoonItem cartoonItem;
    /**
     * Reader page URL, filled first with the comic id and then with a chapter cid; both the read
     * button and the grid cells use it.
     */
    private String urlFormat = "http://m.comics.example/Comic/view/id/%s/cid/%s";
    /**
     * Holds the detail loader first and is then replaced by the chapter loader in loadChapters;
     * the timeout's cancel and getCidBySeq act on whichever loader is current.
     */
    private CartoonLoader loader;
    private ChapterListAdapter chapterAdapter;
    String cartoonId;
    /**
     * Starts true while the loader delivers the list highest seq first; the sort label flips it.
     */
    private boolean ascending = true;


    private static class ActivityHandler extends Handler {
        private WeakReference<CartoonDetailActivity> activityRef;

        ActivityHandler(CartoonDetailActivity activity) {
            activityRef = new WeakReference<CartoonDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is weak, so a pending delayed message does not keep a finished
            // activity alive; once the activity is gone the message is dropped.
            CartoonDetailActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Fires 5000 ms after loadDetail unless a success removed it: it closes the
                    // spinner, shows the empty view and cancels the pending download.
                    case 1:
                        activity.dismissProgressDialog();
                        activity.setContentHidden(true);
                        activity.loader.cancel();
                        break;
                }
            }
        }
    }

    @Override
    protected void initContentView() {
        super.initContentView();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // The @InjectView fields stay null until this call fills them from the layout.
        InjectUtil.injectViews(this, this);
    }

    /**
     * Switches between the loaded content and the base class's empty view, closing the progress
     * dialog first in both cases.
     */
    public void setContentHidden(boolean isHidden) {
        dismissProgressDialog();
        if (isHidden) {
            contentView2.setVisibility(View.GONE);
            showEmptyView();
        } else {
            contentView2.setVisibility(View.VISIBLE);
            hideEmptyView();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Without an id nothing below runs: no load starts and the sort label gets no listener.
        cartoonId = getIntent().getStringExtra("cartoonId");
        setTitle("漫画详情");
        if (!TextUtils.isEmpty(cartoonId)) {
            // These are placeholders until the detail result arrives; the read button stays
            // disabled until a chapter list with a last chapter id has loaded.
            nameView.setText("");
            artistView.setText(String.format("作者：%s", ""));
            updateTimeView.setText(String.format("更新时间：%s", ""));
            newestView.setText("最新话：");
            briefView.setText("");

            readButton.setEnabled(false);
            // The stored last-seen chapter is read before loading, so the detail callback can
            // decide whether to show the newest chapter text.
            loadCachedRecord();
            loadDetail();

            sortView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label and icon show the order about to be applied, then the flag flips
                    // and the adapter's list is re-sorted in place. For example, starting from
                    // true, one tap shows 正序 and calls sortChapters(false), which sorts with
                    // ascendingComparator, lowest seq first.
                    if (ascending) {
                        sortView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sort_asc, 0, 0, 0);
                        sortView.setText("正序");
                    } else {
                        sortView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sort_desc, 0, 0, 0);
                        sortView.setText("倒序");
                    }
                    ascending = !ascending ? true : false;

                    if(loader != null) {
                        // Sorting waits until the chapter adapter has data; because the adapter's
                        // own list is rearranged, notifyDataSetChanged is enough to redraw it.
                        if(chapterAdapter != null && chapterAdapter.getData() != null && chapterAdapter.getData().size() > 0) {
                            loader.sortChapters(ascending, chapterAdapter.getData());
                            chapterAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    private CacheDao cacheDao;
    /**
     * Grid number (seqNum + 1) of the last opened chapter, or latedSeqNo when the read button
     * falls back; null when nothing is recorded.
     */
    private String lastSeenSeqNo;

    private void loadCachedRecord() {
        // The cache is keyed by the logged-in uin, so each account keeps its own last-read
        // chapter; an empty stored value leaves lastSeenSeqNo null.
        cacheDao = new CacheDao(this, AuthorizeSession.getInstance().getUin());
        CacheInfo cacheInfo = cacheDao.findReadedChapter(cartoonId);
        if (cacheInfo != null) {
            if (!TextUtils.isEmpty(cacheInfo.value)) {
                lastSeenSeqNo = cacheInfo.value;
            }
        }
    }

    private void refreshLastSeen() {
        // This runs on every resume, so returning from the reader shows the chapter just opened;
        // with nothing recorded, the newest-chapter text from the detail callback stays.
        if (!TextUtils.isEmpty(lastSeenSeqNo)) {
            String text = "上次看到:<font color=\"#ef6f2e\">【" + lastSeenSeqNo + "】</font>";
            newestView.setText(Html.fromHtml(text));
            readButton.setText("继续阅读");

            //refresh grid selection
            if(chapterAdapter != null) {
                // Re-binds the cells so that the highlighted chapter follows lastSeenSeqNo.
                chapterAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLastSeen();
    }

    private void loadDetail() {
        loader = new CartoonLoader(CartoonLoader.Type.detail, cartoonId);
        loader.setCallback(loadCallback);
        // startLoad returns false when the URL is empty or the download could not be created, and
        // the page then shows the empty view at once.
        if (loader.startLoad(false)) {
            showProgressDialog();
            // Any earlier timeout is dropped before a new five-second one is armed.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 5000);
        } else {
            setContentHidden(true);
        }
    }

    private void loadChapters() {
        // No timeout is armed for this request, and a failed start is ignored.
        loader = new CartoonLoader(CartoonLoader.Type.charpters, cartoonId);
        loader.setCallback(loadCallback);
        loader.startLoad(false);
    }

    /**
     * Both loaders share this callback. Only SUCCESS results change the page, so a FROM_LOCAL
     * result only closes the dialog.
     */
    CartoonLoader.LoadCallback loadCallback = new CartoonLoader.LoadCallback() {
        @Override
        public void onDetailLoaded(Downloader.ResultCode rc, final CartoonItem item) {
            dismissProgressDialog();
            if (Downloader.ResultCode.SUCCESS == rc) {
                // The timeout is removed before the UI work is posted, so a late timeout cannot
                // hide content that has just arrived.
                handler.removeMessages(1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (item != null) {
                            // Kept so that the read button can fall back to latedSeqNo.
                            cartoonItem = item;
                            TGPImageLoader.displayImage(item.coverUrl, coverView);
                            nameView.setText(item.title);

                            if(!TextUtils.isEmpty(item.title)) {
                                CartoonDetailActivity.this.setTitle(item.title);
                            }

                            artistView.setText(String.format("作者：%s", item.artistName));
                            updateTimeView.setText(String.format("更新时间：%s", formatUpdateTime(item.updateTime)));
                            // A stored last-seen chapter takes priority, and refreshLastSeen shows
                            // that text instead.
                            if (TextUtils.isEmpty(lastSeenSeqNo)) {
                                String text = "最新话:<font color=\"#ef6f2e\">【" + item.latedSeqNo + "】</font>";
                                newestView.setText(Html.fromHtml(text));
                            }
                            briefView.setText(item.briefIntrd);

                            // The chapter list is requested only after a non-null detail, so a
                            // failed detail parse leaves the grid empty.
                            loadChapters();
                        }
                    }
                });
            }
        }

        @Override
        public void onChaptersLoaded(Downloader.ResultCode rc, final CartoonItem item) {
            dismissProgressDialog();
            if (Downloader.ResultCode.SUCCESS == rc) {
                handler.removeMessages(1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or unparsed chapter list leaves the read button disabled and
                        // the grid without an adapter.
                        if (item != null && item.chapters != null && item.chapters.size() > 0) {
                            try {
                                if (!TextUtils.isEmpty(item.lastChapterId)) {
                                    final String lastChapterId = item.lastChapterId;
                                    readButton.setEnabled(true);
                                    readButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String cid = null;
                                            // Numbers stored from the grid are seqNum + 1, so
                                            // subtracting 1 gives the seq key; for example, a
                                            // stored "5" looks up seq 4 in the chapter loader's
                                            // map.
                                            if (!TextUtils.isEmpty(lastSeenSeqNo) && loader != null) {
                                                cid = loader.getCidBySeq(Integer.valueOf(lastSeenSeqNo) - 1);
                                            }
                                            // With no record, or no chapter for that seq, the
                                            // button opens the last chapter and records latedSeqNo
                                            // as seen.
                                            if(TextUtils.isEmpty(cid)) {
                                                if (cartoonItem != null) {
                                                    cacheDao.saveReadedChapter(cartoonId, cartoonItem.latedSeqNo);
                                                    lastSeenSeqNo = cartoonItem.latedSeqNo;
                                                }
                                                cid = lastChapterId;
                                            }

                                            String url = String.format(urlFormat, cartoonId, cid);
                                            WebUtils.openWebPageUrl(CartoonDetailActivity.this, url);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The adapter shares item.chapters, which is the list that
                            // sortChapters later reorders in place.
                            chapterAdapter = new ChapterListAdapter(item.chapters);
                            chapterGrid.setAdapter(chapterAdapter);
                        }
                    }
                });
            }
        }
    };

    /**
     * updateTime is in seconds, hence the * 1000 for Date. For example, 0 becomes 1970.01.01 when
     * the default time zone is UTC, because the formatter uses the device's time zone.
     */
    public String formatUpdateTime(long serverTime) {
        Date date = new Date(serverTime * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(date);
    }

    class ChapterListAdapter extends ListAdapter<ChapterItemViewHolder, CartoonItem.Chapter> {
        ChapterListAdapter(List<CartoonItem.Chapter> data) {
            setData(data);
        }

        @Override
        public void bindView(ChapterItemViewHolder view, final CartoonItem.Chapter item, int position) {
            // Cells show 1-based numbers, so seqNum 0 is shown as 1.
            view.textView.setText(String.valueOf(item.seqNum + 1));


            final String url = String.format(urlFormat, cartoonId, item.cid);
            // The highlight compares the stored number with the cell's own label, both of which
            // are seqNum + 1.
            if (!TextUtils.isEmpty(lastSeenSeqNo) && lastSeenSeqNo.equals(view.textView.getText().toString())) {
                view.textView.setSelected(true);
                view.textView.setTextColor(getResources().getColor(R.color.text_normal_coin));
            } else {
                view.textView.setSelected(false);
                view.textView.setBackgroundResource(R.drawable.btn_map_choose_bg);
                view.textView.setTextColor(getResources().getColor(R.color.text_normal_dark_gray));
            }

            view.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the chapter, then records it as last seen unless it already is;
                    // onResume's refreshLastSeen shows the new value.
                    WebUtils.openWebPageUrl(CartoonDetailActivity.this, url);

                    if (TextUtils.isEmpty(lastSeenSeqNo) || !lastSeenSeqNo.equals(Integer.toString(item.seqNum + 1))) {
                        lastSeenSeqNo = Integer.toString(item.seqNum + 1);
                        cacheDao.saveReadedChapter(cartoonId, lastSeenSeqNo);
                    }
                }
            });
        }
    }

    @ContentView(layoutId = R.layout.cartoon_chapter_grid_item)
    public static class ChapterItemViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.textView1)
        TextView textView;
    }
}
