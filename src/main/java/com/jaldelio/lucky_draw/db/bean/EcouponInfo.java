/*
 * Turns a JSON array of e-coupon records into EcouponInfo objects and holds each record's fields
 * as strings. parseJsonArray builds one object per array element, in order, and copies the
 * top-level keys through the setters. It defaults alipayPrice and deduction to "0" when they are
 * absent, and turns the nested cards array into a list of EcouponCardInfo. When a first card
 * exists, it also overwrites the top-level pass number, pass code and expiry, so those three
 * fields follow the card list rather than the record's own keys.
 */
package com.jaldelio.lucky_draw.db.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EcouponInfo implements Serializable{


		/**
		 * parseJsonArray always sets this to a new list, which is empty when the record has no
		 * cards key, so parsed instances never hold null here. Instances built by hand keep null
		 * until setCards is called.
		 */
		private List<EcouponCardInfo> cards;

		public String getTargetPhone() {
			return targetPhone;
		}

		public void setTargetPhone(String targetPhone) {
			this.targetPhone = targetPhone;
		}

		public String getSaleType() {
			return saleType;
		}

		public void setSaleType(String saleType) {
			this.saleType = saleType;
		}

		public String getMainOrder() {
			return mainOrder;
		}

		public void setMainOrder(String mainOrder) {
			this.mainOrder = mainOrder;
		}

		public String getGiftOrder() {
			return giftOrder;
		}

		public void setGiftOrder(String giftOrder) {
			this.giftOrder = giftOrder;
		}

		private String targetPhone;
		private String saleType;
		private String mainOrder;
		private String giftOrder;

		/**
		 * array must not be null, since array.size() is called on it first, and an empty array
		 * returns an empty list. getString returns null for absent keys, so plain fields that are
		 * missing stay null. The pass-number key is read as prizePassNO, with a capital NO.
		 */
		public static List<EcouponInfo>  parseJsonArray(JSONArray array){
			 List<EcouponInfo> list = new ArrayList<EcouponInfo>();
			 if(array.size()>0){
				 for(int i=0;i<array.size();i++){
					 JSONObject object = array.getJSONObject(i);
					 EcouponInfo info = new EcouponInfo();
					 info.setId(object.getString("_id"));
					 info.setName(object.getString("name"));
					 info.setCreateTime(object.getString("createTime"));
					 info.setPrice(object.getString("price"));
					 info.setLuckyBeans(object.getString("luckyBeans"));
					 info.setPrizePassNo(object.getString("prizePassNO"));
					 info.setPrizePassCode(object.getString("prizePassCode"));
					 info.setInvalidateTime(object.getString("invalidateTime"));
					 info.setPicUrl(object.getString("picUrl"));
					 info.setStatus(object.getString("status"));
					 info.setDescription(object.getString("description"));
					 info.setInstruction(object.getString("instruction"));
					 // These null checks leave targetPhone, saleType, mainOrder and giftOrder at
					 // their default null when the key is absent, which has the same result as
					 // calling the setter with null.
					 if(object.getString("targetPhone")!=null){
						 info.setTargetPhone(object.getString("targetPhone"));
					 }
					 if(object.getString("saleType")!=null){
						 info.setSaleType(object.getString("saleType"));
					 }
					 if(object.getString("mainOrder")!=null){
						 info.setMainOrder(object.getString("mainOrder"));
					 }
					 if(object.getString("giftOrder")!=null){
						 info.setGiftOrder(object.getString("giftOrder"));
					 }
					 // Unlike the fields above, the two amounts fall back to the string "0" when
					 // missing, so a caller that parses them as numbers gets zero instead of null.
					 if(object.getString("alipayPrice")!=null){
						 info.setAlipayPrice(object.getString("alipayPrice"));
					 }else{
						 info.setAlipayPrice("0");
					 }
					 if(object.getString("deduction")!=null){
						 info.setDeduction(object.getString("deduction"));
					 }else{
						 info.setDeduction("0");
					 }

					 // The list is created before the check, so every parsed record gets a list
					 // even when the cards key is absent.
					 List<EcouponCardInfo> cardList = new ArrayList<EcouponCardInfo>();
					 if(object.getJSONArray("cards")!=null){	
						 JSONArray cardArray = object.getJSONArray("cards");
						 // Card objects use their own key names, CardPwd, CardNumber and
						 // CardDeadline, which go to pwd, cardNO and invalidateTime on each card.
						 for(int j=0;j<cardArray.size();j++){
							 JSONObject card = cardArray.getJSONObject(j);
							 String prizeCode = card.getString("CardPwd");
							 String prizeNO = card.getString("CardNumber");
							 String deadline = card.getString("CardDeadline");

							EcouponCardInfo cardInfo = new EcouponCardInfo();
							cardInfo.setCardNO(prizeNO);
							cardInfo.setPwd(prizeCode);;
							cardInfo.setInvalidateTime(deadline);
							cardList.add(cardInfo);
							// Only the first card is copied up to the record. For cards
							// [{CardNumber:A1,CardPwd:P1,CardDeadline:D1},{CardNumber:A2,...}] the
							// record ends with prizePassNo A1, prizePassCode P1 and invalidateTime
							// D1, replacing the values read earlier from the record's own keys.
							// With no cards, those earlier values stay.
							if(j==0){
								info.setInvalidateTime(deadline);
							    info.setPrizePassCode(prizeCode);
							    info.setPrizePassNo(prizeNO);
							}
							
						 }
					 }
					 info.setCards(cardList);
					
					 list.add(info);
				 }
			 }
			 return list;
		}

		public void setCards(List<EcouponCardInfo> cards) {
			this.cards = cards;
		}
		public List<EcouponCardInfo> getCards() {
			return cards;
		}

		/**
		 * 商品ID
		 */
		private String id;
		 
		 /**
		  * 商品名
		  */
		 private String name;
		 

		 
		 /**
		  * 创建时间
		  */
		 private String createTime;
		 
		 /**
		  * 价格
		  */
		 private String price;

		 /**
		  * Filled by parseJsonArray from the alipayPrice key, or "0" when that key is missing.
		  */
		 private String alipayPrice;
		 /**
		  * Filled from the deduction key, or "0" when it is missing.
		  */
		 private String deduction;
		 public String getAlipayPrice() {
			return alipayPrice;
		}
		public void setAlipayPrice(String alipayPrice) {
			this.alipayPrice = alipayPrice;
		}
		public String getDeduction() {
			return deduction;
		}
		public void setDeduction(String deduction) {
			this.deduction = deduction;
		}

		/**
		  * 使用幸运豆
		  */
		 private String luckyBeans;
		 
		 /**
		  * 券号
		  */
		 private String prizePassNo;
		 
		 /**
		  * 券码
		  */
		 private String prizePassCode;
		 
		 /**
		  * 过期日期
		  */
		 private String invalidateTime;
		 
		 private String picUrl;
		 
		 /**
		  * 使用状态
		  */
		 private String status;
		 
		 private String description;
		 private String instruction;
		 public String getInstruction() {
		    return instruction;
		 }
		 public void setInstruction(String instruction) {
		    this.instruction = instruction;
		 }

		 public String getDescription() {
		   return description;
		 }
		 public void setDescription(String description) {
		    this.description = description;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		
	 	
		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getLuckyBeans() {
			return luckyBeans;
		}

		public void setLuckyBeans(String luckyBeans) {
			this.luckyBeans = luckyBeans;
		}

		public String getPrizePassNo() {
			return prizePassNo;
		}

		public void setPrizePassNo(String prizePassNo) {
			this.prizePassNo = prizePassNo;
		}

		public String getPrizePassCode() {
			return prizePassCode;
		}

		public void setPrizePassCode(String prizePassCode) {
			this.prizePassCode = prizePassCode;
		}

		public String getInvalidateTime() {
			return invalidateTime;
		}

		public void setInvalidateTime(String invalidateTime) {
			this.invalidateTime = invalidateTime;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		 
		 }
