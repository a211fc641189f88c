/*
 * Plain holder for one PK record: its id, its type, the arena name, the opponent's phone and
 * score, and the lucky beans won.
 */
package com.jaldelio.lucky_draw.db.bean;

/**
 * The fields have package access, so classes in this package can read them without the getters.
 * The two int fields start at 0 until they are set.
 */
public class pkList {
  String pkRecordId;
  
  public String getPkRecordId() {
	return pkRecordId;
}

public void setPkRecordId(String pkRecordId) {
	this.pkRecordId = pkRecordId;
}

public String getPkType() {
	return pkType;
}

public void setPkType(String pkType) {
	this.pkType = pkType;
}

public String getArenaName() {
	return arenaName;
}

public void setArenaName(String arenaName) {
	this.arenaName = arenaName;
}

public String getOpponentPhonep() {
	return opponentPhonep;
}

public void setOpponentPhonep(String opponentPhonep) {
	this.opponentPhonep = opponentPhonep;
}

public int getOpponentScore() {
	return opponentScore;
}

public void setOpponentScore(int opponentScore) {
	this.opponentScore = opponentScore;
}

public int getLuckyBeansWon() {
	return luckyBeansWon;
}

public void setLuckyBeansWon(int luckyBeansWon) {
	this.luckyBeansWon = luckyBeansWon;
}

String pkType;
  String arenaName;
  String opponentPhonep;
  int opponentScore;
  int luckyBeansWon;
}
