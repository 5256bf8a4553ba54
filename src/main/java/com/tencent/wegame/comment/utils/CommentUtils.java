/*
 * Merges comment pages kept in a SparseArray into one list, then drops every comment whose
 * hasDeleted flag is set.
 */
package com.tencent.wegame.comment.utils;

import android.util.SparseArray;

import com.tencent.wegame.comment.model.CommentEntity;
import com.tencent.wegame.comment.model.CommentPageEntity;
import com.tencent.wegame.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommentUtils {
  //把各页的评论放到一个列表里
  public static <T extends CommentEntity>
      List<T> flattenComments(SparseArray<CommentPageEntity> comments) {
    List< T > allComments = new ArrayList<>();
    if (comments.size() == 0) {
      return allComments;
    }
    // SparseArray.valueAt walks entries in ascending key order, so pages are concatenated by page
    // key, not by insertion order. Each page must return a non-null list, since addAll rejects
    // null.
    for (int i = 0; i < comments.size(); i ++) {
      CommentPageEntity page = comments.valueAt(i);
      allComments.addAll(page.getCommentList());
    }
    //移除已被删除的评论
    if (!CollectionUtils.isEmpty(allComments)) {
      // Removing through the iterator lets the list shrink during the walk without a
      // ConcurrentModificationException.
      Iterator<T> iterator = allComments.iterator();
      while (iterator.hasNext()) {
        if (iterator.next().hasDeleted) {
          iterator.remove();
        }
      }
    }
    return allComments;
  }
}
