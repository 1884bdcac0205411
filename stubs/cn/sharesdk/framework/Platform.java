// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): a share is recorded in ShareSDK.SHARED and reported as complete to the listener.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike ShareSDK, which passes the share to the platform and reports back later, this stub
     * only records the params with the platform name and calls onComplete at once with an empty
     * map.
     */
    public void share(ShareParams params) {
        HashMap<String, Object> shared = new HashMap<String, Object>(params.toMap());
        shared.put("platform", name);
        ShareSDK.SHARED.add(shared);
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setTitle(String title) { params.put("title", title); }

        public void setTitleUrl(String titleUrl) { params.put("titleUrl", titleUrl); }

        public void setText(String text) { params.put("text", text); }

        public void setImageUrl(String imageUrl) { params.put("imageUrl", imageUrl); }

        public void setImagePath(String imagePath) { params.put("imagePath", imagePath); }

        public void setUrl(String url) { params.put("url", url); }

        public void setSite(String site) { params.put("site", site); }

        public void setSiteUrl(String siteUrl) { params.put("siteUrl", siteUrl); }

        public void setShareType(int shareType) { params.put("shareType", shareType); }

        public HashMap<String, Object> toMap() {
            return params;
        }
    }
}
