/*
 * A single callback that receives the coin balance after consumption.
 */
package com.alnovio.gaitsdk.myInterface;

/**
 * Told the new balance after coins were consumed.
 */
public interface CoinsChangeNotify {
	void onCoinChange(float coins);
}
