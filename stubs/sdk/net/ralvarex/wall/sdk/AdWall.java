// Stand-in for the offer-wall SDK's entry class (net.ralvarex.wall.sdk.AdWall), whose library no registry serves.
package net.ralvarex.wall.sdk;

/** Records that the wall was asked for and tells the notifier it is shown; there is no wall service behind it. */
public class AdWall {

    /** The notifier of the last request (null until asked). */
    public static IAdWallShowAppsNotifier lastNotifier;

    public static void showAppOffers(IAdWallShowAppsNotifier notifier) {
        lastNotifier = notifier;
        notifier.onShowApps();
    }
}
