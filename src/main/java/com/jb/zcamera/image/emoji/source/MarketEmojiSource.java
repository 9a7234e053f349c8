package com.jb.zcamera.image.emoji.source;

import android.content.Context;

/**
 * The extra sticker app offered on the market. Until it is installed there is nothing to show but
 * the link to it.
 */
public class MarketEmojiSource extends PackageEmojiSource {

    private final String marketUrl;

    public MarketEmojiSource(Context context, String packageName, String marketUrl) {
        super(context, packageName, true);
        this.marketUrl = marketUrl;
    }

    public String getMarketUrl() {
        return marketUrl;
    }
}
