/*
 * Holds a session id, a float balance and a Measure; setTotalCoins writes the value that
 * getBalance returns, and setExchange supplies what getCurrency returns.
 */
package com.alnovio.gaitsdk.model;

public class Product {
    private String sid;
    /**
     * Stays 0.0 until setTotalCoins is called.
     */
    private float price;
    private Measure measure;

    public final String getSid() {
        return this.sid;
    }

    public final void setSid(String sid) {
        this.sid = sid;
    }

    public final float getBalance() {
        return this.price;
    }

    public final void setTotalCoins(float totalCoins) {
        this.price = totalCoins;
    }

    public final Measure getCurrency() {
        return this.measure;
    }

    /**
     * Stores the reference, so later changes to that Measure show through getCurrency.
     */
    public final void setExchange(Measure measure) {
        this.measure = measure;
    }
}
