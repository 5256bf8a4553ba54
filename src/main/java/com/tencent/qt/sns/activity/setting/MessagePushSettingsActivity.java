/*
 * Settings screen with four switches, for push messages, sound, vibration and lottery broadcasts,
 * each mirroring a ConfigManager flag. initListeners loads every switch's state from ConfigManager
 * and attaches one shared slideListener. That listener writes the matching flag when the user
 * flips a switch, using the view id to tell the switches apart.
 */
package com.tencent.qt.sns.activity.setting;

import android.widget.CompoundButton;

import com.tencent.component.base.Tips.TipsManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.views.SlideSwitch;

/**
 * 消息推送设置界面
 */
public class MessagePushSettingsActivity extends TitleBarActivity {
	private SlideSwitch toneSwitch;
	private SlideSwitch vibrationSwitch;
	private SlideSwitch alarmSwitch;
	/**
	 * Assigned in initListeners; slideListener relies on it being set first.
	 */
	private ConfigManager config;
	private SlideSwitch lotterySwitch;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_msgpush_setting;
	}

	@Override
	protected void initLayout() {
		super.initLayout();
        toneSwitch = (SlideSwitch) findViewById(R.id.switch_tone);
        vibrationSwitch = (SlideSwitch) findViewById(R.id.checkBox_vibration);
        alarmSwitch = (SlideSwitch) findViewById(R.id.checkBox_alarm);

        lotterySwitch = (SlideSwitch)findViewById(R.id.checkBox_lottery_broadcast);
	}

	@Override
	protected void initListeners() {
		super.initListeners();

        // config must be fetched before the states are read and before slideListener can fire,
        // since the listener writes through it.
        config = ConfigManager.getInstance();
		alarmSwitch.setState(config.isPushMessageEnabled());
		toneSwitch.setState(config.isToneEnabled());
		vibrationSwitch.setState(config.isVibrationEnabled());

        alarmSwitch.setSlideListener(slideListener);
        toneSwitch.setSlideListener(slideListener);
        vibrationSwitch.setSlideListener(slideListener);
        lotterySwitch.setSlideListener(slideListener);
		lotterySwitch.setState(config.isLotteryMsgEnabled());
	}

	private SlideSwitch.SlideListener slideListener = new SlideSwitch.SlideListener() {
        @Override
        public void onStateChanged(SlideSwitch sw, boolean on) {
            // Dispatches on view id to the matching ConfigManager setter; any other id is ignored.
            switch (sw.getId()) {
                case R.id.switch_tone: {
			        config.setToneEnabled(on);
			        break;
		        }
		        case R.id.checkBox_vibration: {
			        config.setVibrationEnabled(on);
			        break;
		        }
		        case R.id.checkBox_lottery_broadcast: {
					config.setLotteryMsgEnabled(on);
					// Changing lottery broadcasts also calls TipsManager's stop.
					TipsManager.getInstance().stop();
			        break;
		        }
		        case R.id.checkBox_alarm: {
			        config.setPushMessageEnabled(on);
			        break;
		        }
		        default:
			        break;
            }

        }
    };

    /**
     * Same id-to-setter mapping as slideListener but for CompoundButtons, covering tone, vibration
     * and push messages and not lottery.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.switch_tone: {
                    config.setToneEnabled(b);
                    break;
                }
                case R.id.checkBox_vibration: {
                    config.setVibrationEnabled(b);
                    break;
                }
                case R.id.checkBox_alarm: {
                    config.setPushMessageEnabled(b);
                    break;
                }
                default:
                    break;
            }
        }
    };

	@Override
	protected void initData() {
		super.initData();
		setTitle("消息推送设置");
	}
}
