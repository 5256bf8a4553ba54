/*
 * Shared helpers for the comment UI. Static fields hold the current topic settings and an enabled
 * switch, written by setTopicInfo and setCommentEnabled; they are class-wide, so each call
 * overwrites the values for all code that reads them. The static methods format counts, play a row
 * removal animation, pick a comment-type label, hide the soft keyboard and fill an item's extra
 * map with a model.
 */
package com.tencent.wegame.comment.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.IBinder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.tencent.wegame.comment.CommentType;
import com.tencent.wegame.comment.R;
import com.tencent.wegame.comment.model.CommentModel;

import java.util.HashMap;

public class CommentViewUtil {
    public interface LoginSuccCallback {
        void onLoginResult(boolean isSucc);
    }

    /**
     * Stays empty until setTopicInfo runs.
     */
    public static String topicId = "";
    public static int sourceType;
    public static boolean hotFlag;
    public static boolean showAllFlag;
    public static boolean commentEnabled = true;
    //更多文案格式
    public static String moreTextFormat = "等共%s条回复more";

    public static void setTopicInfo(String topicId, int sourceType, boolean hotFlag, boolean showAll){
        CommentViewUtil.topicId = topicId;
        CommentViewUtil.sourceType = sourceType;
        CommentViewUtil.hotFlag = hotFlag;
        CommentViewUtil.showAllFlag = showAll;
    }

    //用于设置评论是否禁用(true:启用/false:不启用)
    public static void setCommentEnabled(boolean enabled){
        commentEnabled = enabled;
    }

    /**
     * Counts below 10000 are printed as they are, and negative values fall into this branch too.
     * Exact multiples of 10000 become the quotient plus 万. Other counts are rounded to one decimal
     * of 万, dropping a trailing .0. For example, 12345 becomes 1.2万. For 19960, 19.96 rounds to 20
     * tenths, so the result is 2万.
     */
    public static String formatCount(int count) {
        String countStr = "";
        if (count < 10000){
            countStr+=count;
        }else{
            if(count%10000 == 0){
                countStr = (count/10000) + "万";
            }else{
                double temp = ((double)count/10000);
                double format = (double)Math.round(temp*10)/10;   //保留一位小数
                // Turning the rounded value back into a whole number of tenths lets the .0 check
                // use integer arithmetic instead of comparing doubles.
                long ll = Math.round(format*10);
                if(ll%10 == 0){
                    countStr = (ll/10) + "万";
                }else{
                    // String.format uses the default locale, so the decimal separator follows the
                    // device locale.
                    countStr = String.format("%.1f",(float)ll*0.1f) + "万";
                }
            }
        }
        return countStr;
    }

    /**
     * Tints the row with the pressed colour and plays the removal animation. When the animation
     * ends, the tint is cleared and the view is set to GONE; it is hidden, not detached from its
     * parent.
     */
    public static void playRemoveAnimation(final View view) {
        view.setBackgroundColor(view.getResources().getColor(R.color.comment_item_press));
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.comment_list_remove_item);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Picks an entry of comment_type_name. Index 0 is used when allFlag is set or for ALL, 2 for
     * hot, 3 for friend, 4 for newest, 5 for both child orders, and 1 for any other type. A null
     * context gives an empty string, the array needs at least six entries, and type must be
     * non-null unless allFlag is true, because switching on a null enum throws.
     */
    public static String getCommentTypeName(Context context, CommentType type, boolean allFlag){
        String rst = "";
        if(context == null){
            return rst;
        }
        if(allFlag){
            rst = context.getResources().getStringArray(R.array.comment_type_name)[0];
            return rst;
        }

        switch (type){
            case ALL:
                rst = context.getResources().getStringArray(R.array.comment_type_name)[0];
                break;
            case COMMENT_HOT:
                rst = context.getResources().getStringArray(R.array.comment_type_name)[2];
                break;
            case COMMENT_FRIEND:
                rst = context.getResources().getStringArray(R.array.comment_type_name)[3];
                break;
            case COMMENT_NEWEST:
                rst = context.getResources().getStringArray(R.array.comment_type_name)[4];
                break;
            case CHILD_COMMENT_TIME:
            case CHILD_COMMENT_HOT:
                rst = context.getResources().getStringArray(R.array.comment_type_name)[5];
                break;
            default:
                rst = context.getResources().getStringArray(R.array.comment_type_name)[1];
                break;
        }

        return rst;
    }

    /**
     * The context must provide an InputMethodManager; flag 0 asks for no extra hide options.
     */
    public static void hideSoftInput(Context context, IBinder token) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }

    /**
     * Stores the model under "model", where the item view styles read it back to call methods such
     * as toggleSort and dismissWrongTips; modelPostion is fixed at -1.
     */
    public static void putModelExtra(HashMap<String ,Object> extra, CommentModel model){
        extra.put("model", model);
        extra.put("modelPostion", -1);
    }
}
