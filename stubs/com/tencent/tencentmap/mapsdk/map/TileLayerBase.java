// Stand-in for the map SDK's TileLayerBase, which cannot be had: the part of a tile overlay that
// keeps its tile lists, puts loaded bitmaps into its tiles, loads the tiles requested of it one
// a frame, and draws (loading, then tiles, then what goes over them); once all the view's tiles
// have their bitmaps, updateVisible hands them on to be drawn. Its Lifecycle2 hooks make
// the lists (initialize), pause it (onStop), free it (onDetach) and reload it (invalidate,
// onSizeChanged).
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

abstract class TileLayerBase extends BaseOverlay implements Lifecycle2 {

	/** The tiles of the view's zoom, from the last loadTiles. */
	protected List<TileImage> allTiles;
	/** Tiles placed but not yet turned into images; the stand-in places none ahead. */
	protected List<TileRef> staged;
	/** Keys requested through requestTiles, loaded one a frame. */
	protected List<TileKey> dirty;
	/** Tiles of other zooms kept for drawing; guarded by zLock. */
	protected List<TileImage> zTiles;
	protected final Object zLock = new Object();

	@Override
	public void initialize() {
		initLists();
	}

	@Override
	public void onStop() {
		paused = true;
	}

	@Override
	public void onDetach() {
		release();
	}

	@Override
	public void invalidate() {
		refresh();
	}

	@Override
	public void onSizeChanged() {
		refresh();
	}

	@Override
	protected void clearTiles() {
		recycleTiles(allTiles);
		if (staged != null) {
			staged.clear();
		}
		if (dirty != null) {
			synchronized (dirty) {
				dirty.clear();
			}
		}
		synchronized (zLock) {
			if (zTiles != null) {
				zTiles.clear();
			}
		}
	}

	@Override
	protected void release() {
		clearTiles();
	}

	/** Reloads the tiles of the current view. */
	@Override
	protected void refresh() {
		paused = false;
		loadTiles(new ArrayList<TileRef>(), false, false);
		if (map != null) {
			map.invalidate();
		}
	}

	@Override
	protected void draw(Canvas canvas) {
		processQueue();
		processRequested();
		// Once every tile of the view has its bitmap, the tiles move on to the visible ones.
		if (allLoaded()) {
			updateVisible();
		}
		drawTiles(canvas);
		drawOverlay(canvas);
	}

	private boolean allLoaded() {
		if (allTiles == null) {
			return false;
		}
		for (TileImage tile : allTiles) {
			if (tile.bitmap == null) {
				return false;
			}
		}
		return true;
	}

	/** Nothing is drawn over the tiles of a plain tile layer. */
	@Override
	protected void drawOverlay(Canvas canvas) {
	}

	/** Queues keys to load (replacing the queue when null is given: it is emptied). */
	protected void requestTiles(List<TileKey> keys, boolean redraw) {
		if (dirty == null) {
			return;
		}
		synchronized (dirty) {
			if (keys == null) {
				dirty.clear();
			} else {
				for (TileKey key : keys) {
					if (!dirty.contains(key)) {
						dirty.add(key);
					}
				}
			}
		}
		if (redraw && map != null) {
			map.invalidate();
		}
	}

	private void processRequested() {
		if (paused || dirty == null) {
			return;
		}
		TileKey key;
		boolean more;
		synchronized (dirty) {
			if (dirty.isEmpty()) {
				return;
			}
			key = dirty.remove(0);
			more = !dirty.isEmpty();
		}
		if (TileUtils.load(key, null)) {
			loadTile(key);
		} else {
			loadTile(key, null, false);
		}
		if (more && map != null) {
			map.invalidate();
		}
	}

	protected static boolean containsKey(List<TileKey> keys, TileKey key) {
		return keys != null && keys.contains(key);
	}

	/** Empties a tile list; the bitmaps belong to the cache and stay. */
	protected void recycleTiles(List<TileImage> tiles) {
		if (tiles != null) {
			tiles.clear();
		}
	}

	/** Gives the tile its bitmap from the cache, when there. */
	protected void loadTile(TileImage tile) {
		CacheEntry entry = CacheRegistry.get(tile.toString());
		if (entry != null) {
			tile.bitmap = entry.bitmap;
		}
	}

	/** Gives the tiles of the key their bitmap from the cache. */
	protected void loadTile(TileKey key) {
		CacheEntry entry = CacheRegistry.get(key.toString());
		loadTile(key, entry != null ? entry.bitmap : null, false);
	}

	/**
	 * Gives the tiles of the key the bitmap; null means the load failed and leaves them empty.
	 *
	 * @param cache also put the bitmap in the cache
	 */
	protected void loadTile(TileKey key, Bitmap bitmap, boolean cache) {
		if (bitmap == null) {
			return;
		}
		if (cache) {
			CacheRegistry.put(key.toString(), bitmap);
		}
		if (allTiles != null) {
			for (TileImage tile : allTiles) {
				if (tile.x == key.x && tile.y == key.y && tile.zoom == key.zoom) {
					tile.bitmap = bitmap;
				}
			}
		}
		if (map != null) {
			map.postInvalidate();
		}
	}
}
