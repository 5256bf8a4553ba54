/*
 * Static init hook for comment banners; its body makes no changes.
 */
package com.tencent.qt.sns.activity.info;

import com.tencent.wegame.comment.view.CommentInputBannerView;

public class CommentInputBannerUtil {
    public static void init(CommentInputBannerView banner) {
    }
}
