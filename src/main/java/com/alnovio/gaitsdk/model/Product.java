package com.alnovio.gaitsdk.model;

public class Product {
    private String name;
    /**
     * Kept as float, unlike the double values in Measure, Offer and Record.
     */
    private float price;
    private Measure measure;

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final float getPrice() {
        return this.price;
    }

    public final void setPrice(float f) {
        this.price = f;
    }

    public final Measure getMeasure() {
        return this.measure;
    }

    /**
     * Stores the reference, so later changes to that Measure show through getMeasure.
     */
    public final void setMeasure(Measure measure) {
        this.measure = measure;
    }
}
