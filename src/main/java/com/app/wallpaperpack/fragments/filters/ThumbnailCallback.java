/*
 * Lets the thumbnail adapter report a tapped filter to its host.
 */
package com.app.wallpaperpack.fragments.filters;

public interface ThumbnailCallback {
    void onThumbnailClick(FiltersFragment.FILTERS filter);
}
