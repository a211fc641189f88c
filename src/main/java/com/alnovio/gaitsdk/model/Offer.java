/*
 * Mutable holder for one offer's data, filled through setters and read through getters with no
 * checks. Several accessor pairs use different names over one field: setCoins and getReward share
 * amount, setScreenShots and getPages share tags, setSteps and getRecords share steps,
 * setDownloadUrl and getDownloadUrl use link, setStage and getStage use level, and setPackageSize
 * and getSize use size.
 */
package com.alnovio.gaitsdk.model;

import java.util.ArrayList;

public class Offer {
    private String description;
    /**
     * Unset numeric fields read as 0 and unset strings as null.
     */
    private int id;
    private String icon;
    /**
     * getPages returns this array itself, so changes a caller makes to it show up here.
     */
    private String[] tags;
    private String name;
    /**
     * A raw list; setSteps keeps the caller's reference and getRecords returns it, so both sides
     * see later changes.
     */
    private ArrayList steps;
    private String banner;
    private String packageName;
    /**
     * Each setCoins overload widens to double, so setCoins(5) stores 5.0 and setCoins(0.5f) stores
     * exactly 0.5.
     */
    private double amount;
    private String link;
    private int level;
    private String title;
    /**
     * Set only through setCount; getCount returns 0 before then.
     */
    private int count;
    private String extra;
    private String note;
    private String type;
    private String htmlDescription;
    private String size;
    private String version;
    /**
     * A plain int with no unit enforced here; it stays 0 until setActiveTime is called.
     */
    private int activeTime;

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final double getReward() {
        return this.amount;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getIconUrl() {
        return this.icon;
    }

    public final String getBanner() {
        return this.banner;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getDownloadUrl() {
        return this.link;
    }

    public final int getStage() {
        return this.level;
    }

    public final String[] getPages() {
        return this.tags;
    }

    public final ArrayList getRecords() {
        return this.steps;
    }

    public final String getExtra() {
        return this.extra;
    }
    public final void setSteps(ArrayList steps) {
        this.steps = steps;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setDownloadUrl(String downloadUrl) {
        this.link = downloadUrl;
    }

    public final void setIconUrl(String iconUrl) {
        this.icon = iconUrl;
    }

    public final void setBanner(String banner) {
        this.banner = banner;
    }

    public final void setStage(int stage) {
        this.level = stage;
    }

    public final void setCoins(float coins) {
        this.amount = coins;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the given array itself, not a copy.
     */
    public final void setScreenShots(String[] screenShots) {
        this.tags = screenShots;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setCoins(double coins) {
        this.amount = coins;
    }

    public final void setCoins(int coins) {
        this.amount = coins;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setHtmlDescription(String htmlDescription) {
        this.htmlDescription = htmlDescription;
    }

    public final String getSize() {
        return this.size;
    }

    /**
     * The size is kept as the given string with no parsing, so whatever format the caller passes
     * comes back from getSize.
     */
    public final void setPackageSize(String packageSize) {
        this.size = packageSize;
    }

    public final String getVersion() {
        return this.version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final int getActiveTime() {
        return this.activeTime;
    }

    public final void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }
}
