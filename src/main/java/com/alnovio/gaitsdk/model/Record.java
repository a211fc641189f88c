package com.alnovio.gaitsdk.model;

/**
 * Plain holder for one record (one step of an offer). timestamp is the start time in seconds,
 * the unit of UrlBuilder.getTimestamp.
 */
public final class Record {
    private long timestamp;
    private double value;
    private String title;
    private String label;
    private int id;
    private String type;
    private long count;

    public final int getSerial() {
        return this.id;
    }

    public final void setStep(int i) {
        this.id = i;
    }

    public final long getStartTime() {
        return this.timestamp;
    }

    public final double getReward() {
        return this.value;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setStartTime(long j) {
        this.timestamp = j;
    }

    /**
     * All setCoins overloads widen to double. A float argument keeps only float precision, so 0.1f
     * is stored as 0.10000000149011612.
     */
    public final void setCoins(float f) {
        this.value = f;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setType(String str) {
        this.type = str;
    }

    public final void setCount(long j) {
        this.count = j;
    }

    public final void setCoins(int i) {
        this.value = i;
    }

    public final void setCoins(double d) {
        this.value = d;
    }
}
