package com.alnovio.gaitsdk.model;

public final class Measure {
    private double value;
    private String unit;

    public final double getValue() {
        return this.value;
    }

    /**
     * Overloads accept int, float or double; each is stored as double, with a float keeping only
     * float precision.
     */
    public final void setValue(float f) {
        this.value = (double)f;
    }

    public final String getUnit() {
        return this.unit;
    }

    public final void setUnit(String str) {
        this.unit = str;
    }

    public final void setValue(int i) {
        this.value = (double)i;
    }

    public final void setValue(double d) {
        this.value = d;
    }
}
