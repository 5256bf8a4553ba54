/*
 * A chest screen that reads the key count, chest key and chest type from the launching intent. It
 * shows one lock checkbox per required key and turns the single button into either an open button
 * or an invite button. Opening is handed to CfBoxGetDialogManager, and inviting goes through
 * shareBox, which builds a share link from the chest key. Both click listeners use objects created
 * in initShareTools, which initData runs after updateKeyState, so they must exist before any
 * click.
 */
package com.tencent.qt.sns.grabzone.box;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.share.ShareBaseTool;
import com.tencent.qtcf.grabzone.zonecontent.BoxGetCDKeyProfile;

import java.util.Properties;

/**
 * 我的宝箱
 *
 */
public class CFBoxGetActivity extends TitleBarActivity {

    private TextView titleText;
    private TextView subContentText;
    private Button submitButton;
    private ImageView boxImage;

    private int keysNum = 0;
    private String boxKey = "";
    private String boxSubKey = "";
    private int boxType;

    /**
     * Three lock views; the array length is also the number of keys needed to open the chest.
     */
    private int[] keyLockIds = {R.id.lock_key_01, R.id.lock_key_02, R.id.lock_key_03};
    private ShareBaseTool shareTool;

    private CfBoxGetDialogManager dialogManager;

    private BoxGetCDKeyProfile.OnBoxGetCDKeyProfileListener cdKeyListener = new BoxGetCDKeyProfile.OnBoxGetCDKeyProfileListener() {
        @Override
        public void onResult(int code, String subKey, String amount) {
            if (code == 0 && subKey != null) {
                boxSubKey = subKey;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cfgame_box_get;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        titleText = (TextView) findViewById(R.id.titleText);
        subContentText = (TextView) findViewById(R.id.sub_content);
        submitButton = (Button)findViewById(R.id.sub_mit);
        boxImage = (ImageView)findViewById(R.id.box_img);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

    }

    @Override
    protected void initData() {
        super.initData();
        // With no extra the key count defaults to 3, which is enough to show the open button; a
        // missing box_type becomes -1 and ends the screen.
        keysNum = getIntent().getIntExtra("keys_num", 3);
        boxKey = getIntent().getStringExtra("box_key");
        boxType = getIntent().getIntExtra("box_type", -1);
        setTitle("我的宝箱");

        // finish() does not end this method, so updateKeyState and initShareTools still run.
        if (boxType < 0) {
            finish();
        }

        updateKeyState();
        initShareTools();

    }

    private View.OnClickListener openBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MtaHelper.traceEvent("征兵宝箱被开启的次数");
            // The manager was given the chest key and type in initShareTools, so startOpen does
            // not fail on a missing chest id.
            dialogManager.startOpen();
        }
    };

    private View.OnClickListener inviteFriendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MtaHelper.traceEvent("邀请好友开启");
            shareBox(activity, shareTool, boxKey);
        }
    };

    private void initShareTools() {
        shareTool = new ShareBaseTool(this);
        dialogManager = new CfBoxGetDialogManager(this);
        dialogManager.setChest(boxKey, boxType);

    }

    private void updateKeyState() {
        // Lock i is checked when i is below the key count; for example, 2 keys check the first two
        // locks and leave the third unchecked.
        for (int i = 0; i < keyLockIds.length; ++i) {
            CheckBox checkBox = (CheckBox) findViewById(keyLockIds[i]);
            if (i < keysNum) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        // Both the look and the click listener of the button are replaced on each call, so at most
        // one of the two actions is attached.
        if (keysNum >= keyLockIds.length) {
            submitButton.setBackgroundResource(R.drawable.cf_orange_light_btn);
            submitButton.setText("开启");
            subContentText.setText("可开启宝箱");
            submitButton.setOnClickListener(openBoxClickListener);
        } else {
            submitButton.setBackgroundResource(R.drawable.cf_dark_orange_btn);
            submitButton.setText("邀请好友开启");
            subContentText.setText("需要三把钥匙才能开启");
            submitButton.setOnClickListener(inviteFriendClickListener);
        }


    }

    /**
     * Static so other screens can share a chest too. The key must contain an ampersand: the text
     * before it becomes the box key and the text after it the sub key, for example "a&b" gives a
     * and b.
     */
    public static void shareBox(Activity context, ShareBaseTool shareBaseTool, String boxKey_) {
        String[] keys = boxKey_.split("&");
        String shareUrl = String.format("http://activity.example/act/a20140917qt_test/packs.htm?uuid=%s&box_key=%s&box_sub_key=%s",
                AuthorizeSession.getInstance().getUuid(), keys[0], keys[1]);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cfic_share_chest);
        // The listener is set again on each share and replaces the previous one; items 3 and 4
        // count toward one event, item 1 toward another, and other items are not counted.
        shareBaseTool.setItemClickListener(new ShareBaseTool.OnShareItemClickListener() {
            @Override
            public void onShareItemClick(int i) {
                if (i == 4 || i == 3) {
                    MtaHelper.traceEvent("征兵宝箱微信分享次数", (Properties) null);
                } else if (i == 1) {
                    MtaHelper.traceEvent("征兵宝箱QQ分享次数", (Properties) null);
                }
            }
        });
        // The same link is passed in two places in the share call.
        shareBaseTool.shareWithWeixin(11, bitmap,
                context.getWindow().getDecorView(),
                "http://images.example/images/chanpin/cf/public/a20140917qt/takenlogo1.jpg",
                "点击开启宝箱，极品武器，见者有份",
                "开启CF宝箱，极品武器一起拿",
                shareUrl,
                "是朋友就帮我开启宝箱，CF极品武器一起拿!",
                shareUrl);
    }
}
