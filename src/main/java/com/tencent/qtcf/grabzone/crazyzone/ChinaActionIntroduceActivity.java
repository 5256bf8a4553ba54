/*
 * Shows the event introduction page. It records a visit event, sizes the header poster to the
 * screen width at a fixed aspect ratio, and fills three text blocks with styled HTML, each led by
 * an inline drawable. The start button only closes the page.
 */
package com.tencent.qtcf.grabzone.crazyzone;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFActivity;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;

import java.util.Properties;

public class ChinaActionIntroduceActivity extends CFActivity {
    TextView rewardText;

    TextView mapText;

    TextView endText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_china_introduce;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // The cast picks which traceEvent overload receives the null properties argument.
        MtaHelper.traceEvent("用户访问活动页面次数", (Properties) null);
    }

    @Override
    protected void setupContent()
    {
        super.setupContent();
        rewardText = (TextView)findViewById(R.id.textView2);
        mapText = (TextView)findViewById(R.id.textView3);
        endText = (TextView)findViewById(R.id.textView4);
        ImageView postImage = (ImageView)findViewById(R.id.introduce_post);
        // The cast assumes the poster's parent is a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) postImage.getLayoutParams();
        float screenWidth = DeviceManager.getScreenWidth(this);
        // Keeps a 480:191 ratio. Example: a 1080-pixel-wide screen gives 1080 * 191 / 480 =
        // 429.75, truncated to 429.
        lp.height = (int) (191.0F * screenWidth / 480.0F);
        lp.width = (int) screenWidth;
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The img src holds a drawable resource id written in decimal (see the format
                // below), so parsing it gives the id back. Bounds are set to the intrinsic size
                // because the span needs bounds to draw.
                int id = Integer.parseInt(source);
                Drawable d = getResources().getDrawable(id);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        };
        // %d writes the resource id number into the tag, and imgGetter reads it back.
        String headerImage = String.format("<img src=\"%d\"/>", R.drawable.china_action_text_header);
        // &quot; renders as a quotation mark, and the font tags colour the key rewards.
        rewardText.setText(Html.fromHtml(headerImage+" 下载并登录&quot;掌上CF&quot;,既可以获得" +
                "<font color=\"#fed00b\">新兵宝箱</font>。根据指引<font color=\"#fed00b\">" +
                "&quot;加入志愿军&quot;</font>，既可以开启宝箱获得<font color=\"#fed00b\">一枚" +
                "CF武器</font>。同时，还将获得一个<font color=\"#fed00b\">征兵宝箱</font>，只要" +
                "邀请三名好友赠送钥匙，就可以<font color=\"#fed00b\">额外获得一枚CF武器</font>。",imgGetter
                ,null));

        mapText.setText(Html.fromHtml(headerImage+" 您可以通过中国地图查看当前各城市以及所在城市的志" +
                "愿军数量与城市排名，通过<font color=\"#fed00b\">&quot;招兵买马&quot;</font>邀请更过好" +
                "友加入，加入您的城市，冲刺<font color=\"#fed00b\">排名TOP10</font>。",imgGetter,null));

        endText.setText(Html.fromHtml(headerImage+" 活动结束后，前10的城市将成为最强据点，该城市" +
                "志愿军将获得<font color=\"#fed00b\">CF游戏内定制名片</font>及<font color=\"#fed00b\">" +
                "&quot;占据点&quot;内测资格</font>，享受&quot;占据点&quot;带来的更多惊喜。",imgGetter
                ,null));


        Button startButton = (Button)findViewById(R.id.button_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
