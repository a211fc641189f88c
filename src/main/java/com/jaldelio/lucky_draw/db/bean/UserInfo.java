/*
 * Value object for one stored account; the constants give the column names, so callers can build
 * ContentValues and selections without repeating the strings.
 */
package com.jaldelio.lucky_draw.db.bean;

/**
 * A row of the user table: one account that has logged in on this device.
 */
public class UserInfo {
    /**
     * Each constant's value equals the name of the field it stands for, so a column and its field
     * share one spelling.
     */
    public static final String USERINFO_USERID = "userId";
    public static final String USERINFO_USERNAME = "userName";
    public static final String USERINFO_USERPSW = "userPsw";
    public static final String USERINFO_ISTELECOM = "isTelecom";
    public static final String USERINFO_ISFIRSTIN = "isFirstIn";

    private int userId;
    private String userName;
    private String userPsw;
    /**
     * isTelecom and isFirstIn are held as strings rather than booleans, so callers compare text
     * values.
     */
    private String isTelecom;
    private String isFirstIn;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPsw() {
        return userPsw;
    }

    public void setUserPsw(String userPsw) {
        this.userPsw = userPsw;
    }

    public String getIsTelecom() {
        return isTelecom;
    }

    public void setIsTelecon(String isTelecom) {
        this.isTelecom = isTelecom;
    }

    public String getIsFirstIn() {
        return isFirstIn;
    }

    public void setIsFirstIn(String isFirstIn) {
        this.isFirstIn = isFirstIn;
    }
}
