// Stand-in for ShareSDK's cn.sharesdk.framework.Platform, which is not available here.
// Only the members the app calls. share() answers the listener through onError: there is no
// client app here to share to.
package cn.sharesdk.framework;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;

    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener != null) {
            // Always reports an error, so a share never completes here; real ShareSDK shares and
            // reports onComplete.
            listener.onError(this, ACTION_SHARE,
                    new Throwable("no " + name + " client app to share to"));
        }
    }

    /**
     * What to share. The platforms' own ShareParams extend this one.
     */
    public static class ShareParams {
        public String title;
        public String titleUrl;
        public String text;
        public String url;
        public String imageUrl;
        public int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
