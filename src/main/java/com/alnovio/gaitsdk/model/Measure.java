/*
 * Holds a numeric rate and a unit string; each setRate overload widens its int, float or double
 * argument to the stored double, and getName returns the unit.
 */
package com.alnovio.gaitsdk.model;

public final class Measure {
    private double value;
    private String unit;

    public final double getRate() {
        return this.value;
    }

    public final void setRate(float rate) {
        this.value = rate;
    }

    public final String getName() {
        return this.unit;
    }

    public final void setUnit(String unit) {
        this.unit = unit;
    }

    public final void setRate(int rate) {
        this.value = rate;
    }

    public final void setRate(double rate) {
        this.value = rate;
    }
}
