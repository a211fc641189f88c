package com.alnovio.gaitsdk.model;

public final class Measure {
    private double value;
    private String unit;

    public final double getRate() {
        return this.value;
    }

    /**
     * Overloads accept int, float or double; each is stored as double, with a float keeping only
     * float precision.
     */
    public final void setRate(float f) {
        this.value = f;
    }

    public final String getName() {
        return this.unit;
    }

    public final void setUnit(String str) {
        this.unit = str;
    }

    public final void setRate(int i) {
        this.value = i;
    }

    public final void setRate(double d) {
        this.value = d;
    }
}
