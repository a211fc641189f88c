/*
 * Part of the replacement server (see ReplacementServer).
 */
package stubserver;

public class DownloadApi implements ReplacementServer.Api {
    @Override
    public void register(ReplacementServer s) {
    }
}
