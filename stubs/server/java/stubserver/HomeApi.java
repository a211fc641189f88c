/*
 * Part of the replacement server (see ReplacementServer).
 */
package stubserver;

public class HomeApi implements ReplacementServer.Api {
    @Override
    public void register(ReplacementServer s) {
    }
}
