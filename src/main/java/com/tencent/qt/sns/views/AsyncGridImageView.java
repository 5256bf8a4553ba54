/*
 * Draws up to nine users' head images as one grid bitmap. setUUids splits the uid string, looks
 * each user up in DataCenter and starts image loads. dataListener adds head URLs that arrive
 * later, and imageListener stores each loaded bitmap as a shader and invalidates. onDraw rebuilds
 * the grid, with a default icon in missing cells, until isAllLoaded holds. An optional
 * ImageCacheHelper can supply or receive the finished bitmap.
 */
package com.tencent.qt.sns.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.imageloader.utils.Util;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AsyncGridImageView extends ImageView {
	
	private ImageCacheHelper cacheHelper;
	private int columns = 3; //实际占用的行数
	/**
	 * Cells always measure one rows-th of the inner width and height, so a layout using two rows
	 * keeps three-by-three cell sizes.
	 */
	private int rows = 3; //每行格子数
	private int gap = 2; //间隔(相邻格子的间隔)
	private String uidsKey;
	private String cacheKey;
	private Bitmap gridBitmap;
	
	private RectF dstRect = new RectF();
	private RectF srcRect = new RectF();
	private RectF cellRect = new RectF();
	private int borderWidth = 5;

	private Paint fillPaint = new Paint();
	private Paint borderPaint = new Paint();
	private final Matrix shaderMatrix = new Matrix();
    private Context context;
	private int imageCount = 0;
	
	private HashMap<String, ShaderEntry> shaderCache = new HashMap<String, ShaderEntry>();
	private ShaderEntry defaultEntry;
	private List<String> headUrls = new ArrayList<String>();
	private List<String> headUuids = new ArrayList<String>();

	/**
	 * Set once every cell has its real image; until then each onDraw rebuilds the grid bitmap.
	 */
	private boolean gridComplete = false;

	public AsyncGridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		borderPaint.setColor(context.getResources().getColor(
				R.color.header_border_color));
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(1);

		Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_default_icon);
		ShaderEntry defaultEntry = new ShaderEntry();
		defaultEntry.bitmap = b;
		defaultEntry.shader = new BitmapShader(b, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		this.defaultEntry = defaultEntry;
		
		gap = DeviceManager.dpToPx(context, 1);
	}
	
	public void setCacheHelper(ImageCacheHelper helper){
		cacheHelper = helper;
	}
	
	public void recycleBitmap(){
		if (this.gridBitmap != null){
			this.gridBitmap.recycle();
			this.gridBitmap = null;
			// Clearing uidsKey makes the next setUUids rebuild even for the same uid string.
			this.uidsKey = null;
			invalidate();
		}
	}

	public void setUUids(String uids, String cacheKey) {
		// Work is skipped only when uids equals the uid string already shown.
		if (uids == null || uidsKey == null || !uids.equals((this.uidsKey))){
			if (cacheHelper != null){
				// A cached bitmap is reused only when the helper's stored uid string for cacheKey
				// equals uids and the bitmap is not recycled.
				this.uidsKey = cacheHelper.getKey(cacheKey);
				if (!TextUtils.isEmpty(uids) && !TextUtils.isEmpty(uidsKey)
						&& uids.equals(uidsKey)) {
					if(cacheHelper.getBitmap(cacheKey)!=null){
						this.gridBitmap = cacheHelper.getBitmap(cacheKey);
						if(this.gridBitmap!=null && !this.gridBitmap.isRecycled()){
							this.gridComplete = true;
							invalidate();
							return;
						}
					}
				}
			}
			
			this.cacheKey = cacheKey;
			this.uidsKey = uids;
			List<String> uidList = ChatUtil.splitToList(uids);
			
			this.gridBitmap = null;
			shaderCache.clear();
			headUrls.clear();
			headUuids.clear();
			// A new listener makes callbacks from lookups of the previous uid list fail the
			// identity check in onDataStateChanged.
			dataListener = newDataListener();
			if (cacheHelper != null){
				// Drops whatever bitmap the helper held for cacheKey, so the complete grid stored
				// later replaces it.
				cacheHelper.removeBitmap(cacheKey);
			}
			if (uids != null){
				// At most nine images. More than six gives three rows of three; five or six give
				// three per row over two rows; up to four gives two by two.
				this.imageCount = Math.min(uidList.size(), 9);
				gridComplete = false;
				//设置九宫格的格式
				if (imageCount > 4) {
					rows = 3;
					if(imageCount > 6){
						columns = 3;
					} else {
						columns = 2;
					}
				} else {
					columns = 2;
					rows = 2;
				}
				
				for (int i=0; i<imageCount; i++){
					String uuid = uidList.get(i);
					User user = DataCenter.getInstance().getUser(uuid, dataListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID );
					// Users without a head URL yet get no cell now; their URL can still arrive
					// through dataListener.
					if (user.headUrl != null){
						String headUrl = user.getHeadUrl(0);
						headUuids.add(uuid);
						headUrls.add(headUrl);
						loadHeadImage(headUrl);
					}
				}
				//此处需添加头像图片为空的处理
				
				invalidate();
			}
		}
	}

	private DataCenter.DataListener dataListener = newDataListener();

	private DataCenter.DataListener newDataListener(){
		return new DataCenter.DataListener(){

		@Override
		public void onError(int errorCode) {
		}

		@Override
		public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
			if (this != dataListener)
				return;
			String headUrl = ((User)data).getHeadUrl(0);
			// Drops users already in the list, so two users with one head URL each get a cell.
			// isAllLoaded needs headUrls.size() to reach imageCount.
			if (!headUuids.contains(((User)data).uuid)){
				headUuids.add(((User)data).uuid);
				headUrls.add(headUrl);
				loadHeadImage(headUrl);
			}
		}
	};
	}
	
	private void loadHeadImage(String headUrl){
		Util.loadImage(headUrl, imageListener);
	}
	
	private ImageLoadingListener imageListener = new ImageLoadingListener() {

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
            Log.e(AsyncGridImageView.class.getSimpleName(), "onLoadingCancelled url = " + imageUri + ", view = " + view);
            // Each cancelled load is retried 200 ms later on a Handler bound to the current
            // thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Util.loadImage(imageUri, imageListener);
                }
            }, 200);
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null){
				final BitmapShader shader = new BitmapShader(loadedImage, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP);
				ShaderEntry entry = new ShaderEntry();
				entry.bitmap = loadedImage;
				entry.shader = shader;
				shaderCache.put(imageUri, entry);
				invalidate();
			}
		}

		// A failed URL never enters shaderCache, so isAllLoaded stays false and the default icon
		// keeps showing in that cell.
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}
	};
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each draw rebuilds an incomplete grid; the bitmap is drawn at the origin because
		// drawGrid already applied the padding.
		if (gridBitmap == null || !gridComplete){
			if(this.uidsKey != null)
				drawGrid();
		}
		if (gridBitmap != null){
			canvas.drawBitmap(gridBitmap, 0, 0, fillPaint);
		}
	}
	
	private void drawGrid(){
        int width = getWidth();
        int height = getHeight();
        int pleft = getPaddingLeft();
        int ptop = getPaddingTop();
        int pright = getPaddingRight();
        int pbottom = getPaddingBottom();
        // Worked case for five images: rows 3, columns 2, count 2. basePtop drops the grid half a
        // cell to center its two rows, basePleft shifts the first two cells half a cell right, and
        // images 2 to 4 fill the second row from pleft.
        int rectWidth = (width-pleft-pright-gap*(rows-1))/rows;
        int rectHeigth = (height-ptop-pbottom-gap*(rows-1))/rows;
        int basePtop = ptop + ((rows-columns)*(gap+rectHeigth)/2);//小于3的列要居中
        int count = imageCount%rows;
        int basePleft = pleft + ((rows-count)*(gap+rectWidth)/2);//小于3的列要居中

        //准备画笔
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setAntiAlias(true);
		
		//准备画布
		Bitmap gridBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas tmpCanvas = new Canvas(gridBitmap);
		// The previous grid bitmap is recycled before replacement; createBitmap above needs a
		// laid-out view with positive width and height.
		if (this.gridBitmap != null && !this.gridBitmap.isRecycled()){
			this.gridBitmap.recycle();
			this.gridBitmap = null;
		}

		//画格子
        for (int i = 0; i < imageCount; i++) {
        	if(i >= headUrls.size())
        		break;
        	String headUrl = headUrls.get(i);
        	if (headUrl == null || headUrl.isEmpty())
        		continue;
			ShaderEntry entry = shaderCache.get(headUrl);
			if (entry == null)
				entry = defaultEntry;

			final Bitmap headBitmap = entry.bitmap;
			final BitmapShader shader = entry.shader;
                int locationX,locationY;
                // Cells before count form the partial first row, centered by basePleft; the rest
                // fill full rows below it, shifted down one row when a partial row exists.
                if(i<count){
                    locationX =basePleft+(i%rows)*(gap+rectWidth);
                    locationY = basePtop + i/rows*(gap+rectHeigth);
                }else{
                    locationX = pleft + (i-count)%rows*(gap+rectWidth);
                    int addY = count==0?0:rows;
                    locationY = basePtop + (i-count+addY)/rows*(gap+rectHeigth);
                }
                //画矩形形状
                cellRect.set(locationX, locationY, locationX+rectWidth, locationY+rectHeigth);
                dstRect.set(locationX+1, locationY+1, locationX+rectWidth-1, locationY + rectHeigth -1);
                srcRect.set(0, 0, headBitmap.getWidth(), headBitmap.getHeight());
				shaderMatrix.set(null);
				// The whole head bitmap is stretched onto the cell inset by one pixel, without
				// keeping its aspect ratio.
				shaderMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
				shader.setLocalMatrix(shaderMatrix);
            //将用于图片着色的着色器放入fillPaint
				fillPaint.setShader(shader);
				tmpCanvas.drawRect(dstRect, fillPaint);
        }
        this.gridBitmap = gridBitmap;
        
        // Only a complete grid goes to the cache helper, stored with uidsKey so setUUids can match
        // it later.
        gridComplete = isAllLoaded();
        if (cacheHelper != null && gridComplete)
        	cacheHelper.putBitmap(this.cacheKey, this.uidsKey, this.gridBitmap);
	}
	
	private boolean isAllLoaded(){
		// Needs one URL per image and a loaded shader for each; a user whose head URL never
		// arrives keeps this false.
		if (headUrls.size() != imageCount)
			 return false;
		for (String url : headUrls){
			ShaderEntry e = shaderCache.get(url);
			if (e == null)
				return false;
		}
		return true;
	}
	
	private static class ShaderEntry{
		Bitmap bitmap;
		BitmapShader shader;
	}
	
	/**
	 * getKey returns the uid string stored with a cacheKey, which setUUids compares to its input
	 * before reusing the result of getBitmap.
	 */
	public interface ImageCacheHelper{
		String getKey(String cacheKey);
		void putBitmap(String cacheKey, String uidkey, Bitmap bitmap);
		Bitmap getBitmap(String cacheKey);
		void removeBitmap(String cacheKey);
	}

}
