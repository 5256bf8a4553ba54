/*
 * Base grid screen for subclasses: it loads a grid layout and looks up the grid, a text view, the
 * root container and a button once the base layout is ready. Protected helpers let a subclass set
 * the grid adapter and the title, show or hide loading, and control clicks on the root view. The
 * empty state is shown by making the text view visible.
 */
package com.tencent.qtcf.grabzone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;

public class GridActivity extends TitleBarActivity {
    private GridView gridView;
    private TextView textView;
    private ViewGroup rootView;
    private Button button;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gridview;
    }

    @Override
    protected void initLayout() {
        // The base layout must be set up before the views below can be found.
        super.initLayout();
        gridView = (GridView)findViewById(R.id.gridView1);
        textView = (TextView)findViewById(R.id.textView1);
        rootView = (ViewGroup)findViewById(R.id.content_root_view);
        button = (Button)findViewById(R.id.button1);
    }

    /**
     * Works only after initLayout has assigned gridView; an earlier call finds it still null.
     */
    protected void setListAdapter(ListAdapter listAdapter){
        gridView.setAdapter(listAdapter);
    }

    protected void setTitleText(String title) {
        setTitle(title);
    }

    protected void showLoadingView() {
        showLoading();
    }

    protected void hideLoadingView() {
        hideLoading();
    }

    @Override
    protected void showEmptyView() {
        // The text view is the whole empty state; the grid itself stays as it is.
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideEmptyView() {
        textView.setVisibility(View.GONE);
    }

    /**
     * Needs initLayout to have assigned rootView, like the other root helpers.
     */
    protected void setRootClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }

    protected void setRootClickable(boolean clickable) {
        rootView.setClickable(clickable);
    }
}
