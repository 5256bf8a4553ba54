/*
 * Holds a map's location list and image address, each location carrying its filter fields, praise
 * data, last date and a flat coordinate array.
 */
package com.tencent.qt.sns.activity.map;

import android.graphics.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MapDetail extends MapItem implements Serializable{

	public ArrayList<MapLoaction> loactionList;
	public String imageUrl;

	
	public MapDetail() {
	}
	
	/**
	 * Copies only the summary fields of a MapItem; loactionList and imageUrl stay null until they
	 * are set.
	 */
	public MapDetail(MapItem item) {
		this.mapName = item.mapName;
		this.mapId = item.mapId;
		this.locationNumber = item.locationNumber;
		this.iconUrl = item.iconUrl;
		this.type = item.type;
	}

	public static class MapLoaction implements Serializable{
		public String id;
		public String name;
		public String type;
		public ArrayList<String> urls;
		public String description;
		
		public String mode;
		public String camp;
		public String weapons;
		public String author;
		
		public int[] xy;
		public String postion;
		public Boolean isPraise;
		public Integer mPraseNumber;
		public Date lastDate;
		
		public String getFristImageUrl(){
			if(urls!=null && urls.size()>0){
				return urls.get(0);
			}
			return null;
		}
		
		/**
		 * xy holds x,y pairs in sequence, so it must be non-null and of even length; e.g. {10, 20,
		 * 30, 40} gives (10, 20) and (30, 40).
		 */
		public List<Point> getPoint(){
			List<Point> points = new ArrayList<Point>(xy.length/2);
			
			for(int i=0;i<xy.length;i+=2){
				Point point = new Point();
				point.x = xy[i];
				point.y = xy[i+1];
				points.add(point);
			}
			
			return points;
		}
	}
	
}
