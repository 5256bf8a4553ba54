package com.tencent.wegame.common.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tencent.wegame.common.component.R;

/**
 * Base activity of the common module: it shows the layout of {@link #getLayoutId} and offers a
 * back button in the title bar.
 */
public class WGActivity extends FragmentActivity {

    /** The content layout; 0 for none. */
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
    }

    /** Shows the title bar's left button (id nav_left_button) and makes it close the screen. */
    protected void enableBackBarButton() {
        View back = findViewById(R.id.nav_left_button);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
