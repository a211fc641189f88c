package com.alnovio.gaitsdk.model;

/**
 * Plain holder for one record. The unit of timestamp is not fixed in this class.
 */
public final class Record {
    private long timestamp;
    private double value;
    private String title;
    private String label;
    private int id;

    public final int getId() {
        return this.id;
    }

    public final void setId(int i) {
        this.id = i;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final double getValue() {
        return this.value;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setTimestamp(long j) {
        this.timestamp = j;
    }

    /**
     * All setValue overloads widen to double. A float argument keeps only float precision, so 0.1f
     * is stored as 0.10000000149011612.
     */
    public final void setValue(float f) {
        this.value = (double)f;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    /**
     * title can be set but has no getter here.
     */
    public final void setTitle(String str) {
        this.title = str;
    }

    public final void setValue(int i) {
        this.value = (double)i;
    }

    public final void setValue(double d) {
        this.value = d;
    }
}
