/*
 * Loads and draws map tiles for the current view, and keeps cached bitmaps from earlier zoom
 * levels on screen as scaled placeholders until the new tiles arrive. loadTiles rebuilds the tile
 * lists from the projection, reuses bitmaps found in CacheRegistry and collects keys for missing
 * tiles. It can also add tiles two zoom levels lower. processQueue later takes one key per call
 * from pendingKeys, records it in loadedKeys and asks TileUtils to load it. The two key lists are
 * guarded by lock. After release sets them to null, the queue methods return without doing any
 * work.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * 瓦片叠加层
 */
class TileOverlay extends TileLayerBase
{

    // loaded tiles, draw
    private List<TileImage> visibleTiles = null;
    /**
     * Lower-zoom parent tiles added by appendTiles. drawTiles draws them scaled up whenever
     * hasMissing is set.
     */
    private List<TileImage> loadedTiles = null;

    // loaded pending
    private List<TileKey> loadedKeys = null;
    /**
     * Keys waiting to be loaded, in FIFO order. loadedKeys holds the keys that pollPending has
     * taken and that tryLoadTile has not yet finished. addPending skips any key found in
     * loadedKeys.
     */
    private List<TileKey> pendingKeys = null;

    /**
     * Guards pendingKeys and loadedKeys. initLists replaces it with a new object.
     */
    byte[] lock = new byte[0];

    /**
     * Set by createTiles when any current-zoom tile has no cached bitmap. Even with cacheOnly it
     * is still set, although then no keys are queued.
     */
    boolean hasMissing  = false;

    PaintFlagsDrawFilter drawFilter = null;

    /**
     * Number of placeholders that updateTileVisibility last found inside the view.
     */
    int loadedCount = 0;

