/*
 * Contract for showing an interstitial for a placement, after a delay.
 */
package ixnevel.rezepte;

public interface IShowInterstitials {
    void showInterstitial(String placement, int delayTimeInMillis, int numOfLoadRequests);
}
