// Stand-in for the map SDK's tile map view (MapView2), which cannot be had: a view with a
// Web-Mercator camera (center, zoom level 3..20) whose projection says which 256-pixel tiles
// cover the screen and where, with tile rows counted upward (y grows to the north).
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;

import java.util.ArrayList;

class MapView2 extends View {

	private static final int TILE_SIZE = 256;

	final Projection projection = new Projection();
	final ViewState viewState = new ViewState();

	/** The camera center, as a fraction of the world from the west and from the south. */
	private double centerX = 0.5;
	private double centerY = 0.5;

	MapView2(Context context) {
		super(context);
	}

	/** The tiles changed: draws again. */
	void refreshTiles() {
		postInvalidate();
	}

	/** Tiles in a row (and rows) of the world at the zoom. */
	private static int tilesPerRow(int zoom) {
		return 1 << (zoom + 1);
	}

	class Projection {

		int zoom = 10;

		int getZoom() {
			return zoom;
		}

		/** The screen point the camera center is drawn at. */
		Point getCenter() {
			return new Point(getWidth() / 2, getHeight() / 2);
		}

		/** The world pixel of the camera center at the target zoom (the view being at zoom). */
		PointF toPixel(int zoom, int targetZoom) {
			float worldSize = (float) TILE_SIZE * tilesPerRow(targetZoom);
			return new PointF((float) (centerX * worldSize), (float) (centerY * worldSize));
		}

		/**
		 * Places the tile on screen relative to the center tile (left, top), whose top-left corner
		 * is at (ew, eh): columns wrap around the world of num tiles.
		 */
		void fillTile(TileImage tile, PointF pixel, int left, int top, float ew, float eh, int num) {
			int dx = tile.x - left;
			if (dx > num / 2) {
				dx -= num;
			} else if (dx < -num / 2) {
				dx += num;
			}
			tile.left = ew + dx * TILE_SIZE;
			tile.top = eh - (tile.y - top) * TILE_SIZE;
		}

		ArrayList<TileRef> getTiles(int zoom, int maxX, int maxY, float scale) {
			return getTilesAt(zoom, maxX, maxY, scale);
		}

		/**
		 * The tiles of the zoom that cover the screen (maxX by maxY) once drawn scaled around the
		 * center to the view's zoom and scale.
		 */
		ArrayList<TileRef> getTilesAt(int zoom, int maxX, int maxY, float scale) {
			ArrayList<TileRef> tiles = new ArrayList<TileRef>();
			Point center = getCenter();
			float f = (float) Math.pow(2, this.zoom - zoom) * scale;
			// the screen, before scaling around the center
			float minX = center.x - center.x / f;
			float maxXs = center.x + (maxX - center.x) / f;
			float minY = center.y - center.y / f;
			float maxYs = center.y + (maxY - center.y) / f;

			PointF pixel = toPixel(this.zoom, zoom);
			int num = tilesPerRow(zoom);
			int left = (int) Math.floor(pixel.x / TILE_SIZE);
			int top = (int) Math.floor(pixel.y / TILE_SIZE);
			float ew = center.x - pixel.x % TILE_SIZE;
			float eh = center.y - (TILE_SIZE - pixel.y % TILE_SIZE);

			int fromColumn = (int) Math.floor((minX - ew) / TILE_SIZE);
			int toColumn = (int) Math.floor((maxXs - ew) / TILE_SIZE);
			int fromRow = (int) Math.floor((eh - maxYs) / TILE_SIZE) + 1;
			int toRow = (int) Math.floor((eh - minY) / TILE_SIZE) + 1;
			for (int row = fromRow; row <= toRow; row++) {
				int y = top + row;
				if (y < 0 || y >= num) {
					continue;
				}
				for (int column = fromColumn; column <= toColumn && column - fromColumn < num; column++) {
					int x = ((left + column) % num + num) % num;
					TileRef tile = new TileRef(x, y, zoom);
					tile.left = ew + column * TILE_SIZE;
					tile.top = eh - row * TILE_SIZE;
					tiles.add(tile);
				}
			}
			return tiles;
		}
	}

	class ViewState {

		/** Whether tiles two levels up are loaded too, to show while the view's own load. */
		boolean preloadParents = true;

		int getMaxX() {
			return getWidth();
		}

		int getMaxY() {
			return getHeight();
		}

		int getZoom() {
			return projection.zoom;
		}

		int getMinZoom() {
			return MapView.MIN_ZOOM;
		}

		float getScale() {
			return 1f;
		}
	}
}
