/*
 * Shows a comment's full text. When a parent name is given, it appends the quoted parent as "
 * ||name: content", with the name part and the parent text in different colours, and lays a grey
 * background over the first selectCount characters. Its inputs arrive as the intent extras
 * commentcontent, parentname, parentcontent and selectCount. A tap on the text, the main view or
 * the scroll view finishes the activity.
 */
package com.tencent.qt.sns.activity.info.comment.views;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.common.base.QTActivity;
import com.tencent.qt.sns.R;

public class InfoCommentFullContentActivity  extends QTActivity{
	/*
	 * 全部显示留言内容,点击任意处关闭页面
	 * */

	private ScrollView scrollView;
	private View mainView;
	private TextView fullContentView;
	private String commentContent;
	private String parentName,parentContent;
	/**
	 * The 96 is replaced in initContentView by the selectCount extra, which falls back to 0.
	 */
	private int highlightCount = 96;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_comment_fullcontent;
	}
	@Override
	public void initContentView() {
		super.initContentView();
		
		Intent intent = getIntent();
    	commentContent = intent.getStringExtra("commentcontent");
    	parentName = intent.getStringExtra("parentname");
    	parentContent = intent.getStringExtra("parentcontent");
    	// selectCount must not exceed the length of the shown text, or setSpan throws.
    	highlightCount = intent.getIntExtra("selectCount", 0);
        
    	mainView = findViewById(R.id.mainid);
    	scrollView = (ScrollView) findViewById(R.id.scrollview);
        // Made clickable so that taps on the scroll view reach its finish listener.
        scrollView.setClickable(true);
        
        fullContentView = (TextView)findViewById(R.id.fullcontent);
       
        String showContent = commentContent;
        if(!TextUtils.isEmpty(parentName)) {
        	// Example: comment "abc" and name "Tom" give "abc ||Tom: ", so parentLength is 3 and
        	// nameLlength is 11. The separator and name take the blue-grey span [3,11), and parent
        	// text "hi" takes the grey span [11,13).
        	int parentLength = commentContent.length();
        	showContent += " ||";
        	showContent += parentName;
        	showContent += ": ";
        	int nameLlength = showContent.length();
        	showContent += parentContent;
        	int contentLength = showContent.length();
        	SpannableStringBuilder style=new SpannableStringBuilder(showContent);
        	style.setSpan(new ForegroundColorSpan(Color.rgb(57, 70, 124)), parentLength, nameLlength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    		style.setSpan(new ForegroundColorSpan(Color.rgb(139, 139, 139)), nameLlength, contentLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    		style.setSpan(new BackgroundColorSpan(Color.rgb(216, 220, 222)),0, highlightCount, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    		fullContentView.setText(style);
        } else {
	        SpannableStringBuilder style=new SpannableStringBuilder(showContent);
	    	style.setSpan(new BackgroundColorSpan(Color.rgb(216, 220, 222)),0, highlightCount, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	    	fullContentView.setText(style);
        }
        
        fullContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
        });
        
        mainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
        });
        
        scrollView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
        });
		
	}
}
