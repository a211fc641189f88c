/*
 * Holds one prize as sent by the server and turns a fastjson array of prize objects into a list of
 * them. praseJson reads each element's fields by JSON key into the matching setter. Counts, prices
 * and bean amounts stay as strings. The rest of the class is plain getters and setters.
 */
package com.jaldelio.lucky_draw.db.bean;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AwardInfo implements Serializable {
	
	private String award_id;   // 奖品唯一标识
	private String awardpic_url;          // 奖品图片
	private String awardpic_Hqurl;          // 奖品图片
	private String prizeRedeemPrice;
	private String name;                 // 奖品名称
	private String homeName;
	private String homeSubName;
	private String description;
	private boolean redeemable;
	private String type;
	/**
	 * redeemed, awardnum and redeemQueen come from the nested amount object: its redeemed,
	 * available and queued keys.
	 */
	private String redeemed;
	private String luckbeans;
	private String awardnum;
	private String redeemQueen;
	/**
	 * Returns one AwardInfo per element, in array order. An empty array gives an empty list, and a
	 * null array throws. A missing string key yields null from getString, and a missing redeemable
	 * reads as false. Each element must carry an amount object, because its three counts are read
	 * from it; a missing one throws NullPointerException and ends the whole parse.
	 */
	public static List<AwardInfo> praseJson(JSONArray jsonArray){
		List<AwardInfo> awardInfos = new ArrayList<AwardInfo>();
		Log.e("array size",""+jsonArray.size());
		if (jsonArray.size()>0) {
			for (int i=0;i<jsonArray.size();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
		        AwardInfo awardInfo = new AwardInfo();
		        awardInfo.setAward_id(jsonObject.getString("_id"));
		        awardInfo.setAwardpic_Hqurl(jsonObject.getString("picHqUrl"));
		        awardInfo.setAwardpic_url(jsonObject.getString("picUrl"));
		        awardInfo.setName(jsonObject.getString("name"));
		        awardInfo.setHomeName(jsonObject.getString("clientHomeName"));
		        // homeSubName is filled from clientHomePrice, not from a key with its own name.
		        awardInfo.setHomeSubName(jsonObject.getString("clientHomePrice"));
		        awardInfo.setDescription(jsonObject.getString("description"));
		        awardInfo.setRedeemable(jsonObject.getBooleanValue("redeemable"));
		        awardInfo.setType(jsonObject.getString("type"));
		        awardInfo.setPrizeRedeemPrice(jsonObject.getString("redeemPrice"));
		        awardInfo.setAwardnum(jsonObject.getJSONObject("amount").getString("available"));
		        awardInfo.setRedeemQueen(jsonObject.getJSONObject("amount").getString("queued"));
		        awardInfo.setRedeemed(jsonObject.getJSONObject("amount").getString("redeemed"));
		        awardInfo.setLuckbeans(jsonObject.getString("luckBeans"));
		        awardInfos.add(awardInfo);
			}
		}
		Log.e("list size",""+awardInfos.size());
		return awardInfos;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAwardpic_Hqurl() {
		return awardpic_Hqurl;
	}
	public void setAwardpic_Hqurl(String awardpic_Hqurl) {
		this.awardpic_Hqurl = awardpic_Hqurl;
	}
	public boolean isRedeemable() {
		return redeemable;
	}
	public void setRedeemable(boolean redeemable) {
		this.redeemable = redeemable;
	}
	public String getRedeemQueen() {
		return redeemQueen;
	}
	public void setRedeemQueen(String redeemQueen) {
		this.redeemQueen = redeemQueen;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getRedeemed() {
		return redeemed;
	}
	public void setRedeemed(String redeemed) {
		this.redeemed = redeemed;
	}
	public String getLuckbeans() {
		return luckbeans;
	}
	public void setLuckbeans(String luckbeans) {
		this.luckbeans = luckbeans;
	}
	public String getAwardnum() {
		return awardnum;
	}
	public void setAwardnum(String awardnum) {
		this.awardnum = awardnum;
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
	public void setHomeName(String homeName) {
		this.homeName = homeName;
	}
	public String getHomeName() {
		return homeName;
	}
	public void setHomeSubName(String homeSubName) {
		this.homeSubName = homeSubName;
	}
	public String getHomeSubName() {
		return homeSubName;
	}
}
