// Stand-in for the ShareSDK library (cn.sharesdk.framework.Platform), which no registry serves.
package cn.sharesdk.framework;

import java.util.HashMap;

/** One share target; a share is recorded on ShareSDK and answered through the listener's onComplete. */
public class Platform {

    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike ShareSDK, which passes the share to the platform and may answer with onError or
     * onCancel, this stub always calls onComplete at once.
     */
    public void share(ShareParams sp) {
        ShareSDK.lastPlatform = name;
        ShareSDK.lastShare = sp.params;
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }
    }
}
