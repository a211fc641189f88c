/*
 * Part of the replacement server (see ReplacementServer).
 */
package stubserver;

public class ShopApi implements ReplacementServer.Api {
    @Override
    public void register(ReplacementServer s) {
    }
}
