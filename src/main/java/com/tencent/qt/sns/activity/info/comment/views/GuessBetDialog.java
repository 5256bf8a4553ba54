/*
 * Bet dialog for a guess option. It shows the question, the chosen option with its odds, the
 * user's available points, preset amount buttons and an amount field. As the amount changes it
 * shows the expected gain as amount times odds, and it disables confirm when the amount exceeds a
 * known balance; confirm validates again and passes the amount to BetCallBack.onBet. The balance
 * comes either from the caller's string or from an asynchronous GuessLoader query, and a myScore
 * of -99 means it is not yet known. ithBottom picks a full-width bottom layout with animation or a
 * centred 300 dp one.
 */
package com.tencent.qt.sns.activity.info.comment.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.GuessInfo;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.GuessLoader;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.UserScoreInfo;
import com.tencent.qt.sns.activity.user.score.GetScoreActivity;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.grabzone.CommonDialog;

public class GuessBetDialog extends CommonDialog{
	private final Context context;
	private TextView myScoreView, selectNameView, titleView, profitView, coin50View, coin100View, coin500View, coinAllView, errorHintView, getCoinView;
	private EditText coinEditText;
	private Button operateButton;

	private String odds, selectName;
	/**
	 * -99 marks an unknown balance: confirm refuses it and the all-in preset does nothing. Other
	 * negative values are stored but never displayed.
	 */
	private long myScore = -99;
	private BetCallBack callback;
	private GuessLoader scoreLoader;

	public interface BetCallBack {
		void onBet(long obValue);
	}

