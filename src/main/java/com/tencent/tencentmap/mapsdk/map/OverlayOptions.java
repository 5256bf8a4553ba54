/*
 * Holds the per-overlay settings and state flags that overlays inherit, such as zoom range,
 * visibility, loading state, retry limit, render mode and config, and can copy them from another
 * instance.
 */
package com.tencent.tencentmap.mapsdk.map;

class OverlayOptions {
	public String key = "";
	/**
	 * TileOverlay.createTiles and appendTiles produce no tiles for a zoom above maxZoom or below
	 * minZoom.
	 */
	public int maxZoom = 20;// 最大缩放级别
	public int minZoom = 3;// 最小缩放级别
	public boolean enabled = true; // 可见
	public boolean visible = false; // 当前可见
	public boolean clearFirst = false;
	public boolean loading = false; // 正在加载
	public long lastUpdate = 0L;
	public int hash = -1;
	public String label = "";
	public int retryCount = 3; // 最大失败重试次数
	// 渲染模式
	CanvasUtils.DrawMode mode = CanvasUtils.DrawMode.NONE;
	public Settings2 config = null;
	
	public OverlayOptions() {
	}
	void copyFrom(OverlayOptions other){
		this.key = other.key ;
		this.maxZoom = other.maxZoom;// 最大缩放级别
		this.minZoom = other.minZoom;// 最小缩放级别
		this.enabled = other.enabled; // 可见
		this.visible = other.visible; // 当前可见
		this.clearFirst = other.clearFirst;
		this.loading = other.loading; // 正在加载
		this.lastUpdate = other.lastUpdate;
		this.hash = other.hash;
		this.label = other.label;
		this.retryCount = other.retryCount; // 最大失败重试次数
		// 渲染模式
		this.mode = other.mode;
		// When the source has no config, this instance keeps its own config instead of being set
		// to null.
		if (other.config != null){
			this.config = other.config.copy(other.config);
		}
	}
}
