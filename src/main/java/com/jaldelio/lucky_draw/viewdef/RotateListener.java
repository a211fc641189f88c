package com.jaldelio.lucky_draw.viewdef;

/**
 * Wheel stop callback. LotteryView calls it from its draw thread, always with 0.
 */
public interface RotateListener {
    
    /*
     * Called when the wheel stops rotating.
     * */
    void showEndRotate(int nPrizeId);
}
