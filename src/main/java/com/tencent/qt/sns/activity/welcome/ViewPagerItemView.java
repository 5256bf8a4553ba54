/*
 * One welcome page: a FrameLayout wrapping an inflated layout with an image and a start button,
 * which setData and setButtonOnClickedListener fill in after construction.
 */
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
  
  public ViewPagerItemView(Context context)
  {
    super(context);
    this.context = context;
    // Both constructors inflate the child views, so setData and the listener setter work right
    // after either one.
    initView();
  }
  
  public ViewPagerItemView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    initView();
  }
  
  private void initView()
  {
    // The layout is inflated with no parent, so its root's own layout attributes are ignored;
    // addView then gives it the FrameLayout default params.
    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_welcome_page, null);
    this.imageView = ((ImageView)itemView.findViewById(R.id.iv_image));
    this.startButton = ((Button)itemView.findViewById(R.id.btn_start));
    addView(itemView);
  }
  
  public void setData(int imageResId)
  {
    this.imageView.setImageResource(imageResId);
  }
  
  /**
   * A null listener hides the button as INVISIBLE, which still reserves its space. A non-null
   * listener makes it VISIBLE and attaches the listener.
   */
  public void setButtonOnClickedListener(View.OnClickListener listener)
  {
    if (listener == null) {
      this.startButton.setVisibility(View.INVISIBLE);
    } else {
      this.startButton.setVisibility(View.VISIBLE);
      this.startButton.setOnClickListener(listener);
    }
  }
}
