/*
 * Bottom-sheet dialog that offers six report reasons. Each reason TextView shares this class's
 * onClick, which passes the view's text and its numeric tag to the callback and then dismisses.
 * The cancel row has its own listener that only dismisses. Tapping outside the content also closes
 * the dialog.
 */
package com.tencent.qt.sns.activity.info.comment.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.qt.sns.R;
import com.tencent.qtcf.grabzone.CommonDialog;

public class ReportDialog extends CommonDialog implements View.OnClickListener {

	private ReportCallBack callback;
	
	public interface ReportCallBack{
		public void onReasonSelected(String reason, int index);
	}

	public void setCallback(ReportCallBack callback) {
		this.callback = callback;
	}
	
	/**
	 * Only TextViews get past the first check. The decor view and the LinearLayout content also
	 * use this listener, but taps on them do nothing here. The tag is parsed to an int, giving -1
	 * when it is missing or not numeric. A blank label, or the label "取消", dismisses without
	 * calling back.
	 */
	@Override
	public void onClick(View v) {
		if(v instanceof TextView){
			TextView features = (TextView) v;
			String text = features.getText().toString();
			String index = (String) features.getTag();
			if( !TextUtils.isEmpty(text) && !text.equals("取消")){
				if(callback!=null){
					callback.onReasonSelected(text, NumberUtils.parseIntOr(index, -1));
				}
			}
			dismiss();
		}
	}
	
	public ReportDialog(Context context){
		super(context);
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.report_layout, null);
		setContentView(contentView);
		
		// 0.8 dims most of the screen behind the dialog.
		setDimAmount(0.8f);
		
		findViewById(R.id.tv_reason_1).setOnClickListener(this);
		findViewById(R.id.tv_reason_2).setOnClickListener(this);
		findViewById(R.id.tv_reason_3).setOnClickListener(this);
		findViewById(R.id.tv_reason_4).setOnClickListener(this);
		findViewById(R.id.tv_reason_5).setOnClickListener(this);
		findViewById(R.id.tv_reason_6).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
		
		setCanceledOnTouchOutside(true);
		
		// Sets the enter and exit animation through the window attributes, which is what makes the
		// dialog slide from the bottom.
		getWindow().getAttributes().windowAnimations = R.style.AnimBottom;

		getWindow().getDecorView().setOnClickListener(this);
		
		contentView.setOnClickListener(this);
	}
}
