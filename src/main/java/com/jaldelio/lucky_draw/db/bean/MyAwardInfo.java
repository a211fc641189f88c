/*
 * Holds one prize-draw award record and parses a JSON array of such records. praseJson reads the
 * record's own keys, plus picUrl, name and introduction from the nested prizeId object. It maps
 * prizePassNO and prizePassCode to awardnum and awardpassword, and invalidateTime to
 * awardDeadtime. The eight-argument constructor builds a record without JSON but leaves
 * introduction and awardDeadtime null.
 */
package com.jaldelio.lucky_draw.db.bean;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyAwardInfo implements Serializable{
	 private String introduction;
	 
	

	 
	 public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	/**
     * 奖品过期日期
     */
	 private String awardDeadtime;
	 
	 
	 
	 public String getAwardDeadtime() {
		return awardDeadtime;
	}

	public void setAwardDeadtime(String awardDeadtime) {
		this.awardDeadtime = awardDeadtime;
	}

	/**
	 * Used by praseJson, which then fills every field through the setters.
	 */
	public MyAwardInfo(){
		
	 }
	 
	 /**
	  * Arguments map by position: the fourth goes to awardStatus and the sixth, price, goes to
	  * prizeRedeemPrice. Since all eight are Strings, swapping name and price at a call site
	  * compiles but stores each value in the other field.
	  */
	 public MyAwardInfo(String id,String url,String redeetime,String awardStatus,String name,String price,String awardnum,String password){
		 this.award_id =id;
		 this.awardpic_url = url;
		 this.redeemTime = redeetime;
		 this.prizeRedeemPrice = price;
		 this.name = name;
		 this.awardStatus = awardStatus;
		 this.awardnum = awardnum;
		 this.awardpassword = password;
	 }

	
  /**
   * array must not be null. Every element must carry a prizeId object, because getJSONObject
   * returns null when it is missing and the chained getString then throws. Nothing here catches
   * that, so a single such element ends the whole call without a list. The array size and the
   * result size are both written to the error log.
   */
  public static List<MyAwardInfo> praseJson(JSONArray array){
	  List<MyAwardInfo> list = new ArrayList<MyAwardInfo>();
	  Log.e("array size", ""+array.size());
	  if(array.size()>0){
		  for(int i=0;i<array.size();i++){
			  JSONObject object = array.getJSONObject(i);
			  MyAwardInfo info = new MyAwardInfo();
			  
			  info.setAward_id(object.getString("_id"));
			  info.setAwardpic_url(object.getJSONObject("prizeId").getString("picUrl"));
			  info.setName(object.getJSONObject("prizeId").getString("name"));
			  info.setAwardStatus(object.getString("status"));
			  info.setPrizeRedeemPrice(object.getString("prizeRedeemPrice"));
			  info.setRedeemTime(object.getString("redeemTime"));
			  info.setAwardnum(object.getString("prizePassNO"));
			  info.setAwardpassword(object.getString("prizePassCode"));
			  info.setAwardDeadtime(object.getString("invalidateTime"));
			  info.setIntroduction(object.getJSONObject("prizeId").getString("introduction"));
			  
			  list.add(info);
		  }
	  }
	  Log.e("list size", ""+list.size());
	  return list;
  }
	/*
	 * 获取获奖列表时需要的信息
	 */
	/**
	 * 抽奖记录ID
	 */
	private String award_id;
	
	/**
	 * 奖品图片的地址；用于显示奖品图片；
	 */
	private String  awardpic_url;
	
	
	/**
	 * 奖品名称
	 */
	private String name;
	
	/**
	 * 领取状态
	 * */
	private String  awardStatus;
	
	
	/**
	 * 领取日期
	 */
	private String  redeemTime;
	
	
	/**
	 *奖品领取时的价格
	 */
	private String  prizeRedeemPrice;
	
     /*兑换券(适用兑换码和团购抽奖券)的券号*/
	private String awardnum;
	
	/*兑换券(适用兑换码和团购抽奖券)的券码*/
	
	private String awardpassword;

	
     public String getAwardnum() {
		return awardnum;
	}

	public void setAwardnum(String awardnum) {
		this.awardnum = awardnum;
	}
	
	public String getAwardpassword() {
		return awardpassword;
	}

	public void setAwardpassword(String awardpassword) {
		this.awardpassword = awardpassword;
	}
     
	public String getAward_id() {
		return award_id;
	}



	public void setAward_id(String award_id) {
		this.award_id = award_id;
	}



	public String getAwardpic_url() {
		return awardpic_url;
	}



	public void setAwardpic_url(String awardpic_url) {
		this.awardpic_url = awardpic_url;
	}



	public String getRedeemTime() {
		return redeemTime;
	}



	public void setRedeemTime(String redeemTime) {
		this.redeemTime = redeemTime;
	}



	public String getPrizeRedeemPrice() {
		return prizeRedeemPrice;
	}



	public void setPrizeRedeemPrice(String prizeRedeemPrice) {
		this.prizeRedeemPrice = prizeRedeemPrice;
	}



	public String getName() {
		return name;
	}



	public void setName(String name) {
		this.name = name;
	}



	public String getAwardStatus() {
		return awardStatus;
	}



	public void setAwardStatus(String awardStatus) {
		this.awardStatus = awardStatus;
	}



	

}
