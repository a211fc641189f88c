/*
 * Maps JSON objects describing value-added service goods onto VasGoods instances, keeping every
 * value as a string. parseJsonObject flattens two nested levels, prize and
 * price.original/price.current, into flat fields, and parseJsonArray applies it to each array
 * element in order. Neither method catches exceptions, so a malformed element makes parseJsonArray
 * throw instead of returning a partial list.
 */
package com.jaldelio.lucky_draw.db.bean;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VasGoods implements Serializable{
	private String goodId;
	private String goodName;
	private String goodCode;
	private String goodDescription;
	private String goodLogoUrl;
	private String goodOrderCode;
	private String goodLottery;
	private String goodLuckybeans;
	private String goodOriginalReadable;
	private String goodOriginalPeriod;
	private String goodOriginalValue;
	private String goodCurrentReadable;
	private String goodCurrentPeriod;
	private String goodCurrentValue;

	/**
	 * Every nested object is required. When prize, price, price.original or price.current is
	 * missing, getJSONObject returns null and the chained call throws a NullPointerException.
	 * Missing top-level keys such as name just give null. The id comes from the vasId key, not
	 * _id.
	 */
	public static VasGoods parseJsonObject(JSONObject object){
		VasGoods good = new VasGoods();
		good.setGoodId(object.getString("vasId"));
		good.setGoodName(object.getString("name"));
		good.setGoodCode(object.getString("code"));
		good.setGoodDescription(object.getString("description"));
		// The raw logoUrl value is written to the error log under the tag size before it is
		// stored.
		Log.e("size", object.getString("logoUrl"));
		good.setGoodLogoUrl(object.getString("logoUrl"));
		good.setGoodOrderCode(object.getString("orderCode"));
		// The prize object supplies two values, lottery and luckyBeans, and is looked up again for
		// each one.
		good.setGoodLottery(object.getJSONObject("prize").getString("lottery"));
		good.setGoodLuckybeans(object.getJSONObject("prize").getString("luckyBeans"));
		//原价
		good.setGoodOriginalReadable(object.getJSONObject("price").getJSONObject("original").getString("readable"));
		// Each price level gives readable, period and value. For price
		// {original:{value:"10"},current:{value:"5"}}, goodOriginalValue is "10" and
		// goodCurrentValue is "5"; no arithmetic or comparison is done on them here.
		good.setGoodOriginalPeriod(object.getJSONObject("price").getJSONObject("original").getString("period"));
		good.setGoodOriginalValue(object.getJSONObject("price").getJSONObject("original").getString("value"));
		//当前价格
		good.setGoodCurrentReadable(object.getJSONObject("price").getJSONObject("current").getString("readable"));
		good.setGoodCurrentPeriod(object.getJSONObject("price").getJSONObject("current").getString("period"));
		good.setGoodCurrentValue(object.getJSONObject("price").getJSONObject("current").getString("value"));
		return good;
	}

 
	
	/**
	 * array must not be null, and its size is logged before the loop. Each element goes through
	 * parseJsonObject, so every element must have the same nested objects.
	 */
	public static List<VasGoods> parseJsonArray(JSONArray array){
           List<VasGoods> list =  new ArrayList<VasGoods>();
           Log.e("size", ""+array.size());
		  for(int i=0;i<array.size();i++){
			  JSONObject object = array.getJSONObject(i);
			  list.add(VasGoods.parseJsonObject(object));
		  }
		return list;
		
	}
	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getGoodCode() {
		return goodCode;
	}

	public void setGoodCode(String goodCode) {
		this.goodCode = goodCode;
	}
	public String getGoodDescription() {
		return goodDescription;
	}

	public void setGoodDescription(String goodDescription) {
		this.goodDescription = goodDescription;
	}

	public String getGoodLogoUrl() {
		return goodLogoUrl;
	}

	public void setGoodLogoUrl(String goodLogoUrl) {
		this.goodLogoUrl = goodLogoUrl;
	}

	public String getGoodOrderCode() {
		return goodOrderCode;
	}

	public void setGoodOrderCode(String goodOrderCode) {
		this.goodOrderCode = goodOrderCode;
	}

	public String getGoodLottery() {
		return goodLottery;
	}

	public void setGoodLottery(String goodLottery) {
		this.goodLottery = goodLottery;
	}

	public String getGoodLuckybeans() {
		return goodLuckybeans;
	}

	public void setGoodLuckybeans(String goodLuckybeans) {
		this.goodLuckybeans = goodLuckybeans;
	}

	public String getGoodOriginalReadable() {
		return goodOriginalReadable;
	}

	public void setGoodOriginalReadable(String goodOriginalReadable) {
		this.goodOriginalReadable = goodOriginalReadable;
	}

	public String getGoodOriginalPeriod() {
		return goodOriginalPeriod;
	}

	public void setGoodOriginalPeriod(String goodOriginalPeriod) {
		this.goodOriginalPeriod = goodOriginalPeriod;
	}

	public String getGoodOriginalValue() {
		return goodOriginalValue;
	}

	public void setGoodOriginalValue(String goodOriginalValue) {
		this.goodOriginalValue = goodOriginalValue;
	}

	public String getGoodCurrentReadable() {
		return goodCurrentReadable;
	}

	public void setGoodCurrentReadable(String goodCurrentReadable) {
		this.goodCurrentReadable = goodCurrentReadable;
	}

	public String getGoodCurrentPeriod() {
		return goodCurrentPeriod;
	}

	public void setGoodCurrentPeriod(String goodCurrentPeriod) {
		this.goodCurrentPeriod = goodCurrentPeriod;
	}

	public String getGoodCurrentValue() {
		return goodCurrentValue;
	}

	public void setGoodCurrentValue(String goodCurrentValue) {
		this.goodCurrentValue = goodCurrentValue;
	}

	

}
