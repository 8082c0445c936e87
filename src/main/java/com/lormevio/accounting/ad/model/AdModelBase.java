package com.lormevio.accounting.ad.model;

/**
 * Fields every ad has. Ads are parsed with jsoniter from the ad server's JSON (field names as here);
 * startTime/endTime are epoch milliseconds, 0 meaning no limit.
 */
public class AdModelBase {

    private String url;
    private String title;
    private String imageUrl;
    /** Title of the group this ad opens, shown above it by AdThemeTitle */
    private String themeTitle;
    private int sortIndex;
    private long startTime;
    private long endTime;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThemeTitle() {
        return themeTitle;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    /**
     * Whether the ad may be shown now: its start time has passed and its end time has not.
     */
    public boolean isValid() {
        long now = System.currentTimeMillis();
        return now >= startTime && (endTime == 0 || now < endTime);
    }
}
