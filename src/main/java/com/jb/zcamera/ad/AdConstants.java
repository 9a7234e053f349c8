package com.jb.zcamera.ad;

/**
 * Names of the ad positions, as the ad statistics report them.
 */
public class AdConstants {

    /** The gallery's pop-up ad. */
    public static final String SCENE = "gallery_prestrain";

    /** The native ads among the store's pages: stickers, themes, PiP and the popular tab. */
    public static final String adKey2 = "store_sticker";
    public static final String adKey3 = "store_theme";
    public static final String adKey4 = "store_pip";
    public static final String adKey7 = "store_popular";

    /** The store's pop-up ad. */
    public static final String PRESTRAIN_ENTRANCE = "store_prestrain";

    /** The full-screen ad after saving or sharing a picture. */
    public static final String SHARE_AD_POSITION = "share";

    /** The ad row among a sticker's recommendations. */
    public static final String STICKER_AD_TAB = "sticker_recommend";

    /** The ad in a sticker pack's details. */
    public static final String STICKER_DETAIL_AD_POSITION = "sticker_detail";

    /** The ad among the recommended sticker packs of a pack's details. */
    public static final String STICKER_RECOMMEND_AD_POSITION = "sticker_recommend";

    /** The ad in the dialog of a downloading filter. */
    public static final String AD_POS_BACKGROUND_FILTER_STORE = "filter_download";

    /** The tab the gallery's exit-ad statistics are filed under. */
    public static final String TAB_GALLERY_EXIT = "gallery_exit";

    /** The tab the lock screen's ad statistics are filed under. */
    public static final String STATISTIC_TAB = "locker";

    /** The lucky wheel opened on leaving the app. */
    public static final String ENTRANCE_PLACEMENT = "lottery_exit";

    /** The lucky wheel opened from the home page. */
    public static final String DEFAULT_PLACEMENT = "lottery";

    /** The ad in the dialog of a downloading sticker pack. */
    public static final String EMOJI_ENTRANCE = "emoji_download";

    /** The statistics position of the ad a filter's details page shows while it unlocks the filter. */
    public static final String DETAIL_AD_POSITION = "filter_detail";

    /** The statistics position of a click on that ad. */
    public static final String DETAIL_AD_CLICK_POSITION = "filter_detail_click";
}
