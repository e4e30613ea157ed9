/*
 * Two callbacks, one to refresh ads and one to show an interstitial.
 */
package com.syvevia.minesweeper;

public interface IAdHandler {
    public void updateAds();
    public void interstitial();
}
