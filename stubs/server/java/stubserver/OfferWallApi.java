/*
 * Part of the replacement server (see ReplacementServer).
 */
package stubserver;

public class OfferWallApi implements ReplacementServer.Api {
    @Override
    public void register(ReplacementServer s) {
    }
}
