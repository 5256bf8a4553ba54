/*
 * Records, for each video id, when an ad play was last noted and any ticker info, and persists
 * this in the SharedPreferences file "adFreeInterval". The singleton loads every decodable entry
 * into a concurrent map on the first getInstance call, so Utils3.appContext must already be set by
 * then. updateVideoInfo stores the current time for a vid and calls save. save drops entries older
 * than the larger of the vid and live play intervals and rewrites the file with the rest. Each
 * entry is a Java-serialized AdPlayInfo written as an uppercase hex string; AdService reads
 * entries through getPlayInfo to enforce per-video ad intervals.
 */
package com.tencent.ads.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdPlayController {
    private static AdPlayController instance = null;
    
    private ConcurrentHashMap<String, AdPlayInfo> infoMap;
    /**
     * Static, and assigned only when the singleton is first created.
     */
    private static SharedPreferences prefs;

    private AdPlayController(){
        
    }
    
    /**
     * Synchronized so the file is read only once; values that are not Strings, fail to decode, or
     * have a null date are skipped silently.
     */
    public static synchronized AdPlayController getInstance(){
        if(instance==null){
            instance = new AdPlayController();
            prefs = Utils3.appContext.getSharedPreferences("adFreeInterval", Context.MODE_PRIVATE);
            instance.infoMap = new ConcurrentHashMap<String, AdPlayController.AdPlayInfo>();
            Map<String,?> keys = prefs.getAll();  
            if (keys != null){
                for(Map.Entry<String, ?> entry:keys.entrySet()){
                    Object v = entry.getValue(); 
                    if(v == null || !(v instanceof String)){
                        continue;
                    }
                    AdPlayInfo info = instance.deserialize((String) v);
                    if(info==null || info.getExpDate()==null){
                        continue;
                    }
                    String vid = entry.getKey();
                    SLog.a("AdFreeVideoController", "initVideoInfo:"+" vid: "+vid+" expDate: "+info.getExpDate()+" tickerinfo: "+(info.getTickerInfos()==null?"":info.getTickerInfos().toString()));
                    instance.infoMap.put(vid, info);
                    
                }  
            }  
        }
        return instance;
    }
    
    /**
     * Each byte becomes two hex digits, zero-padded and uppercased: 0x0A gives "0A" and -1 gives
     * "FF", so the text is twice the byte length. Returns null for null input or when writing
     * fails.
     */
    private String serialize(AdPlayInfo info){
        String json = null;
        if(info != null){
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos=null;
            
            try {
                oos = new ObjectOutputStream(bos);
                oos.writeObject(info);
            }catch(Exception e){
                SLog.a("AdFreeVideoController", Log.getStackTraceString(e));
                return json;
            }
            StringBuilder sb = new StringBuilder(bos.toByteArray().length * 2);
            for(byte b : bos.toByteArray()){
                int v = b & 0xFF;
                if (v < 16) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            json = sb.toString();
            json = json.toUpperCase();
        }
        return json;
    }
    
    /**
     * Reverses serialize; Character.digit accepts either letter case. Any failure, such as null
     * input, odd length (charAt past the end), a bad stream or the wrong class, is logged and
     * gives null, so a corrupt entry is dropped instead of breaking startup.
     */
    private AdPlayInfo deserialize(String json){
        AdPlayInfo info = null;
        try {
            int len = json.length();
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i+=2) {
                data[i / 2] = (byte) ((Character.digit(json.charAt(i),16) << 4)
                        + Character.digit(json.charAt(i+1), 16));
            }
            
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bis);
            info = (AdPlayInfo) ois.readObject();
        }catch (Exception e) {
            SLog.a("AdFreeVideoController", Log.getStackTraceString(e));
        }
        return info;
    }
    
    private void save(){
        // save to file
        SharedPreferences.Editor editor = prefs.edit();
        Date date ;
        String vid;
        // The cutoff uses the larger of the two intervals, so live entries are not pruned before
        // their longer window ends. Example: with vid 300 and live 600, entries noted more than
        // 600 s ago are removed.
        int videoInterval = AdConfig.getInstance().getVidPlayInterval();
        if(videoInterval < AdConfig.getInstance().getLiveVidPlayInterval())
            videoInterval = AdConfig.getInstance().getLiveVidPlayInterval();
        for(Iterator<String> iter = infoMap.keySet().iterator(); iter.hasNext();){
            
            vid = iter.next();
            AdPlayInfo info = infoMap.get(vid);
            if(info == null)
                continue;
            date = info.getExpDate();
            if(date==null)
                continue;
            
            // A result of zero or less means the date is at or before the cutoff; removing while
            // iterating is allowed on a ConcurrentHashMap key set.
            if(date.compareTo(new Date(System.currentTimeMillis()-videoInterval*1000))<=0){ // expired
                infoMap.remove(vid);
            }else{
                SLog.a("AdFreeVideoController", "saveVideoInfo:"+" vid: "+vid+" expDate: "+info.getExpDate()+" tickerinfo: "+(info.getTickerInfos()==null?"":info.getTickerInfos().toString()));
                editor.putString(vid, serialize(info));
            }
        }
        // Android applies clear() before the puts at commit time, whatever the call order, so the
        // file ends up holding exactly the surviving entries; commit writes synchronously.
        editor.clear();
        editor.commit();
    }
    
    /**
     * Returns null for a vid never noted or already pruned; pruning happens only in save, so
     * callers compare the date against their own interval.
     */
    public AdPlayInfo getPlayInfo(String vid){
        return infoMap==null?null:infoMap.get(vid);
    }
    
    /**
     * Update play info.
     * @param vid video id
     * @param tickerInfos ticker infos
     */
    public void updateVideoInfo(String vid, List<AdTickerInfo> tickerInfos){
        // A null or empty vid is ignored and nothing is saved.
        if(vid==null || vid.isEmpty())
            return;
        if(infoMap == null){
            infoMap = new ConcurrentHashMap<String, AdPlayController.AdPlayInfo>();
        }
        // The stored "expDate" is the moment of recording; readers treat it as expired once it
        // falls before now minus their interval.
        Date expDate = new Date(System.currentTimeMillis());
        SLog.a("AdFreeVideoController", "updateVideoInfo:"+" vid: "+vid+" expDate: "+expDate+" tickerinfo: "+(tickerInfos==null?"":tickerInfos.toString()));
        AdPlayInfo info = new AdPlayInfo(expDate,tickerInfos);
        infoMap.put(vid, info);
        // Every update rewrites the whole file synchronously on the calling thread.
        save();//write to file
        
    }
    
    public class AdPlayInfo implements Serializable {

        /**
         * Persisted entries decode only while this value matches; changing it makes getInstance
         * skip all stored entries.
         */
        private static final long serialVersionUID = -5125245652847538773L;
        private Date expDate;
        private List<AdTickerInfo> tickerInfos;
        
        public AdPlayInfo(Date expDate, List<AdTickerInfo> tickerInfos){
            this.expDate = expDate;
            this.tickerInfos = tickerInfos;
        }
        
        /**
         * Reads the two objects in the same order writeObject writes them. The cast means a stored
         * list must have been an ArrayList or null; otherwise deserialize returns null and the
         * entry is dropped.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
            expDate = (Date) in.readObject();
            tickerInfos = (ArrayList<AdTickerInfo>)in.readObject();
        }      
        
        /**
         * Writes exactly the date and then the list; this order must stay in step with readObject.
         */
        private void writeObject(ObjectOutputStream out) throws IOException{
            out.writeObject(expDate);
            out.writeObject(tickerInfos);
        }
        
        /**
         * @return expDate
         */
        public Date getExpDate() {
            return expDate;
        }
        
        /**
         * @return tickerInfos
         */
        public List<AdTickerInfo>  getTickerInfos() {
            return tickerInfos;
        }
    }
}
