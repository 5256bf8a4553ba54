/*
 * Shows the device's photo albums in a grid and opens the chosen album in CPhotoGridActivity,
 * passing on the send-button label and single-selection flag this screen was started with.
 * startAlbum puts those two extras on the intent, initContentView reads them back, initData loads
 * albums through AlbumHelper and binds the adapter, and a click forwards that album's image list.
 * When the grid screen returns RESULT_OK, its intent goes straight back to this screen's caller
 * and this screen finishes.
 */
package com.tencent.qt.sns.activity.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.UIUtil;

import java.io.Serializable;
import java.util.List;

/**
 * @类描述：相簿首页
 */
public class CPhotoAlbumActivity extends TitleBarActivity {
	
    private GridView albumGrid;
    private CPhotoAlbumAdapter albumAdapter;
    private List<AlbumItem> albumList;
    
    /**
     * Opens the album screen with multi-selection, since singleMode is false.
     */
    public static void startAlbum(Activity ac,int reqCode,String sendBtnLabel){
    	startAlbum(ac,reqCode,sendBtnLabel,false);
    }
    
    public static void startAlbum(Activity ac,int reqCode,String sendBtnLabel,boolean singleMode){
    	Intent intent = new Intent(ac, CPhotoAlbumActivity.class);
    	// An empty label is not put on the intent, so the receiving screen reads null for it.
    	if(!TextUtils.isEmpty(sendBtnLabel))
    		intent.putExtra("send_btn_label", sendBtnLabel);
    	intent.putExtra("FLAG_SINGLE_MODE", new Boolean(singleMode));
    	ac.startActivityForResult(intent, reqCode);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_photo_album;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        albumGrid = (GridView) findViewById(R.id.gv_album);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }
    
    private String sendBtnLabel = null;
    private boolean singleMode = false;

    @Override
	public void initContentView() {
		super.initContentView();
		final Intent intent = getIntent();
		sendBtnLabel = intent.getStringExtra("send_btn_label");
		singleMode = intent.getBooleanExtra("FLAG_SINGLE_MODE", false);
	}
    
    /**
     * albumList must already be loaded by initData. A bad position, or an image list that is not
     * Serializable, throws a RuntimeException, which is caught and shown as a toast.
     */
    private void openAlbum(final int position){
    	try{
	    	final Intent intent = new Intent(this,
					CPhotoGridActivity.class);
			intent.putExtra("album", (Serializable)albumList.get(position).imageList);
			if(!TextUtils.isEmpty(sendBtnLabel))
				intent.putExtra("send_btn_label", sendBtnLabel);
			intent.putExtra("FLAG_SINGLE_MODE", new Boolean(singleMode));
			// Request code 1 is the value onActivityResult matches before passing the result on.
			startActivityForResult(intent, 1);
    	}catch(RuntimeException e){
    		e.printStackTrace();
    		UIUtil.showToast(this,"程序出现异常，请退出后重试",false);
    	}
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode==1 && resultCode==Activity.RESULT_OK){
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
    protected void initData() {
        super.initData();

        // Relies on albumGrid having been set by initLayout.
        albumList = AlbumHelper.getInstance(this).getAlbums(true);
        albumAdapter = new CPhotoAlbumAdapter(this,albumList);
        albumGrid.setAdapter(albumAdapter);

        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                openAlbum(position);
            }
        });

		setTitle("选择相册");
    }
}
