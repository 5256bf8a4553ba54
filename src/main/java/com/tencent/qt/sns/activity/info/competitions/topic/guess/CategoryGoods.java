/*
 * Groups mall goods under one category id and display name.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import java.util.List;

public class CategoryGoods
{
  public String categoryId;
  public String categoryName;
  public List<MallGoodInfo> goods;
}
