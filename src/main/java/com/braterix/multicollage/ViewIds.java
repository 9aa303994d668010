package com.braterix.multicollage;

/**
 * The splash screen's view ids, under the names LaunchActivity looks them up by.
 */
public final class ViewIds {
    public static final int lvsplash = R.id.lvsplash;
    public static final int tvloading = R.id.tvloading;
    public static final int tvtitle = R.id.tvtitle;

    private ViewIds() {
    }
}
