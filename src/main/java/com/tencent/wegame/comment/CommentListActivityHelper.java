/*
 * Opens the comment list screen and sets it up from the intent that opened it. launchFull encodes
 * app id, topic, comment type and target comment as query parameters of a URI built from string
 * resources, puts a serialized parent comment into an extra, and starts the activity on the main
 * looper. handleIntent in the receiving activity reads those values back, adjusts the comment
 * type, places a fragment of commentFragmentClass into the list container, and sets up the input
 * banner for the topic and any parent comment.
 */
package com.tencent.wegame.comment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.tencent.common.log.TLog;
import com.tencent.wegame.comment.model.CommentEntity;
import com.tencent.wegame.comment.view.CommentInputBannerView;
import com.tencent.wegame.common.thread.MainLooper;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_app_id;

import org.apache.commons.lang3.SerializationUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;

public class CommentListActivityHelper {
    /**
     * Replaceable so an app can show a CommentFragment subclass; handleIntent instantiates
     * whatever class is set here.
     */
    public static Class<? extends CommentFragment> commentFragmentClass = CommentFragment.class;

    public static void launch(final Context context, final int appId, final String topicId) {
        launchFull(context, appId, topicId, CommentType.ALL, null, null, "");
    }

    public static void launchWithType(final Context context, final int appId, final String topicId, final CommentType commentType) {
        launchFull(context, appId, topicId, commentType, null, null, "");
    }

    /**
     * With appId 3, topic "a b", type ALL and no target, the query is
     * "?app_id=3&topic_id=a%20b&comment_type=ALL&position_comment_type=&position_comment_id=".
     */
    public static void launchFull(final Context context, final int appId, final String topicId, final CommentType commentType,
                                  CommentEntity parentComment, CommentType positionCommentType, String positionCommentId) {

        String topicId_tmp = topicId == null ? "" : topicId;
        final Intent intent = new Intent(Intent.ACTION_VIEW);

        if(parentComment != null) {
            byte[] value = SerializationUtils.serialize(parentComment);
            intent.putExtra("parant_comment", value);
        }
        String uri = context.getResources().getString(R.string.comment_page_scheme) + context.getResources().getString(R.string.comment_list_page_host);
        intent.setData(Uri.parse(String.format(uri + "?%s=%d&%s=%s&%s=%s&%s=%s&%s=%s",
                "app_id", appId,
                "topic_id", Uri.encode(topicId_tmp),
                "comment_type", commentType.name(),
                "position_comment_type", positionCommentType == null ? "" : positionCommentType,
                "position_comment_id", positionCommentId)));


        // Starting the activity is posted to the main looper, so the call also works from a
        // background thread.
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });


    }

    static public int getLayoutId() {
        return R.layout.activity_comment;
    }

    /**
     * The app id falls back to getDefaultAppId when the app_id parameter is missing or not a
     * number, and a parent comment that fails to deserialize is logged and left null.
     */
    public static void handleIntent(Intent intent, FragmentActivity activity) {


        if(intent == null) return;

        Uri uri = intent.getData();
        if(uri == null) return;

        int appid;
        try {
            appid = Integer.parseInt(uri.getQueryParameter("app_id"));
        } catch (Exception e) {
            appid = CommentListActivityHelper.getDefaultAppId();
        }

        String topicId = uri.getQueryParameter("topic_id");
        CommentType commentType = CommentType.getCommentType(uri.getQueryParameter("comment_type"));
        CommentEntity parentComment = null;

        byte[] data = intent.getByteArrayExtra("parant_comment");
        if(data != null) {
            try {
                // Resolves only the classes a CommentEntity written by launchFull is made of.
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        if (!name.startsWith(CommentEntity.class.getPackage().getName() + ".") && !name.equals(CommentType.class.getName())
                                && !name.equals(Enum.class.getName()) && !name.equals(HashMap.class.getName()) && !name.equals("[B")) {
                            throw new InvalidClassException(name, "not a comment class");
                        }
                        return super.resolveClass(desc);
                    }
                };
                parentComment = (CommentEntity) in.readObject();
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }

        }

        CommentType positionCommentType = CommentType.getCommentType(uri.getQueryParameter("position_comment_type"));
        String positionCommentId = uri.getQueryParameter("position_comment_id");

        //如果commentType 是热门，但是需要定位到全部页面去，那么走全部页面
        if(commentType == CommentType.COMMENT_HOT && positionCommentType == CommentType.ALL
                && !TextUtils.isEmpty(uri.getQueryParameter("position_comment_type"))) {
            commentType = CommentType.ALL;
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The arguments come from CommentFragment.createArguments, which turns a null comment type
        // into ALL and null ids into "".
        Fragment fragment = Fragment.instantiate(activity, commentFragmentClass.getName(), CommentFragment.createArguments(appid, topicId, commentType, parentComment, positionCommentType, positionCommentId));
        transaction.replace(R.id.comment_list_view_stub, fragment).commitAllowingStateLoss();

        // A parent comment means the page replies to it, so the banner is given that comment's id,
        // author and content.
        CommentInputBannerView inputBanner = (CommentInputBannerView) activity.findViewById(R.id.comment_input_banner);
        inputBanner.setNeedToAllCommentPage(false);
        inputBanner.setTopicId(appid, topicId, false);
        if(parentComment != null) {
            inputBanner.setMainCommentInfo(parentComment.commentId, parentComment.getAuthorName(), parentComment.authorUuid, parentComment.getContent());
        }
    }

    /**
     * Leaves the banner's visibility unchanged; it only unregisters the banner from its event bus,
     * and only if the activity has a banner.
     */
    public static void hideInputBanner(FragmentActivity activity){
        CommentInputBannerView inputBanner = (CommentInputBannerView) activity.findViewById(R.id.comment_input_banner);
        if(inputBanner!=null){
            inputBanner.unregisterEventBus();
        }
    }

    /**
     * Used when the intent's app_id cannot be parsed.
     */
    public static int getDefaultAppId() {
        return commentsvr_app_id.APP_ID_MOBILE_LOL.getValue();
    }
}
