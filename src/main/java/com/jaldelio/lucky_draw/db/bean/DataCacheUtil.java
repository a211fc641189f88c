/*
 * Keeps server JSON responses keyed by an integer flag in one process-wide cache. The cache is
 * loaded from a file under the app's cache directory and written back on request. getInstance
 * creates the single instance lazily and reads the saved CacheData. setJson adds only responses
 * whose returnCode is 000, getJson serves them until the cache is more than three hours old, and
 * saveData writes the state back. The file holds a null object followed by the CacheData, and the
 * constructor reads them in that order.
 */
package com.jaldelio.lucky_draw.db.bean;

import android.annotation.SuppressLint;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.util.ContextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class DataCacheUtil {
	
	private static DataCacheUtil dataCacheUtil;
	private static String FILE_NAME = "jsoncache.dat";
	/**
	 * Null until loaded, created on the first get or set, and reset to null on expiry.
	 */
	private CacheData data;
	private String path = ContextUtil.getInstance().getCacheDir().getAbsolutePath() + FILE_NAME;
	
	
	/**
	 * A missing file is created empty and data stays null. An empty or unreadable file makes the
	 * read throw; the error is caught and printed, again leaving data null. The first readObject
	 * discards the null that saveData writes ahead of the CacheData.
	 */
	private DataCacheUtil(){
		File file = new File(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            } else {
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                ois.readObject();
                data = (CacheData) ois.readObject();
                ois.close();
            }
        }catch (OptionalDataException e) {
            e.printStackTrace();
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Only this method is synchronized; the other methods use data without any lock.
	 */
	public static synchronized DataCacheUtil getInstance(){
		if (dataCacheUtil == null) {
			dataCacheUtil = new DataCacheUtil();
		}
		return dataCacheUtil;
	}
	
	/**
	 * Returns the stored JSON for flag, or null if none was stored or the cache has expired. Age
	 * is counted from when the CacheData was created, not from the last setJson. A cache older
	 * than 10,800,000 ms (3*60*60*1000) is dropped, and the next setJson starts a new one with a
	 * fresh timestamp.
	 */
	public String getJson(int flag){
		Date currentTime = new Date();
		String nowJson = null;
		if (data == null) {
			Log.e("cache", "getjson data == null");
			data = new CacheData();
		}
		// cached data expires after 3 hours
		if (currentTime.getTime() - data.getLastTime().getTime() > 3*60*60*1000) {
			data = null;
		} else {
			Log.e("cache", "get flag = " +flag+ " data="+data.getJsonMap().get(flag) );
			nowJson = data.getJsonMap().get(flag);	
		}
		
		return nowJson;
	}
	
	/**
	 * Skips the timeout marker and any response whose returnCode is not 000. Any other text must
	 * be valid JSON, because parseObject throws on bad input. A repeated flag overwrites the
	 * earlier response.
	 */
	public void setJson(int flag,String json){
		if (!"REQUEST_ERROR_TIMEOUT".equals(json)) {
			JSONObject object = JSONObject.parseObject(json);
			if ("000".equals(object.getString("returnCode"))) {
				if (data == null) {
					data = new CacheData();
					Log.e("cache", "setjson data == null");
				}
				data.getJsonMap().put(flag, json);
				Log.e("cache", "insert flag = " +flag +"data = " +json);
			}
		}
	}
	
	/**
	 * Overwrites the file with a null marker followed by data. If data is null, the next load
	 * leaves the cache empty. Failures are swallowed without any report.
	 */
	public void saveData(){
		try {
	        File file = new File(path);
	        if (!file.exists()) {
				file.createNewFile();
			}
	        
	        FileOutputStream fos = new FileOutputStream(file,false);
	        ObjectOutputStream oos = new ObjectOutputStream(fos);
	        oos.writeObject(null);
	        oos.writeObject(data);
	        oos.close();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Written as a whole by saveData. lastTime is set only in the constructor, so it marks when
	 * the cache started, and getJson uses it for expiry.
	 */
	static class CacheData implements Serializable{
		
		private Date lastTime;
		private Map<Integer, String> jsonMap;
		public CacheData(){
			lastTime = new Date();
			jsonMap = new HashMap<Integer, String>(); 
		}
		public Map<Integer, String> getJsonMap() {
			return jsonMap;
		}
		public void setJsonMap(Map<Integer, String> jsonMap) {
			this.jsonMap = jsonMap;
		}
		public Date getLastTime() {
			return lastTime;
		}
	}

}
