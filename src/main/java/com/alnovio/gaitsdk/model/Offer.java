package com.alnovio.gaitsdk.model;

import java.util.ArrayList;

/**
 * Plain holder for one offer. Setters store values as given, with no checks.
 */
public class Offer {
    private String description;
    private int id;
    private String icon;
    /**
     * getPages returns this array itself, so changes a caller makes to it show up here.
     */
    private String[] tags;
    private String name;
    /**
     * Raw ArrayList; this class does not fix the element type.
     */
    private ArrayList steps;
    private String banner;
    private String packageName;
    private double amount;
    private String link;
    private int level;
    /**
     * title and extra are set through setters, but only extra has a getter.
     */
    private String title;
    private int count;
    private String extra;
    private String note;
    private String type;
    private String htmlDescription;
    private String size;
    private String version;
    private int activeTime;

    public final int getId() {
        return this.id;
    }

    public final void setId(int i) {
        this.id = i;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final double getReward() {
        return this.amount;
    }

    public final void setDescription(String str) {
        this.description = str;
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
    /**
     * Stores the caller's list itself, not a copy.
     */
    public final void setSteps(ArrayList arr) {
        this.steps = arr;
    }

    public final void setCount(int i) {
        this.count = i;
    }

    public final void setPackageName(String str) {
        this.packageName = str;
    }

    public final void setDownloadUrl(String str) {
        this.link = str;
    }

    public final void setIconUrl(String str) {
        this.icon = str;
    }

    public final void setBanner(String str) {
        this.banner = str;
    }

    public final void setStage(int i) {
        this.level = i;
    }

    /**
     * The float, double and int overloads all store a double. A float keeps only float precision:
     * 0.1f becomes 0.10000000149011612.
     */
    public final void setCoins(float f) {
        this.amount = f;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final void setScreenShots(String[] strArr) {
        this.tags = strArr;
    }

    public final void setExtra(String str) {
        this.extra = str;
    }

    public final void setNote(String str) {
        this.note = str;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setCoins(double d) {
        this.amount = d;
    }

    public final void setCoins(int i) {
        this.amount = i;
    }

    public final void setType(String str) {
        this.type = str;
    }

    public final void setHtmlDescription(String str) {
        this.htmlDescription = str;
    }

    public final String getSize() {
        return this.size;
    }

    public final void setPackageSize(String str) {
        this.size = str;
    }

    public final String getVersion() {
        return this.version;
    }

    public final void setVersion(String str) {
        this.version = str;
    }

    public final int getActiveTime() {
        return this.activeTime;
    }

    public final void setActiveTime(int i) {
        this.activeTime = i;
    }
}
