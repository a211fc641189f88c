/*
 * Holds a title, link and picture link for one service entry and builds these entries from
 * fastjson objects. parseJSONArray maps each array element through parsejson, keeping the array
 * order.
 */
package com.jaldelio.lucky_draw.db.bean;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ConvenienceServiceInfo {
	
	private String title;
	private String url;
	private String picUrl;
	
	public ConvenienceServiceInfo() {}
	
	/**
	 * Any exception while reading the fields is logged and swallowed, so a partly filled object,
	 * with the rest left null, is still returned.
	 */
	public static ConvenienceServiceInfo parsejson(JSONObject object){
		ConvenienceServiceInfo serviceInfo = new ConvenienceServiceInfo();
		try {
			serviceInfo.setTitle(object.getString("title"));
			serviceInfo.setUrl(object.getString("url"));
			serviceInfo.setPicUrl(object.getString("picUrl"));
		} catch (Exception e) {
			Log.e("json", e.getMessage());
			e.printStackTrace();
		}
		return serviceInfo;
	}
	
	/**
	 * A null array throws, and an empty one gives an empty list.
	 */
	public static List<ConvenienceServiceInfo> parseJSONArray(JSONArray jsonArray){
		List<ConvenienceServiceInfo> serviceInfos = new ArrayList<ConvenienceServiceInfo>();
		Log.e("size", jsonArray.size()+"");
		for (int i=0;i<jsonArray.size();i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			serviceInfos.add(parsejson(object));
		}
		return serviceInfos;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

}