	/**
	 * Odds default to option A and switch to option B's odds only when selectName equals
	 * item.optionB; this constructor always queries the balance.
	 */
	public GuessBetDialog(Context context, GuessInfo.GuessItem item, String selectName, BetCallBack callback, boolean ithBottom) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.selectName = selectName;
		// The layout must be set before initViews, which looks up its views.
		if (ithBottom) {
			setContentView(R.layout.pop_guess_bet);
		} else {
			setContentView(R.layout.dialog_guess_bet);
		}
		initViews();
		if (item != null) {
			titleView.setText(item.title);
			odds = item.optionAOdds;
			if (!TextUtils.isEmpty(selectName) && selectName.equals(item.optionB)) {
				odds = item.optionBOdds;
			}
		}
		if (!TextUtils.isEmpty(odds)) {
			// The odds must parse as a number; "1.5" is displayed with two decimals as 1.50.
			Float f = Float.valueOf(odds);
			selectNameView.setText(String.format("%s(赔率%.2f)", selectName, f)); //赔率单浮点
		}
		loadScore();
		setupWindow(ithBottom);
	}

	public GuessBetDialog(Context context, String odds, String clipNum, String selectName, String title, BetCallBack callback, boolean ithBottom) {
		super(context);
		this.context = context;
		this.callback = callback;

		if (ithBottom) {
			setContentView(R.layout.pop_guess_bet);
		} else {
			setContentView(R.layout.dialog_guess_bet);
		}

		initViews();

		this.odds = odds;
		this.selectName = selectName;

		if (!TextUtils.isEmpty(odds)) {
			Float f = Float.valueOf(odds);
			selectNameView.setText(String.format("%s(赔率%.2f)", selectName, f)); //赔率单浮点
		}

		if (!TextUtils.isEmpty(title) && titleView != null) {
			titleView.setText(title);
		}

		// A non-empty clipNum is taken as the balance without a query; an empty one starts the
		// GuessLoader query instead.
		if (!TextUtils.isEmpty(clipNum)) {
			myScore = Long.valueOf(clipNum);
			if (myScore >= 0) {
				myScoreView.setText(String.format("可用积分：" + clipNum));
			}
		} else {
			loadScore();
		}

		setupWindow(ithBottom);
	}

	private void loadScore() {
		scoreLoader = new GuessLoader();
		// The text update is posted to the main looper so it runs on the UI thread, whichever
		// thread delivers the result; myScore itself is written directly on the delivering thread.
		scoreLoader.queryMyScore(new GuessLoader.UserScoreListListener() {
			@Override
			public void onUserScoreResult(boolean success, final UserScoreInfo info) {
				if (success && info != null) {
					myScore = info.score;
					if (myScore >= 0) {
						Handler mainHandler = new Handler(Looper.getMainLooper());
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								myScoreView.setText(String.format("可用积分：%d", info.score));
							}
						});
					}
				}
			}
		});
	}

	/*
     * 更新赔率与可用积分
     */
	public void updateOdds(String odds, String clip_num) {
		// Nothing changes when clip_num is empty, even if new odds were passed.
		if (!TextUtils.isEmpty(clip_num)) {
			this.odds = odds;
			Float f = Float.valueOf(odds);
			selectNameView.setText(String.format("%s(赔率%.2f)", selectName, f));
			myScore = Long.valueOf(clip_num);
			if (myScore >= 0) {
				myScoreView.setText(String.format("可用积分：" + clip_num));
			}
		}
	}

	private void initViews() {
		profitView = (TextView) findViewById(R.id.tv_profit_score);
		ImageView close = (ImageView) findViewById(R.id.iv_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyWindowAttributes();
			}
		});
		coin50View = (TextView) findViewById(R.id.tv_coin_50);
		coin100View = (TextView) findViewById(R.id.tv_coin_100);
		coin500View = (TextView) findViewById(R.id.tv_coin_500);
		coinAllView = (TextView) findViewById(R.id.tv_coin_all);
		getCoinView = (TextView) findViewById(R.id.tv_get_coin);
		// The get-points link and the error hint start hidden and appear only when an amount
		// exceeds the balance.
		getCoinView.setVisibility(View.GONE);
		getCoinView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyWindowAttributes();
				GetScoreActivity.start(context);
			}
		});

		errorHintView = (TextView) findViewById(R.id.tv_error_hint);
		errorHintView.setVisibility(View.GONE);
		myScoreView = (TextView) findViewById(R.id.tv_my_clip);
		titleView = (TextView) findViewById(R.id.title);
		selectNameView = (TextView) findViewById(R.id.tv_select_name);

		profitView.setText(Html.fromHtml("预计收益：<font color=\"#e96639\">? </font>"));
		coin50View.setOnClickListener(coinClickListener);
		coin100View.setOnClickListener(coinClickListener);
		coin500View.setOnClickListener(coinClickListener);
		coinAllView.setOnClickListener(coinClickListener);

		coinEditText = (EditText) findViewById(R.id.edt_coin);
		coinEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: an amount of 100 at odds 2.5 gives (long)(100 * 2.5) = 250, and the
				// cast drops any fraction. The amount must parse as an int.
				if (s != null && s.length() != 0) {
					if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(odds)) {
						final String strCoin = s.toString();
						long coinSelected = Integer.valueOf(strCoin);
						long coinGet = (long)(coinSelected*Double.valueOf(odds));

						String scoreText = "预计收益：" + "<font color=\"#e96639\">";
						scoreText = scoreText + coinGet + " ";
						scoreText = scoreText + "</font>";
						profitView.setText(Html.fromHtml(scoreText));

						// The over-balance check applies only once a non-negative balance is
						// known; while the balance is unknown, any amount enables the button. The
						// empty-input branches leave the button's state as it was.
						if (Integer.valueOf(strCoin) > myScore && myScore >= 0) {
							errorHintView.setVisibility(View.VISIBLE);
							getCoinView.setVisibility(View.VISIBLE);
							operateButton.setEnabled(false);
						} else {
							errorHintView.setVisibility(View.GONE);
							getCoinView.setVisibility(View.GONE);
							operateButton.setEnabled(true);
						}
					} else {
						profitView.setText(Html.fromHtml("预计收益：" + "<font color=\"#e96639\">?" + "</font>"));
						errorHintView.setVisibility(View.GONE);
						getCoinView.setVisibility(View.GONE);
					}
				} else {
					profitView.setText(Html.fromHtml("预计收益：" + "<font color=\"#e96639\">?" + "</font>"));
					errorHintView.setVisibility(View.GONE);
					getCoinView.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) { }
		});

		operateButton = (Button) findViewById(R.id.operate_button);
		operateButton.setEnabled(false);
		operateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: empty, zero, unknown balance, over balance. Only an
				// amount that passes all of them reaches onBet, and this handler does not dismiss
				// the dialog.
				String editStr = coinEditText.getText().toString();
				if (TextUtils.isEmpty(editStr)) {
					UIUtil.showToast(context, "请输入下注积分！", false);
					return;
				} else {
					if (!TextUtils.isEmpty(editStr) && Integer.valueOf(editStr) == 0) {
						UIUtil.showToast(context, "请输入正确积分！", false);
						return;
					}
				}
				UIUtil.hideSoftInput(context, coinEditText.getWindowToken());

				if (myScore == -99) {
					UIUtil.showToast(context, "获取积分失败，请稍后再试！", false);
				} else {
					// Unlike the text watcher, this compares against any balance other than -99,
					// so a negative balance such as -1 rejects every positive amount.
					if (Integer.valueOf(editStr) > myScore) {
						errorHintView.setVisibility(View.VISIBLE);
						getCoinView.setVisibility(View.VISIBLE);
						return;
					}
					long coin = Long.valueOf(coinEditText.getText().toString());
					if (callback != null) {
						callback.onBet(coin);
					}
				}
			}
		});
	}

	private View.OnClickListener coinClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof TextView) {
				// Preset views copy their own label text into the field, so each label must be a
				// plain number; the all-in view fills in the balance if it is known. Setting the
				// text fires the watcher, which updates the expected gain.
				if (v.getId() != coinAllView.getId()) {
					String coinText = ((TextView) v).getText().toString();
					coinEditText.setText(coinText);
					if (!TextUtils.isEmpty(coinText)) {
						coinEditText.setSelection(coinText.length());
					}
				} else {
					if (myScore != -99) {
						coinEditText.setText(myScore + "");
					}
				}
			}
		}
	};

	private void setupWindow(boolean bottom) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The bottom variant gets full width, bottom gravity and the slide animation; otherwise
		// the dialog is 300 dp wide and centred. Both variants dim the background by half.
		if (bottom) {
			setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			setGravity(Gravity.BOTTOM);
		} else {
			params.width = DeviceManager.dpToPx(context, 300.0F);
			params.gravity = Gravity.CENTER;
		}
		setDimAmount(0.5f);
		window.setAttributes(params);
		if (bottom) {
			window.setWindowAnimations(R.style.animation);
		}
	}

	/**
	 * Dismisses the dialog; both the close icon and the get-points link call it.
	 */
	public void applyWindowAttributes(){
		dismiss();
	}

	public void showDialog(){
		show();
	}

}
