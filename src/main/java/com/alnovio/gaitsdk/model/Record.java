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

    public final void setStep(int step) {
        this.id = step;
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

    public final void setStartTime(long startTime) {
        this.timestamp = startTime;
    }

    /**
     * All setCoins overloads widen to double. A float argument keeps only float precision, so 0.1f
     * is stored as 0.10000000149011612.
     */
    public final void setCoins(float coins) {
        this.value = coins;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setCount(long count) {
        this.count = count;
    }

    public final void setCoins(int coins) {
        this.value = coins;
    }

    public final void setCoins(double coins) {
        this.value = coins;
    }
}
