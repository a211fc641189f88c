/*
 * Part of the replacement server (see ReplacementServer).
 */
package stubserver;

public class LotteryApi implements ReplacementServer.Api {
    @Override
    public void register(ReplacementServer s) {
    }
}
