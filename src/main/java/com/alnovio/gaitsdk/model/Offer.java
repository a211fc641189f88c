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
     * getTags returns this array itself, so changes a caller makes to it show up here.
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

    public final double getAmount() {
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

    public final String getIcon() {
        return this.icon;
    }

    public final String getBanner() {
        return this.banner;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getLink() {
        return this.link;
    }

    public final int getLevel() {
        return this.level;
    }

    public final String[] getTags() {
        return this.tags;
    }

    public final ArrayList getSteps() {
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

    public final void setLink(String str) {
        this.link = str;
    }

    public final void setIcon(String str) {
        this.icon = str;
    }

    public final void setBanner(String str) {
        this.banner = str;
    }

    public final void setLevel(int i) {
        this.level = i;
    }

    /**
     * The float, double and int overloads all store a double. A float keeps only float precision:
     * 0.1f becomes 0.10000000149011612.
     */
    public final void setAmount(float f) {
        this.amount = (double)f;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final void setTags(String[] strArr) {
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

    public final void setAmount(double d) {
        this.amount = d;
    }

    public final void setAmount(int i) {
        this.amount = (double)i;
    }
}
