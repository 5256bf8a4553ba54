/*
 * Screen that hosts CompetitionGuessFragment under a fixed title and passes along the competition
 * id it was started with. start puts the id into the intent, initPreMain reads it back, and
 * initContentView hands it to the fragment as the "id" argument.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;

public class CompetitionGuessActivity extends TitleBarActivity
{
  private String competitionId;

  public static void start(Context context, String competitionId)
  {
    Intent intent = new Intent(context, CompetitionGuessActivity.class);
    intent.putExtra("id", competitionId);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutId()
  {
    return R.layout.cf_activity;
  }

  @Override
  protected void initContentView()
  {
    super.initContentView();
    Fragment fragment = new CompetitionGuessFragment();
    Bundle arguments = new Bundle();
    fragment.setArguments(arguments);
    // The id is added after setArguments and still reaches the fragment, because the fragment
    // holds this same Bundle object.
    arguments.putString("id", this.competitionId);
    getSupportFragmentManager().beginTransaction().add(R.id.ll_content, fragment).commit();
  }

  @Override
  protected void initData()
  {
    super.initData();
    setTitle("竞猜");
  }

  @Override
  protected void initLayout()
  {
    super.initLayout();
  }

  @Override
  protected void initPreMain()
  {
    super.initPreMain();
    this.competitionId = getIntent().getStringExtra("id");
  }
}
