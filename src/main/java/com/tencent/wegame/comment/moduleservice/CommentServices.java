/*
 * A single service object answers part-of-page comment requests by building a comment model for
 * the topic, turning each comment into a bound view and sending the views through the caller's
 * callback. getPartOfPageComment validates the parameters, wires a listener on the model, then
 * calls reload(); loads and updates both go through answer(), errors go out as FAILED. The
 * callback can therefore fire several times for one call, each time with a freshly built list of
 * views.
 */
package com.tencent.wegame.comment.moduleservice;

import android.content.Context;
import android.view.View;

import com.tencent.wegame.comment.model.CommentEntity;
import com.tencent.wegame.comment.model.CommentModel;
import com.tencent.wegame.comment.model.PartOfPageCommentModel;
import com.tencent.wegame.comment.view.CommentChildTitleViewStyleV2;
import com.tencent.wegame.comment.view.CommentItemViewStyle;
import com.tencent.wegame.comment.view.CommentMoreItemViewStyle;
import com.tencent.wegame.comment.view.CommentStartViewStyle;
import com.tencent.wegame.comment.view.EmptyTitleViewStyle;
import com.tencent.wegame.common.servicecenter.CallService;
import com.tencent.wegame.common.servicecenter.Service;
import com.tencent.wegame.common.servicecenter.ServiceCallback;
import com.tencent.wegame.quickpage.adapter.QuickPageViewHolder;
import com.tencent.wegame.quickpage.adapter.model.BaseItemViewEntity;
import com.tencent.wegame.quickpage.adapter.model.ViewItemBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comment services other modules call through the ServiceCenter.
 */
public class CommentServices implements Service {
    /**
     * Created eagerly; the private constructor keeps this the only instance, which
     * CommentModuleServices registers.
     */
    private static final CommentServices instance = new CommentServices();

    public static CommentServices getInstance() {
        return instance;
    }

    private CommentServices() {
    }

    /**
     * The comments shown under a page (a video, a news item): loads the topic's part-of-page
     * comment model and answers with the rows already bound, as views under
     * "resp_key_partofpage_view". It answers again each time the model changes (e.g. when the
     * authors' names arrive). Needs "req_key_context", "req_key_topicid" and "req_key_appid".
     */
    @CallService(service_key = "service_comment_get_partofpage_comment")
    public void getPartOfPageComment(Map<String, Object> param, final ServiceCallback callback) {
        // A null map is treated like missing keys; context and topic are cast directly, so a value
        // of another type throws ClassCastException, while the app id is tested with instanceof
        // and fails cleanly.
        final Context context = param == null ? null : (Context) param.get("req_key_context");
        String topicId = param == null ? null : (String) param.get("req_key_topicid");
        Object appIdValue = param == null ? null : param.get("req_key_appid");
        // Any missing requirement answers FAILED with null data and builds no model.
        if (context == null || topicId == null || !(appIdValue instanceof Integer)) {
            if (callback != null) {
                callback.onCallback(ServiceCallback.ServiceState.FAILED, null);
            }
            return;
        }
        final PartOfPageCommentModel model = new PartOfPageCommentModel((Integer) appIdValue, topicId);
        // Only comments matching one of these five registered row styles get a view; answer()
        // skips the rest.
        final ViewItemBuilder itemBuilder = new ViewItemBuilder.Factory()
                .registerClass(CommentStartViewStyle.class)
                .registerClass(CommentItemViewStyle.class)
                .registerClass(CommentMoreItemViewStyle.class)
                .registerClass(EmptyTitleViewStyle.class)
                .registerClass(CommentChildTitleViewStyleV2.class)
                .build();
        // One map shared by every row entity, giving each row access to the model.
        final HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("model", model);
        // Set before reload() so a load that completes during that call already has a listener.
        model.setDataChangeNotify(new CommentModel.DataChangeNotify() {
            @Override
            public void onModelLoaded(CommentModel commentModel) {
                answer(commentModel);
            }

            @Override
            public void onError(String e) {
                // The model's error text is passed as the callback data.
                if (callback != null) {
                    callback.onCallback(ServiceCallback.ServiceState.FAILED, e);
                }
            }

            @Override
            public void onModelUpdated(CommentModel commentModel) {
                answer(commentModel);
            }

            @SuppressWarnings({"rawtypes", "unchecked"})
            private void answer(CommentModel commentModel) {
                if (callback == null) {
                    return;
                }
                List<CommentEntity> comments = commentModel.getComments();
                List<View> views = new ArrayList<View>();
                if (comments != null) {
                    for (int i = 0; i < comments.size(); i++) {
                        // Null means no registered style matches this comment.
                        BaseItemViewEntity entity = itemBuilder.getViewItemEntity(comments.get(i));
                        if (entity == null) {
                            continue;
                        }
                        entity.setContext(context);
                        entity.setExtra(extras);
                        int layoutId = entity.getMetaData().getLayoutResId();
                        // No parent is given because the views are handed out unattached; if the
                        // entity makes no holder a plain one is created, and if that also fails
                        // the row is dropped.
                        QuickPageViewHolder holder = entity.createItemViewHolder(context, null, layoutId, i, 0);
                        if (holder == null) {
                            holder = QuickPageViewHolder.create(context, null, null, layoutId, i);
                        }
                        if (holder != null) {
                            // Binds the row with its index and the total count of comments.
                            entity.convert(holder, i, comments.size(), true);
                            views.add(holder.getItemView());
                        }
                    }
                }
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("resp_key_partofpage_view", views);
                // An empty or fully skipped comment list still answers SUCCESS, with an empty view
                // list.
                callback.onCallback(ServiceCallback.ServiceState.SUCCESS, result);
            }
        });
        // Results reach the caller only through the listener set above.
        model.reload();
    }
}
