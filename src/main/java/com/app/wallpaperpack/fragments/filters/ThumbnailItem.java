package com.app.wallpaperpack.fragments.filters;

/**
 * One entry of the filter strip: the title shown under the thumbnail and the filter it applies.
 */
public class ThumbnailItem {

    private final String title;
    private final FiltersFragment.FILTERS filter;

    public ThumbnailItem(String title, FiltersFragment.FILTERS filter) {
        this.title = title;
        this.filter = filter;
    }

    public String getTitle() {
        return title;
    }

    public FiltersFragment.FILTERS getFilter() {
        return filter;
    }
}