    /**
     * createTiles sets this to true and clears it at the first cache miss. It therefore stays true
     * when every tile was a cache hit or createTiles returned early, and in that case drawTiles
     * draws nothing.
     */
    boolean skipDraw = false;

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj instanceof TileOverlay)
        {
            // Equality depends only on the key string.
            return this.key.equals(((TileOverlay) obj).key);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return this.hash;
    }

    @Override
    public String toString()
    {
        return this.key;
    }

    @Override
    protected void clearTiles()
    {
        // The key lists are emptied but kept allocated, unlike in release.
        super.clearTiles();

        synchronized (this.lock)
        {
            this.loadedKeys.clear();
            this.pendingKeys.clear();
        }
    }

    @Override
    protected void release()
    {
        // After this, addPending, pollPending, addLoaded and removeLoaded see null lists and
        // return without work.
        super.release();

        TileUtils.setListener(null);
        synchronized (this.lock)
        {
            this.loadedKeys.clear();
            this.loadedKeys = null;

            this.pendingKeys.clear();
            this.pendingKeys = null;
        }
    }

    @Override
    protected void draw(Canvas canvas)
    {
        // The filter is created once and reused. It turns on bitmap filtering so that scaled tiles
        // are smoothed.
        if (this.drawFilter == null)
        {
            this.drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
        }

        canvas.setDrawFilter(this.drawFilter);

        super.draw(canvas);

        // Resetting the filter keeps later drawing on the same canvas unaffected.
        canvas.setDrawFilter(null);
    }

    @Override
    protected void drawTiles(Canvas canvas)
    {
        if (this.skipDraw)
        {
            return;
        }

        // Placeholders are drawn first, so the parent tiles drawn below end up on top of them.
        this.drawVisibleTiles(canvas);

        if (this.hasMissing)
        {
            int j = this.loadedTiles.size();
            if (j > 0)
            {
                Matrix matrix = new Matrix();

                // The zoom of the first entry is used for every entry. This holds because
                // appendTiles adds its whole batch at the single zoom pz. Example: view zoom 15
                // with parents at 13 gives a scale of 2^(15-13) = 4 about the view centre.
                int next = this.loadedTiles.get(0).zoom;
                float f = (float) Math.pow(2, this.map.projection.zoom - next);

                Point center = this.map.projection.getCenter();
                matrix.setScale(f, f, center.x, center.y);
                canvas.save();
                canvas.concat(matrix);

                RectF rectf = new RectF();
                for (int loop = 0; loop < j; loop++)
                {
                    TileImage tl = this.loadedTiles.get(loop);
                    if (null == tl)
                    {
                        continue;
                    }

                    Bitmap bitmap = tl.bitmap;
                    if (null == bitmap)
                    {
                        // A parent without a bitmap gets one attempt through loadTile. If it is
                        // still null, it is skipped.
                        this.loadTile(tl);
                        bitmap = tl.bitmap;
                    }

                    if (null != bitmap)
                    {
                        rectf.left = tl.left;
                        rectf.right = rectf.left + bitmap.getWidth();
                        rectf.top = tl.top;
                        rectf.bottom = rectf.top + bitmap.getHeight();

                        CanvasUtils.drawBitmap(canvas, bitmap, rectf);
                    }
                }
                // Undoes the save and concat above so the matrix does not carry over to later
                // drawing.
                canvas.restore();
            }
        }
    }

    @Override
    protected void processQueue()
    {
        // Each call handles at most one key. pollPending requests a redraw while keys remain.
        if (!paused)
        {
            TileKey key = pollPending();
            if (key != null)
            {
                boolean loaded = tryLoadTile(key);
                if (loaded)
                {
                    // The successful and failed loads go through different loadTile overloads. The
                    // failed case passes a null bitmap and false.
                    loadTile(key);
                }
                else
                {
                    loadTile(key, null, false);
                }
            }
        }
    }

    /**
     * Each placeholder is scaled by its own scale about the view centre, so tiles from different
     * zooms sit correctly together. Entries that are not visible or have no bitmap are skipped.
     */
    private void drawVisibleTiles(Canvas canvas)
    {
        if (this.visibleTiles == null)
        {
            return;
        }
        int j = this.visibleTiles.size();
        if (j > 0)
        {
            RectF rectf = new RectF();

            Point center = this.map.projection.getCenter();
            for (int loop = 0; loop < j; loop++)
            {
                TileImage tl = this.visibleTiles.get(loop);
                if (null == tl || !tl.visible)
                {
                    continue;
                }

                Bitmap bitmap = tl.bitmap;
                if (null == bitmap)
                {
                    continue;
                }

                float f = tl.scale;
                Matrix matrix = new Matrix();
                matrix.setScale(f, f, center.x, center.y);
                canvas.save();
                canvas.concat(matrix);

                rectf.left = tl.left;
                rectf.right = rectf.left + bitmap.getWidth();
                rectf.top = tl.top;
                rectf.bottom = rectf.top + bitmap.getHeight();

                CanvasUtils.drawBitmap(canvas, bitmap, rectf);
                canvas.restore();
            }
        }
    }

    /**
     * Maps a tile's top-left corner to the screen as f2*scale*(p - centre) + centre, and takes its
     * edge as f2*scale*256. Example: centre.x 540, x 300, scale 2, f2 1 gives x2 = 2*(-240) + 540
     * = 60 and an edge of 512. The tile counts as visible unless it starts past maxX or maxY, or
     * lies wholly left of or above zero.
     */
    private boolean isInView(float x, float y, float scale, float f2, Point center)
    {
        float x2 = f2 * scale * (x - center.x) + center.x;

        float y2 = f2 * scale * (y - center.y) + center.y;

        float l = f2 * scale * 256;

        if (x2 > this.map.viewState.getMaxX())
        {
            return false;
        }

        if (x2 < -l)
        {
            return false;
        }

        if (y2 > this.map.viewState.getMaxY())
        {
            return false;
        }

        if (y2 < -l)
        {
            return false;
        }

        return true;
    }

    private boolean tryLoadTile(TileKey key)
    {
        boolean result = false;

        if (key != null)
        {
            result = TileUtils.load(key, this.listener);
            // The key leaves loadedKeys whether the load succeeded or not, so a later addPending
            // can queue it again.
            removeLoaded(key);
        }

        return result;
    }

    /**
     * With clear set, the existing queue is dropped before the new keys are appended. Null keys
     * and keys still in loadedKeys are skipped, and nothing happens once release has run.
     */
    private void addPending(List<TileKey> keys, boolean clear)
    {
        if (keys == null)
        {
            return;
        }

        synchronized (this.lock)
        {
            if (this.pendingKeys != null)
            {
                if (clear)
                {
                    this.pendingKeys.clear();
                }

                int size = keys.size();
                for (int loop = 0; loop < size; loop++)
                {
                    TileKey key = keys.get(loop);
                    if (key != null && !containsKey(this.loadedKeys, key))
                    {
                        this.pendingKeys.add(key);
                    }
                }

                requestRedraw();
            }
        }
    }

    private TileKey pollPending()
    {
        TileKey key = null;
        int i;
        synchronized (this.lock)
        {
            if (this.pendingKeys == null)
            {
                return null;
            }
            if (this.pendingKeys.size() <= 0)
            {
                return null;
            }

            // Takes from the head, which gives FIFO order. The key moves into loadedKeys while
            // still inside the lock, so a concurrent addPending cannot queue it a second time
            // while it loads.
            key = this.pendingKeys.remove(0);
            addLoaded(key);

            i = this.pendingKeys.size();
        }
        // The size is read inside the lock, but the redraw is requested outside it.
        if (i > 0)
        {
            requestRedraw();
        }
        return key;
    }

    void requestRedraw()
    {
        if (this.map != null)
        {
            this.map.invalidate();
        }
    }

    /**
     * Does not lock by itself. Its only caller, pollPending, already holds lock. Returns false for
     * a duplicate or after release.
     */
    private boolean addLoaded(TileKey key)
    {
        if (this.loadedKeys != null)
        {
            if (!this.loadedKeys.contains(key))
            {
                return this.loadedKeys.add(key);
            }
        }
        return false;
    }

    private boolean removeLoaded(TileKey key)
    {
        synchronized (this.lock)
        {
            if (this.loadedKeys == null)
            {
                return false;
            }
            return this.loadedKeys.remove(key);
        }
    }

    @Override
    protected void loadTiles(ArrayList<TileRef> list, boolean cacheOnly, boolean reload)
    {
        if (list == null)
        {
            return;
        }

        // An empty list is replaced by the projection's tiles for the current view zoom, size and
        // scale. A null list aborts the whole call.
        if (list.size() == 0)
        {
            list = this.map.projection.getTiles(this.map.viewState.getZoom(), this.map.viewState.getMaxX(), this.map.viewState.getMaxY(), this.map.viewState.getScale());
        }

        // 回收所有瓦片
        this.recycleTiles(this.allTiles);

        this.recycleTiles(this.loadedTiles);

        synchronized (this.zLock)
        {
            // zTiles is cleared under zLock, which is separate from lock.
            this.zTiles.clear();
        }

        // 更新所有瓦片信息
        this.updateTileVisibility();

        // 获取需要下载的瓦片
        List<TileKey> keys;

        boolean preloadParents = map.viewState.preloadParents;
        {
            keys = createTiles(list, this.map.viewState.getZoom(), cacheOnly);
            if (preloadParents)
            {
                // load parent tiles
                int pz = map.viewState.getZoom() - 2;
                if (pz < map.viewState.getMinZoom())
                {
                    pz = map.viewState.getMinZoom();
                }

                if (pz != map.viewState.getZoom())
                {
                    List<TileRef> parentTiles = map.projection
                            .getTilesAt(pz, map.viewState.getMaxX(), map.viewState.getMaxY(), map.viewState.getScale());

                    // appendTiles inserts parent keys at index 0, so they come before the
                    // current-zoom keys.
                    appendTiles(parentTiles, keys, pz, cacheOnly);
                }
            }
        }

        if (keys != null && keys.size() > 0)
        {
            // In this branch the whole pending queue is replaced by these keys through addPending.
            // Otherwise the keys are passed to requestTiles.
            if (this.clearFirst)
            {
                this.requestTiles(null, true);
                this.addPending(keys, true);
            }
            else
            {
                this.requestTiles(keys, true);
            }

        }

        if (keys != null)
        {
            // addPending has already copied the entries into pendingKeys, so clearing the list
            // here does not empty the queue.
            keys.clear();
        }
    }

    /**
     * Resets loadedCount and walks the placeholders. Tiles at the current projection zoom are
     * dropped, as are tiles whose cache entry is gone. Each remaining tile takes its cached
     * bitmap, a position from projection.fillTile, a scale of 2^(view zoom - tile zoom) and a
     * visibility flag.
     */
    private void updateTileVisibility()
    {
        loadedCount = 0;
        if (this.visibleTiles == null)
        {
            return;
        }

        // 获取所有需要更新的瓦片
        int size = this.visibleTiles.size();
        if (size <= 0)
        {
            return;
        }

        float f1 = this.map.viewState.getScale();
        Point center = this.map.projection.getCenter();

        PointF pixel = null;
        int tileSize = 256;
        int preZoom = -1;
        int left = -1;
        int top = -1;
        float ew = 0.0F;
        float eh = 0.0F;
        int num = 0;

        for (int loop = 0; loop < size; loop++)
        {
            // 遍历所有已绘制的瓦片
            TileImage tl = this.visibleTiles.get(loop);
            if (null == tl)
            {
                continue;
            }

            // 同级放大
            if (tl.zoom == map.projection.zoom)
            {
                tl.bitmap = null;
                this.visibleTiles.remove(loop);
                // Stepping back loop and size after remove keeps the index on the element that
                // shifted into this slot.
                loop--;
                size--;
                continue;
            }

            // 跨级放大
            String tileKey = tl.toString();

            CacheEntry el = CacheRegistry.get(tileKey);
            if (null == el)
            {
                tl.bitmap = null;
                this.visibleTiles.remove(loop);
                loop--;
                size--;
                continue;
            }

            // 有效的放大级别，有缓存bitmap
            tl.bitmap = el.bitmap;

            // 若跟上一个瓦片不是同一个级别，就重新获取
            if (preZoom != tl.zoom)
            {
                // 计算其实位置
                pixel = map.projection.toPixel(map.projection.getZoom(), tl.zoom);

                // 计算其实瓦片
                left = (int) Math.floor(pixel.x / tileSize);
                // Example: pixel.x 1000 gives left = floor(1000/256) = 3 and an x offset of 1000 %
                // 256 = 232, so ew = centre.x - 232.
                top = (int) Math.floor(pixel.y / tileSize);
                ew = center.x - pixel.x % tileSize;
                eh = center.y - (tileSize - pixel.y % tileSize);
                preZoom = tl.zoom;
                // 计算每行瓦片数
                num = (int) Math.pow(2, preZoom + 1);

            }

            map.projection.fillTile(tl, pixel, left, top, ew, eh, num);

            int zd = tl.zoom;
            float ei = (float) Math.pow(2, map.projection.zoom - zd);

            boolean vi = this.isInView(tl.left, tl.top, ei, f1, center);

            tl.scale = ei;
            tl.visible = vi;

            if (!tl.visible)
            {
                // An off-screen tile stays in the list and only drops its bitmap reference.
                tl.bitmap = null;
            }
            else
            {
                loadedCount++;
            }

        }
    }

    private ArrayList<TileKey> createTiles(ArrayList<TileRef> tiles, int zoom, boolean cacheOnly)
    {
        ArrayList<TileKey> pkeys = null;
        // Both flags are reset before the early returns, so an early return leaves hasMissing
        // false and skipDraw true.
        hasMissing = false;
        skipDraw = true;
        // visible is inherited and false by default, so nothing is produced until it is set.
        if (tiles == null || !visible)
        {
            return null;
        }

        if (zoom > maxZoom || zoom < minZoom)
        {
            return null;
        }

        int size = tiles.size();
        if (size <= 0)
        {
            return null;
        }

        pkeys = new ArrayList<TileKey>();

        for (int loop = 0; loop < size; loop++)
        {
            TileRef tl = tiles.get(loop);
            if (null == tl)
            {
                continue;
            }

            // 查找该瓦片的缓存
            CacheEntry el = CacheRegistry.get(tl.x + "-" + tl.y + "-" + tl.zoom);

            TileImage tia = new TileImage(tl.x, tl.y, tl.zoom);
            tia.left = tl.left;
            tia.top = tl.top;

            // 缓存命中
            if (el != null)
            {
                tia.bitmap = el.bitmap;
            }
            else if (skipDraw)
            {
                skipDraw = false;
            }

            // Every current-zoom tile goes into allTiles, whether its bitmap was cached or not.
            this.allTiles.add(tia);

            boolean bmissing = tia.bitmap == null;

            if (bmissing)
            {
                hasMissing = true;
            }

            // cacheOnly still records hasMissing but queues no key.
            if (cacheOnly)
            {
                continue;
            }

            if (bmissing)
            {
                pkeys.add(new TileKey(tl.x, tl.y, tl.zoom));
            }
        }
        return pkeys;
    }

    /**
     * Applies the same checks as createTiles to the parent level. Parent tiles go into
     * loadedTiles, and hasMissing and skipDraw are left unchanged.
     */
    private void appendTiles(List<TileRef> parents, List<TileKey> children, int zoom,
            boolean cacheOnly)
    {
        if (parents == null || children == null)
        {
            return;
        }

        if (!visible)
        {
            return;
        }

        if (zoom > maxZoom || zoom < minZoom)
        {
            return;
        }

        int size = parents.size();
        if (size <= 0)
        {
            return;
        }

        for (int loop = 0; loop < size; loop++)
        {
            TileRef tl = parents.get(loop);
            if (null == tl)
            {
                continue;
            }

            // 查找该瓦片的缓存
            CacheEntry el = CacheRegistry.get(tl.x + "-" + tl.y + "-" + tl.zoom);

            TileImage tia = new TileImage(tl.x, tl.y, tl.zoom);

            // 缓存命中
            if (el != null)
            {
                tia.bitmap = el.bitmap;
            }

            tia.left = tl.left;
            tia.top = tl.top;

            this.loadedTiles.add(tia);

            if (cacheOnly)
            {
                continue;
            }

            if (tia.bitmap == null)
            {
                // Inserting at index 0 puts each missing parent ahead of all current-zoom keys,
                // with the parents in reverse order.
                children.add(0, new TileKey(tl.x, tl.y, tl.zoom));
            }
        }

    }

    /**
     * Must run before any other method here, since they all dereference these lists. It also
     * allocates the base class lists.
     */
    @Override
    protected void initLists()
    {
        this.allTiles = new ArrayList<TileImage>();
        this.loadedTiles = new ArrayList<TileImage>();
        this.visibleTiles = new ArrayList<TileImage>();
        this.loadedKeys = new ArrayList<TileKey>();
        this.staged = new ArrayList<TileRef>();
        this.pendingKeys = new ArrayList<TileKey>();
        this.dirty = new ArrayList<TileKey>();
        this.zTiles = new ArrayList<TileImage>();
        this.lock = new byte[0];
    }

    @Override
    protected int getCacheSize()
    {
        return 16;
    }

    @Override
    protected void updateVisible()
    {
        if (this.visibleTiles == null)
        {
            return;
        }

        // 更新可视图的瓦片bitmap
        int size = this.loadedTiles.size();
        if (size > 0)
        {
            for (int loop = 0; loop < size; loop++)
            {
                TileImage tl = this.loadedTiles.get(loop);
                if (null == tl || tl.bitmap == null)
                {
                    continue;
                }

                if (!this.visibleTiles.contains(tl))
                {
                    this.visibleTiles.add(tl);
                }
            }
        }

        // 更新可视图的瓦片bitmap
        size = this.allTiles.size();
        if (size > 0)
        {
            for (int loop = 0; loop < size; loop++)
            {
                TileImage tl = this.allTiles.get(loop);
                if (null == tl || tl.bitmap == null)
                {
                    continue;
                }

                if (!this.visibleTiles.contains(tl))
                {
                    this.visibleTiles.add(tl);
                }
            }
        }

        // The source lists are recycled only after their bitmaps have been handed over to
        // visibleTiles.
        this.recycleTiles(this.allTiles);
        this.recycleTiles(this.loadedTiles);
    }

    public static interface Callback2
    {
        public abstract void onChanged();
    }

    /**
     * Passed to TileUtils.load. When fired, it asks the map view to refresh its tiles, and does
     * nothing if no map is set.
     */
    private Callback2 listener = new Callback2()
    {
        @Override
        public void onChanged()
        {
            if (TileOverlay.this.map != null)
            {
                TileOverlay.this.map.refreshTiles();
            }
        }
    };
}
