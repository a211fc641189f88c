// Stand-in for the offer-wall SDK's callback (net.ralvarex.wall.sdk.IAdWallShowAppsNotifier), whose library no registry serves.
package net.ralvarex.wall.sdk;

public interface IAdWallShowAppsNotifier {

    void onShowApps();

    void onDismissApps();
}
