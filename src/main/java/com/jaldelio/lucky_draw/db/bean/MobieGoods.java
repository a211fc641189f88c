/*
 * Builds goods records from JSON objects, either one at a time through parsejson or as a list
 * through parseJSONArray, which calls parsejson once per element and keeps their order. Every
 * value is stored as a string in a goods_ field. parsejson does not read goods_invalidateTime, so
 * that field is filled only through its setter.
 */
package com.jaldelio.lucky_draw.db.bean;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MobieGoods implements Serializable{
	/**
	 * parsejson fills this from the _id key, not from a key named goods_id.
	 */
	private String goods_id;
	private String goods_name;
	private String goods_code;
	private String goods_picurl;
	private String goods_description;
	private String goods_instruction;
	private String goods_invalidateTime;
	private String goods_price;
	private String goods_luckBeans;
	private String goods_available;
	private String goods_homepagePic;

	/**
	 * Copies ten keys into a new object. An exception thrown while reading them, such as from a
	 * null object, is caught and logged under the tag json. The object is still returned, holding
	 * whatever fields were set before the failure, so the caller gets an object rather than null.
	 */
	public static MobieGoods  parsejson(JSONObject object){
		MobieGoods goodinfo = new MobieGoods();
		try {
			
			 goodinfo.setGoods_id(object.getString("_id"));
			 goodinfo.setGoods_name(object.getString("name"));
			 goodinfo.setGoods_code(object.getString("code"));
			 goodinfo.setGoods_picurl(object.getString("picUrl"));
			 goodinfo.setGoods_description(object.getString("description"));
			 goodinfo.setGoods_instruction(object.getString("instruction"));
			 goodinfo.setGoods_price(object.getString("price"));
			 goodinfo.setGoods_luckBeans(object.getString("luckyBeans"));
			 goodinfo.setGoods_available(object.getString("available"));
			 goodinfo.setGoods_homepagePic(object.getString("homepagePic"));
			 
		} catch (Exception e) {
		  Log.e("json", e.getMessage());
			  e.printStackTrace();
		}
		
		return goodinfo;
	}
	
	/**
	 * array must not be null. Exceptions from reading an element are handled inside parsejson, so
	 * this loop has no try block of its own.
	 */
	public static  List<MobieGoods>  parseJSONArray(JSONArray array){
		List<MobieGoods> list =  new ArrayList<MobieGoods>();
		
        for (int i = 0; i < array.size(); i++) {
			 JSONObject object = array.getJSONObject(i);
				list.add(parsejson(object));
			}
		return list;
	}
	
	
	
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getGoods_code() {
		return goods_code;
	}
	public void setGoods_code(String goods_code) {
		this.goods_code = goods_code;
	}
	public String getGoods_picurl() {
		return goods_picurl;
	}
	public void setGoods_picurl(String goods_picurl) {
		this.goods_picurl = goods_picurl;
	}
	public String getGoods_description() {
		return goods_description;
	}
	public void setGoods_description(String goods_description) {
		this.goods_description = goods_description;
	}
	public String getGoods_instruction() {
		return goods_instruction;
	}
	public void setGoods_instruction(String goods_instruction) {
		this.goods_instruction = goods_instruction;
	}
	public String getGoods_invalidateTime() {
		return goods_invalidateTime;
	}
	public void setGoods_invalidateTime(String goods_invalidateTime) {
		this.goods_invalidateTime = goods_invalidateTime;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
	public String getGoods_luckBeans() {
		return goods_luckBeans;
	}
	public void setGoods_luckBeans(String goods_luckBeans) {
		this.goods_luckBeans = goods_luckBeans;
	}
	
	 public String getGoods_available() {
			return goods_available;
	}
	 /**
	  * The value is stored as the raw string from the available key; nothing converts it to a
	  * boolean.
	  */
	 public void setGoods_available(String availbale) {
			this.goods_available  = availbale;
		}
	 public String getGoods_homepagePic() {
			return goods_homepagePic;
	}
    public void setGoods_homepagePic(String goods_homepagePic) {
	this.goods_homepagePic = goods_homepagePic;
   }
	 
	
}
