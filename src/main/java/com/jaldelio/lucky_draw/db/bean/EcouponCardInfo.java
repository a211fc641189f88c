/*
 * Serializable holder for one e-coupon card's number, password and validity text, each set and
 * read through its own accessor.
 */
package com.jaldelio.lucky_draw.db.bean;

import java.io.Serializable;

public class EcouponCardInfo implements Serializable{
	
	private String cardNO; // 卡券号码
	private String pwd; // 卡券密码
	private String invalidateTime; // 有效期
	
	public void setCardNO(String cardNO) {
		this.cardNO = cardNO;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public void setInvalidateTime(String invalidateTime) {
		this.invalidateTime = invalidateTime;
	}
	
	public String getCardNO() {
		return cardNO;
	}
	public String getPwd() {
		return pwd;
	}
	public String getInvalidateTime() {
		return invalidateTime;
	}
}
