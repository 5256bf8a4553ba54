/*
 * Shows one comment list, chosen by comment type, inside a pull-to-refresh sticky-header list, and
 * keeps the list, title, empty view and refresh mode in step with a CommentModel. Arguments built
 * by createArguments are read in handleArguments. initViews then wires the list, builds the model
 * and adapter, and registers for EventBus events. loadData and loadMore ask the model for data,
 * and its DataChangeNotify callbacks return through loadCommentList and updateEmptyState, which
 * post their view changes to the UI thread. A shared extras map carries the model, comment manager
 * and scroll-position hints to the item views, and an optional CommentTopic host activity takes
 * over the title, empty state and header.
 */
package com.tencent.wegame.comment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.IAdapterView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.log.TLog;
import com.tencent.wegame.comment.dataprovide.ProtoManager;
import com.tencent.wegame.comment.manage.CommentManager;
import com.tencent.wegame.comment.model.AllCommentModel;
import com.tencent.wegame.comment.model.AllInPageCommentModel;
import com.tencent.wegame.comment.model.ChildCommentModel;
import com.tencent.wegame.comment.model.CommentEntity;
import com.tencent.wegame.comment.model.CommentModel;
import com.tencent.wegame.comment.model.CommentTipsEntity;
import com.tencent.wegame.comment.model.CommentTitleEntity;
import com.tencent.wegame.comment.model.EmptyTitleEntity;
import com.tencent.wegame.comment.model.MainCommentModel;
import com.tencent.wegame.comment.model.PartOfPageCommentModel;
import com.tencent.wegame.comment.utils.ChangeBaseLineSpan;
import com.tencent.wegame.comment.utils.CommentViewUtil;
import com.tencent.wegame.comment.view.CommentChildTitleViewStyle;
import com.tencent.wegame.comment.view.CommentChildTitleViewStyleV2;
import com.tencent.wegame.comment.view.CommentInputBannerView;
import com.tencent.wegame.comment.view.CommentItemViewStyle;
import com.tencent.wegame.comment.view.CommentMoreItemViewStyle;
import com.tencent.wegame.comment.view.CommentStartViewStyle;
import com.tencent.wegame.comment.view.CommentTipsViewStyle;
import com.tencent.wegame.comment.view.EmptyTitleViewStyle;
import com.tencent.wegame.common.config.CommentAppIdConfig;
import com.tencent.wegame.common.listview.Pull2RefreshStickyListView;
import com.tencent.wegame.common.utils.CollectionUtils;
import com.tencent.wegame.common.utils.NetworkStateUtils;
import com.tencent.wegame.quickpage.QuickPageFragment;
import com.tencent.wegame.quickpage.adapter.BaseViewAdapter;
import com.tencent.wegame.quickpage.adapter.QuickPageViewHolder;
import com.tencent.wegame.quickpage.adapter.model.BaseItemViewEntity;
import com.tencent.wegame.quickpage.adapter.model.ViewItemBuilder;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CommentFragment extends QuickPageFragment {

    /**
     * Stays null if the inflated comment_list view is not an IAdapterView; much of the code then
     * casts it to Pull2RefreshStickyListView or PullToRefreshBase.
     */
    protected IAdapterView listView;
    protected CommentAdapter adapter;

    private CommentModel model;
    private CommentModel.DataChangeNotify dataChangeNotify;



    private View emptyView;
    private TextView emptyText;

    private CommentType commentType;
    protected int appId;
    protected String topicId;


    /**
     * Holder of the tips header added by addTipsView; it is null when no tips view was added, and
     * the hide event then does nothing.
     */
    private QuickPageViewHolder tipsViewHolder;


    /**
     * Target of an optional "scroll to this comment" request; an empty positionCommentId turns
     * locating off in loadCommentList.
     */
    private CommentType positionCommentType;
    private String positionCommentId;
    private CommentEntity parentComment;

    /**
     * A single map shared by every item view through the adapter and the tips view, so entries
     * written here later (scroll position, empty height) are seen by the item views on their next
     * bind.
     */
    private HashMap<String, Object> extras = new HashMap<>();
    /**
     * Shared with AllCommentModel-based models, which fill in the title positions the sticky
     * header code in CommentAdapter reads back.
     */
    private CommentListTitleHelper titleHelper = new CommentListTitleHelper();

    private CommentManager commentManager;


    /**
     * Replaces a null comment type with ALL and null ids with "", so handleArguments reads
     * non-null values for those keys.
     */
    @NonNull
    public static Bundle createArguments(int app_id, String topic_id, CommentType commentType, CommentEntity parentComment, CommentType positionCommentType, String positionCommentId) {
        Bundle bundle = new Bundle();
        bundle.putInt("app_id_key", app_id);
        bundle.putSerializable("comment_type_key", commentType == null ? CommentType.ALL : commentType);
        bundle.putString("topic_id_key", topic_id == null ? "" : topic_id);
        bundle.putSerializable("parant_comment_key", parentComment);
        bundle.putSerializable("position_comment_type_key", positionCommentType);
        bundle.putString("position_comment_id_key", positionCommentId == null ? "" : positionCommentId);
        return bundle;
    }

    /**
     * Reads back the keys written by createArguments; this runs before initViews, which needs
     * commentType for initModel.
     */
    @Override
    protected void handleArguments(@NonNull Bundle bundle, Bundle savedInstanceState) {
        super.handleArguments(bundle, savedInstanceState);
        appId = bundle.getInt("app_id_key");
        commentType = (CommentType) bundle.getSerializable("comment_type_key");
        topicId = bundle.getString("topic_id_key");
        positionCommentType = (CommentType) bundle.getSerializable("position_comment_type_key");
        positionCommentId = bundle.getString("position_comment_id_key");
        parentComment = (CommentEntity) bundle.getSerializable("parant_comment_key");

        // Seeds the position hints with -1, meaning no comment to highlight, until loadCommentList
        // finds one.
        extras.put("modelPostion", -1);
        extras.put("modelPostionCommentId", positionCommentId);
    }


    /**
     * A CommentTopic host receives only the count; otherwise the activity title becomes the type
     * name plus "(count)", and other types such as ALL_IN_PAGE and PART_OF_PAGE leave the title
     * untouched.
     */
    private void updateTitle() {
        if(isHostedByCommentTopic()) {
            ((CommentTopic)getActivity()).updateCommentCount(model.getTotalCount());
            return;
        }

        if(CommentType.ALL != commentType && CommentType.CHILD_COMMENT_HOT != commentType && CommentType.CHILD_COMMENT_TIME != commentType
                && CommentType.COMMENT_HOT != commentType && CommentType.COMMENT_FRIEND != commentType && CommentType.COMMENT_NEWEST != commentType)
            return;

        String titleString = CommentViewUtil.getCommentTypeName(getContext(), commentType, false);
        final SpannableStringBuilder ssb = new SpannableStringBuilder(titleString);
        // For a count of 12 the suffix is "(12)", and the two spans cover only index 0 "(" and
        // index 3 ")", so the digits keep their baseline.
        if(model.getTotalCount() > 0) {
            SpannableString span = new SpannableString("(" + model.getTotalCount() + ")");
            span.setSpan(new ChangeBaseLineSpan(getContext(), 2), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ChangeBaseLineSpan(getContext(), 2), span.length() - 1, span.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(span);
        }

        // The title is set on the UI thread, and only while the fragment is still attached to an
        // activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(getActivity() != null)
                    getActivity().setTitle(ssb);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.comment_fragment_page;
    }

    /**
     * The order matters: listView must be set before setupRefreshListener, initModel must run
     * before createAdapter puts the model into extras, and the tips and host headers are added
     * before the adapter is set.
     */
    @Override
    protected void initViews(final View rootView) {
        emptyView = rootView.findViewById(R.id.comment_empty_view);
        emptyText = (TextView) rootView.findViewById(R.id.empty_view_text);

        emptyView.setVisibility(View.GONE);
        // Tapping the empty text restores pull-down-only mode and reloads from the start.
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Pull2RefreshStickyListView) listView).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                loadData();
            }
        });


        View listRawView = rootView.findViewById(R.id.comment_list);
        if (listRawView instanceof IAdapterView) {
            listView = (IAdapterView) listRawView;
        }

        setupRefreshListener();

        initModel();

        initCommentManager();

        createAdapter();

        if(model.isNeedShowWrongTips()) {
            addTipsView();
        }

        updateTitle();

        // When hosted by a CommentTopic, the host's header view becomes a list header;
        // onModelDataChanged later measures it to size an empty placeholder.
        if (isHostedByCommentTopic()) {
            headerView = ((CommentTopic)getActivity()).getHeaderView();
            ((Pull2RefreshStickyListView) listView).getRefreshableView().addHeaderView(headerView);
        }

        if (getActivity() instanceof CommentScrollMonitor) {
            ((Pull2RefreshStickyListView) listView).getRefreshableView().setOnScrollListener((CommentScrollMonitor) getActivity());
        }

        listView.setAdapter(adapter);

        // Registration here is matched by the unregister in onDestroy; it delivers the
        // CommentTipsEntity event to onCommentTipsHideEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Hook for subclasses; the default null is still stored in extras under "commentManager".
     */
    protected CommentManager createCommentManager() {
        return null;
    }

    private void initCommentManager() {
        commentManager = createCommentManager();
        extras.put("commentManager", commentManager);
    }

    private boolean isHostedByCommentTopic() {
        return getActivity() != null && getActivity() instanceof CommentTopic;
    }

    /**
     * Builds a one-off item view for a CommentTipsEntity outside the adapter, binds it, and
     * attaches it as a list header so it sits above every comment.
     */
    private void addTipsView() {
        CommentTipsEntity commentTipsEntity = new CommentTipsEntity();
        ViewItemBuilder viewItemBuilder = new ViewItemBuilder.Factory().registerClass(CommentTipsViewStyle.class).build();
        BaseItemViewEntity baseItemViewEntity =  viewItemBuilder.getViewItemEntity(commentTipsEntity);
        baseItemViewEntity.setExtra(extras);
        tipsViewHolder = baseItemViewEntity.createItemViewHolder(getActivity(), null, baseItemViewEntity.getMetaData().getLayoutResId(), 0, 0);
        // Falls back to a plain holder built from the same layout when the entity does not create
        // its own.
        if(tipsViewHolder == null)
            tipsViewHolder = QuickPageViewHolder.create(getActivity(), null, null, baseItemViewEntity.getMetaData().getLayoutResId(), 0);

        if(tipsViewHolder != null) {
            baseItemViewEntity.convert(tipsViewHolder, 0, 1, true);
            ((Pull2RefreshStickyListView) listView).getRefreshableView().addHeaderView(tipsViewHolder.getItemView());
        }
    }

    /**
     * Hides only the tips_layout inside the header; the header view itself stays in the list.
     */
    @Subscribe
    public void onCommentTipsHideEvent(CommentTipsEntity date) {
        if(tipsViewHolder != null) {
            View tipsLayout = tipsViewHolder.getItemView().findViewById(R.id.tips_layout);
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Host header taken from the CommentTopic activity; it is null when there is no such host.
     */
    private View headerView;
    /**
     * Current listener on headerView, kept so onModelDataChanged can remove it before adding a new
     * one.
     */
    View.OnLayoutChangeListener layoutChangeListener;
    /**
     * Chooses the model class from commentType and attaches the callback through which every load,
     * update and error reaches this fragment.
     */
    private CommentModel initModel() {

        switch (this.commentType) {
            case COMMENT_HOT:
            case COMMENT_FRIEND:
            case COMMENT_NEWEST:
                model = new MainCommentModel(this.appId, this.commentType, this.topicId);
                break;
            case CHILD_COMMENT_HOT:
            case CHILD_COMMENT_TIME:
                model = new ChildCommentModel(this.appId, this.commentType, this.topicId, parentComment);
                break;
            case ALL_IN_PAGE:
                model = new AllInPageCommentModel(this.appId, this.commentType, this.topicId);
                ((AllCommentModel) model).setTitleHelper(titleHelper);
                break;
            case PART_OF_PAGE:
                model = new PartOfPageCommentModel(this.appId, this.topicId);
                break;
            // Any type not listed above, as well as ALL, falls back to AllCommentModel.
            case ALL:
            default:
                model = new AllCommentModel(this.appId, this.commentType, this.topicId);
                ((AllCommentModel) model).setTitleHelper(titleHelper);
        }

        // The callbacks return early once the fragment is destroyed, so late network replies do
        // not touch released views.
        dataChangeNotify = new CommentModel.DataChangeNotify() {
            @Override
            public void onModelLoaded(final CommentModel model) {
                TLog.log(TAG, "dataChanged modle=" + model.toString());
                if(isDestroyed_()) return;

                onModelDataChanged(model);
            }

            @Override
            public void onModelUpdated(CommentModel model) {
                // Updates are handled exactly like a fresh load.
                onModelLoaded(model);
            }

            // On error the current comments are shown again with no next page, and the error text
            // goes to the empty view or, when there are comments, to a tip.
            @Override
            public void onError(String error) {
                if(isDestroyed_()) return;

                List<CommentEntity> datas = CommentFragment.this.model.getComments();
                loadCommentList(datas, datas.size(), false);
                updateEmptyState(CollectionUtils.isEmpty(datas), model.isHasNextPage(), error);
                updateTitle();
            }
        };

        this.model.setDataChangeNotify(dataChangeNotify);
        return this.model;
    }

    /**
     * Refreshes the title, then shows the comments. The special branch applies only when a
     * CommentTopic host shows its header and the first entry is an EmptyTitleEntity placeholder.
     */
    private void onModelDataChanged(final CommentModel model) {
        updateTitle();

        final List<CommentEntity> datas = model.getComments();

        if(this.isHostedByCommentTopic() && !CollectionUtils.isEmpty(datas) && datas.get(0) instanceof EmptyTitleEntity && headerView != null) {
            // Removes the previous listener so repeated loads do not stack listeners that each
            // reload the list.
            if(layoutChangeListener != null) {
                headerView.removeOnLayoutChangeListener(layoutChangeListener);
            }
            int topHeight = headerView.getHeight();
            // The placeholder height is the list height minus the header height, for example 1200
            // - 400 = 800 pixels.
            extras.put("commentEmptyHeight", listView.getListView().getHeight() - topHeight);
            loadCommentList(datas, model.getTotalCount(), false);

            // Whenever the header's bounds change, the placeholder height is recomputed and the
            // same list is reloaded, so the placeholder keeps filling the space below the header.
            headerView.addOnLayoutChangeListener(layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if(left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        int topHeight = headerView.getHeight();
                        extras.put("commentEmptyHeight", listView.getListView().getHeight() - topHeight);
                        loadCommentList(datas, model.getTotalCount(), false);
                    }
                }
            });
        }else {
            // Only this path passes the model's next-page flag; the placeholder path always
            // disables pull-up loading.
            loadCommentList(datas, model.getTotalCount(), model.isHasNextPage());
        }
    }

    /**
     * Makes the jump to the requested comment happen at most once per fragment, even when later
     * loads match it again.
     */
    boolean positionScrolled = false;

    /**
     * Pushes the list to the adapter on the UI thread and updates the empty state. When a comment
     * to locate is set, it works out the list index to scroll to, or asks the model to fetch that
     * comment if it is not in the list.
     */
    protected void loadCommentList(List<CommentEntity> datas, int totalCount, boolean hasNextPage) {
        int position = -1;
        // An empty list becomes null so the UI runnable clears the adapter.
        if (CollectionUtils.isEmpty(datas)) {
            datas = null;
        } else if (!TextUtils.isEmpty(positionCommentId)) {
            // Find the index of the comment to locate; counting stops at the first id match
            boolean matched = false;
            boolean found = false;
            int index = 0;
            CommentEntity commentEntity = null;
            for (CommentEntity entity : datas) {
                if (TextUtils.equals(positionCommentId, entity.commentId)) {
                    matched = true;
                    if (!entity.needRemove) {
                        found = true;
                        break;
                    }
                    commentEntity = entity;
                }
                if (!matched) {
                    index ++;
                }
            }

            // An earlier entry with the same id marked needRemove is dropped from the list once a
            // live entry is found, and the counted index is reduced by one.
            if (found && commentEntity != null) {
                datas.remove(commentEntity);
                index --;
            }

            // The lock makes checking and setting positionScrolled one step, so only one call can
            // claim the scroll.
            synchronized(this) {
                boolean needScroll = false;
                if (matched) {
                    if (!positionScrolled) {
                        positionScrolled = true;
                        needScroll = true;
                    }
                } else {
                    // The comment is not in this page, so the model is asked to load it by id; the
                    // child flag is true only for the two child comment types.
                    locateCommentPosition();
                }

                // -1 means no scroll, either because there was no match or because the scroll
                // already happened.
                position = needScroll ? index : -1;
            }
        }

        final int p = position;
        final List<CommentEntity> temp = datas;


        // adapter and extras are changed on the UI thread, with copies of the final values
        // captured for the runnable.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(CollectionUtils.isEmpty(temp))
                    CommentFragment.this.adapter.clearData();
                else {
                    adapter.setData(temp);
                    if(p > -1) {
                        extras.put("modelPostion", p);
                        extras.put("needSetPosition", true);
                        // Records the index for the item views and scrolls to one place past it in
                        // the list view.
                        smoothScrollToPosition(p + 1);
                    }
                }
            }
        });

        // Called with the list after a null-out, so an empty list counts as empty here.
        updateEmptyState(CollectionUtils.isEmpty(datas), hasNextPage, "");
    }

    /**
     * Scrolls only when listView is a Pull2RefreshStickyListView; the scroll runs on the ListView
     * it wraps.
     */
    private void smoothScrollToPosition(int p) {
        TLog.log(TAG,"startScrollerAnim position =" + p);
        if(listView instanceof Pull2RefreshStickyListView) {
            ListView realListView = ((Pull2RefreshStickyListView) listView).getRefreshableView().getWrappedList();
            realListView.smoothScrollToPosition(p);
        }
    }

    /**
     * Registers every item style the list can show. The child-title style depends on the app id,
     * and extras, which now include the model, are handed to the adapter.
     */
    protected BaseAdapter createAdapter() {
        ViewItemBuilder.Factory factory = new ViewItemBuilder.Factory();
        factory.registerClass(CommentTipsViewStyle.class)
            .registerClass(CommentStartViewStyle.class)
            .registerClass(CommentItemViewStyle.class)
                .registerClass(CommentMoreItemViewStyle.class)
                .registerClass(EmptyTitleViewStyle.class);

        int newsCommentAppId = CommentAppIdConfig.getNewsCommentAppId();
        if(this.appId == newsCommentAppId) {
            factory.registerClass(CommentChildTitleViewStyle.class);
        } else {
            factory.registerClass(CommentChildTitleViewStyleV2.class);
        }

        extras.put("model", model);
        adapter = new CommentAdapter(getContext(), factory.build(), extras);
        return adapter;
    }

    @Override
    public void loadData() {
        // Offline, no request is made: the model is flagged, a tip is shown, the cached comments
        // are shown again, and error tips appear only when nothing is cached.
        if (!NetworkStateUtils.isNetworkAvailable(getContext())) {
            model.setNetworkError(true);
            ProtoManager.getInstance().getCommentDataInterface().showTip(getResources().getString(R.string.comment_network_error_string));
            List<CommentEntity> datas = model.getComments();
            loadCommentList(datas, datas.size(), false);
            boolean isEmpty = CollectionUtils.isEmpty(datas);
            updateEmptyState(isEmpty, model.isHasNextPage(), isEmpty?ProtoManager.getInstance().getCommentDataInterface().getErrorTips():"");
            return;
        }

        model.setNetworkError(false);
        // Results arrive later through dataChangeNotify, not from this call.
        model.reload();

        // A CommentTopic host is refreshed as well, so its header data is reloaded together with
        // the comments.
        if(isHostedByCommentTopic()) {
            ((CommentTopic)getActivity()).refresh();
        }
    }

    protected void loadMore() {
        // Offline, the mode is set back to BOTH and the refresh is completed, so the spinner stops
        // and the user can pull up again.
        if (!NetworkStateUtils.isNetworkAvailable(getContext())) {
            ProtoManager.getInstance().getCommentDataInterface().showTip(getResources().getString(R.string.comment_network_error_string));
            ((PullToRefreshBase) listView).setMode(PullToRefreshBase.Mode.BOTH);
            ((PullToRefreshBase) listView).onRefreshComplete();
            return;
        }

        model.loadMore();
    }

    protected void setupRefreshListener() {
        // Without a pull-to-refresh list, no pull listener is installed and loadData and loadMore
        // must be called another way.
        if (!(this.listView instanceof PullToRefreshBase)) return;

        ((PullToRefreshBase) this.listView).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadMore();
            }
        });
    }

    /**
     * Ends any running refresh, then sets the refresh mode: an empty list or no further page
     * allows pull-down only, and BOTH is used only when there are comments and a next page.
     */
    private void updateEmptyState(final boolean empty, final boolean hasNextPage, final CharSequence errorString) {
        if(!(this.listView instanceof PullToRefreshBase) || isDestroyed_())
            return;

        ((PullToRefreshBase) this.listView).onRefreshComplete();

        final PullToRefreshBase.Mode mode = empty ? PullToRefreshBase.Mode.PULL_FROM_START :
                hasNextPage ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A CommentTopic host shows its own empty state, so this fragment's empty view
                // stays hidden.
                if (isHostedByCommentTopic()) {
                    emptyView.setVisibility(View.GONE);
                    ((CommentTopic)getActivity()).onEmptyStateChanged(empty);
                } else if (CommentType.ALL_IN_PAGE == commentType) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    if (empty) {
                        emptyView.setVisibility(View.VISIBLE);
                        CharSequence text = TextUtils.isEmpty(errorString) ? getContext().getResources().getString(R.string.comment_empty_tips) : errorString;
                        // For child comment lists an empty result hides the input banner and uses
                        // the deleted-comment text instead of the generic empty tip, unless an
                        // error text was given.
                        if(CommentType.CHILD_COMMENT_HOT==commentType || CommentType.CHILD_COMMENT_TIME==commentType){
                            CommentInputBannerView inputBanner = (CommentInputBannerView) getActivity().findViewById(R.id.comment_input_banner) ;
                            if (null != inputBanner) {
                                inputBanner.setVisibility(View.GONE);
                            }
                            text = TextUtils.isEmpty(errorString) ? getContext().getResources().getString(R.string.comment_del_msg) : errorString;
                        }
                        emptyText.setText(text);
                    } else {
                        // With comments present, the input banner is shown again; it may be absent
                        // from the activity, hence the null check.
                        CommentInputBannerView inputBanner = (CommentInputBannerView) getActivity().findViewById(R.id.comment_input_banner) ;
                        if (null != inputBanner) {
                            inputBanner.setVisibility(View.VISIBLE);
                        }
                        emptyView.setVisibility(View.GONE);

                        // An error that still leaves comments on screen is shown as a tip instead
                        // of replacing the list.
                        if(!TextUtils.isEmpty(errorString)) {
                            ProtoManager.getInstance().getCommentDataInterface().showTip(String.valueOf(errorString));
                        }
                    }
                }

                ((PullToRefreshBase) listView).setMode(mode);
            }
        });
    }

    /**
     * Requests the target comment from the model at most once, guarded by commentPositionLocated.
     */
    private void locateCommentPosition() {
        if(!commentPositionLocated && !TextUtils.isEmpty(positionCommentId)){
            commentPositionLocated = true;
            model.loadCommentById(positionCommentId, (CommentType.CHILD_COMMENT_HOT ==commentType || CommentType.CHILD_COMMENT_TIME ==commentType));
        }
    }

    /**
     * Set once the model has been asked to load the target comment by id, so later pages without
     * it do not ask again.
     */
    private boolean commentPositionLocated = false;

    /**
     * Adapter that uses the shared title helper to place up to three sticky section headers over
     * the comment items.
     */
    private class CommentAdapter extends BaseViewAdapter<CommentEntity> implements StickyListHeadersAdapter {

        public CommentAdapter(Context context) {
            super(context);
        }

        public CommentAdapter(Context context, ViewItemBuilder itemBuilder, HashMap<String, Object> extra) {
            super(context, itemBuilder, extra);
        }

        @Override
        public View getHeaderView(final int position, View convertView, ViewGroup parent) {
            CommentTitleEntity headerValue;
            // Header ids 0, 1 and 2 map to the helper's first, second and third title, and any
            // other id gets no title entity.
            switch((int)getHeaderId(position)) {
                case 0:
                    headerValue = CommentFragment.this.titleHelper.getFirstTitleEntity();
                    break;
                case 1:
                    headerValue = CommentFragment.this.titleHelper.getSecondTitleEntity();
                    break;
                case 2:
                    headerValue = CommentFragment.this.titleHelper.getThirdTitleEntity();
                    break;
                default:
                    headerValue = null;
            }


            BaseItemViewEntity baseItemViewEntity = null;
            if(headerValue != null) {
                baseItemViewEntity = this.itemBuilder.getViewItemEntity(headerValue);
                baseItemViewEntity.setContext(context);
                baseItemViewEntity.setExtra(extra);
            }

            View rawView = null;
            if(baseItemViewEntity != null) {
                QuickPageViewHolder holder = baseItemViewEntity.createItemViewHolder(context, null, baseItemViewEntity.getMetaData().getLayoutResId(), 0, 0);
                if(holder == null)
                    holder = QuickPageViewHolder.create(context, null, null, baseItemViewEntity.getMetaData().getLayoutResId(), 0);

                if(holder != null) {
                    baseItemViewEntity.convert(holder, 0, 1, true);
                }

                rawView = holder.getItemView();
            } else {
                // Positions without a section get an empty placeholder View, because the sticky
                // list still expects a header view.
                rawView = new View(CommentFragment.this.getContext());
            }

            return rawView;
        }

        /**
         * Returns the last title whose start position is at or before the given position. For
         * example, with first at 0, second at 5 and third unset (-1), position 3 gives 0, position
         * 7 gives 1, and a position before 0 gives -1.
         */
        @Override
        public long getHeaderId(int position) {
            if(titleHelper != null) {
                if(titleHelper.getThirdTitlePosition() > -1 && position >= titleHelper.getThirdTitlePosition())
                    return 2;
                else if(titleHelper.getSecondTitlePosition() > -1 && position >= titleHelper.getSecondTitlePosition())
                    return 1;
                else if(titleHelper.getFirstTitlePosition() > -1 && position >= titleHelper.getFirstTitlePosition())
                    return 0;
                else
                    return -1;
            }
            return -1;
        }
    }
}
