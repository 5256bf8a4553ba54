/*
 * Declares the abstract contract for map tile overlays: a subclass inherits the overlay options,
 * keeps the owning map view given through setMap and a paused flag, and implements tile loading,
 * queue processing, drawing and release.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Canvas;

import java.util.ArrayList;

abstract class BaseOverlay extends OverlayOptions 
{

	protected MapView2 map;
	/**
	 * While true, TileOverlay.processQueue takes no key from its queue.
	 */
	protected boolean paused = false;

	void setMap(MapView2 map)
	{
		this.map = map;
	}

	// 清除瓦片
	protected abstract void clearTiles();

	// 画出
	protected abstract void draw(Canvas canvas);

	// 加载瓦片
	protected abstract void loadTiles(ArrayList<TileRef> list, boolean cacheOnly, boolean reload);
	
	// 释放所有资源
	protected abstract void release();

	// 绘制重叠
	protected abstract void drawTiles(Canvas canvas);
	
	// 绘制重叠
	protected abstract void drawOverlay(Canvas canvas);

	protected abstract void processQueue();

	// 初始化
	protected abstract void initLists();

	// 获取缓存大小
	protected abstract int getCacheSize();

	// 更新可视状态
	protected abstract void updateVisible();
	
	protected abstract void refresh();
}
