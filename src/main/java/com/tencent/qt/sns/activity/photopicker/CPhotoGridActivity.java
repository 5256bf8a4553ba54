/*
 * Lets the user pick images from a grid and hands back their file paths. The images come from the
 * "album" extra when present, otherwise from a MediaStore query of external images, newest first.
 * CPhotoGridAdapter holds the selection and applies the caps, and this activity only mirrors it in
 * the send button's enabled state and label. "FLAG_SINGLE_MODE" switches the adapter to a
 * one-image cap and drops the count from the label.
 */
package com.tencent.qt.sns.activity.photopicker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid picker over a list of images. It returns RESULT_OK with the chosen paths under "photos".
 * The adapter calls onSelectedChanged after every toggle, so the send button always tracks the selection.
 */
public class CPhotoGridActivity extends TitleBarActivity implements CPhotoGridAdapter.OnSelectedChanged {
	private GridView gridView;
	private Button sendButton;
	private List<ImageItem> items;
	private CPhotoGridAdapter adapter;
	private String sendLabel = null;
	private boolean singleMode = false;
	
	private View.OnClickListener sendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finishWithSelection();
		}
	};
	
	protected void initPreMain() {
		super.initPreMain();
		// Runs before initData, so a caller-supplied list takes precedence over the MediaStore
		// query there; a missing extra leaves items null.
		items = (List<ImageItem>) getIntent().getSerializableExtra("album");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_photo_grid;
	}
	
	@Override
	protected void initLayout() {
		super.initLayout();
		gridView = (GridView) findViewById(R.id.gv_image);
		sendButton = (Button) findViewById(R.id.btn_send);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		sendButton.setOnClickListener(sendClickListener);
	}

	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		sendLabel = intent.getStringExtra("send_btn_label");
		singleMode = intent.getBooleanExtra("FLAG_SINGLE_MODE", false);
		
		// queryImages can itself return null when the store has no rows; the adapter's getCount
		// treats a null list as an empty grid.
		if (items == null)
			items = CPhotoGridActivity.queryImages(this);

		// A transparent selector hides the grid's default press highlight, leaving the check icon
		// as the only selection cue.
		gridView.setSelector(new ColorDrawable(0));
		adapter = new CPhotoGridAdapter(this, items, this);
		adapter.setSingleMode(singleMode);
		gridView.setAdapter(adapter);
		// Nothing is selected yet, so this starts the send button disabled.
		onSelectedChanged();
		sendButton.setText(buildSendText(0));
	}
	
	@Override
	protected void initTitleViewHeight() {
		super.initTitleViewHeight();
		setTitle("选择照片");
	}

	/**
	 * Reads the file path (DATA) and _ID of each external image, sorted by DATE_MODIFIED
	 * descending, and keeps only rows whose file exists on disk. Returns null when the cursor is
	 * null or empty, and the list gathered so far if an exception stops the loop midway; a
	 * non-null cursor is closed in every case.
	 */
	public static List<ImageItem> queryImages(Context context) {
		Cursor cursor = null;
		List<ImageItem> imageItemList = new ArrayList<ImageItem>();
		try {
			Uri uri = Media.EXTERNAL_CONTENT_URI;
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(uri, null, null, null,
					Media.DATE_MODIFIED + " desc");
			if (cursor == null || cursor.getCount() <= 0)
				return null;
			while (cursor.moveToNext()) {
				int imageIdx = cursor.getColumnIndexOrThrow(Media.DATA);
				int imageIdIdx = cursor.getColumnIndexOrThrow(Media._ID);
				String pathValue = cursor.getString(imageIdx);
				String imageId = cursor.getString(imageIdIdx);
				File imageFile = new File(pathValue);
				if (imageFile.exists()) {
					ImageItem imageItem = new ImageItem();
					imageItem.imageId = imageId;
					imageItem.imagePath = pathValue;
					imageItemList.add(imageItem);
				}
			}
			return imageItemList;
		} catch (Exception e) {
			TLog.printStackTrace(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return imageItemList;
	}
	
	/**
	 * Multi mode shows the count against the 9 cap, so 3 selected gives the label followed by 3/9;
	 * single mode shows the label alone.
	 */
	private String buildSendText(int selectedCount) {
		return singleMode ? getSendLabel() : getSendLabel() +  String.valueOf(selectedCount) + "/9";
	}

	public String getSendLabel() {
		// Falls back to a default label when the "send_btn_label" extra is absent or empty.
		return TextUtils.isEmpty(sendLabel) ? "发送" : sendLabel;
	}

	private void finishWithSelection() {
		Intent data = new Intent();
		// The paths are in the order the user selected them, since the adapter appends each new
		// selection.
		data.putStringArrayListExtra("photos", adapter.getSelectedPaths());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onSelectedChanged() {
		int count = adapter.getSelectedPaths().size();
		if(count == 0)
		{
			sendButton.setEnabled(false);
		}
		else
			sendButton.setEnabled(true);
		sendButton.setText(buildSendText(count));
	}
}
