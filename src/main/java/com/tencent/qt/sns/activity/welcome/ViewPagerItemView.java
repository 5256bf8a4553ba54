package com.tencent.qt.sns.activity.welcome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.qt.sns.R;

public class ViewPagerItemView
  extends FrameLayout
{
  private ImageView imageView;
  private Button startButton;
  private Context context;
  
  public ViewPagerItemView(Context paramContext)
  {
    super(paramContext);
    this.context = paramContext;
    initView();
  }
  
  public ViewPagerItemView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.context = paramContext;
    initView();
  }
  
  private void initView()
  {
    // Inflated with no parent, so the layout params on the item layout's root are not applied. The
    // root is then added to this FrameLayout.
    View localView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_welcome_page, null);
    this.imageView = ((ImageView)localView.findViewById(R.id.iv_image));
    this.startButton = ((Button)localView.findViewById(R.id.btn_start));
    addView(localView);
  }
  
  public void setData(int paramInt)
  {
    this.imageView.setImageResource(paramInt);
  }
  
  /**
   * A null listener hides the button as INVISIBLE (4), which still reserves its space. A non-null
   * listener makes it VISIBLE (0) and attaches the listener.
   */
  public void setButtonOnClickedListener(View.OnClickListener paramOnClickListener)
  {
    if (paramOnClickListener == null) {
      this.startButton.setVisibility(4);
    } else {
      this.startButton.setVisibility(0);
      this.startButton.setOnClickListener(paramOnClickListener);
    }
  }
}
