package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's app invite: the app link and the preview picture it shows.
 */
public final class AppInviteContent {

    private final String applinkUrl;
    /**
     * The preview picture is stored, but unlike the SDK's class this stub has no
     * getPreviewImageUrl to read it back.
     */
    private final String previewImageUrl;

    private AppInviteContent(Builder builder) {
        this.applinkUrl = builder.applinkUrl;
        this.previewImageUrl = builder.previewImageUrl;
    }

    public String getApplinkUrl() {
        return applinkUrl;
    }

    public static class Builder {
        private String applinkUrl;
        private String previewImageUrl;

        public Builder setApplinkUrl(String url) {
            this.applinkUrl = url;
            return this;
        }

        public Builder setPreviewImageUrl(String url) {
            this.previewImageUrl = url;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
