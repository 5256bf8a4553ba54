/*
 * Grid variant of the info fragment that adds a back-to-top cursor button; its opacity follows the
 * first visible position, and a tap jumps the grid to the first item without animation.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.floating_header.GridViewWithHeaderAndFooter;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.qt.sns.R;

public class ToTopGameBaseInfoGridFragment extends GameBaseInfoGridFragment
{
	private ImageView cursorView;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_info_grid_to_top;
	}

	@Override
	protected void setupListView(final View view) {
		super.setupListView(view);
		cursorView = (ImageView) view.findViewById(R.id.iv_cursor);
		final GridViewWithHeaderAndFooter gridView = listView.getRefreshableView();
		if (cursorView != null) {
			cursorView.setVisibility(View.VISIBLE);
			AndroidNewApi.setAlphaCompat(cursorView, 0);
			cursorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					gridView.setSelection(0);
				}
			});
		}

		// setOnScrollListener holds a single listener, so this replaces any set earlier on the
		// grid.
		gridView.setOnScrollListener(scrollListener);
	}


	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// Opacity ramps over positions threshold to threshold+range: first visible 12 gives
		// (12-10)/5 = 0.4, and 15 or more gives 1. Once it reaches 1 it is not recalculated until
		// the position drops below threshold.
		private float threshold = 10f;
		private float range = 5f;
		private float alpha = 0;

		private boolean shown=true;
		@Override
		public void onScrollStateChanged(AbsListView absListView, int i) {

		}

		@Override
		public void onScroll(AbsListView absListView, int i, int i1, int i2) {
			if (i >= threshold) {
				if (alpha != 1) {
					alpha = (i - threshold) / range;
					if (alpha > 1) {
						alpha = 1;
					}
					AndroidNewApi.setAlphaCompat(cursorView, alpha);
				}
			} else {
				if (alpha != 0) {
					// Fades back out below threshold: position 8 gives 1-(10-8)/5 = 0.6, and 5 or
					// less gives 0.
					alpha = 1 - (threshold - i) / range;
					if (alpha < 0) {
						alpha = 0;
					}
					AndroidNewApi.setAlphaCompat(cursorView, alpha);
				}
			}
			// shown starts true, so the first callback with alpha 0 hides the cursor; visibility
			// flips only when alpha crosses zero.
			if (alpha == 0 && shown ) {
				cursorView.setVisibility(View.GONE);
				shown = false;
			}
			else if(!shown &&  alpha > 0) {
				cursorView.setVisibility(View.VISIBLE);
				shown = true;
			}
		}
	};


}
