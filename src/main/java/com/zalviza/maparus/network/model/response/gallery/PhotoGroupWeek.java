/*
 * Groups gallery photos by week and orders the groups; it is a plain holder built in code, not a
 * Realm or Gson type.
 */
package com.zalviza.maparus.network.model.response.gallery;

import com.zalviza.maparus.network.model.response.photo.PhotoGallery;

import org.joda.time.DateTime;

import java.util.List;

/**
 * The gallery photos of one week, from Monday 00:00 to Sunday 23:59:59. Weeks sort newest first.
 */
public class PhotoGroupWeek implements Comparable<PhotoGroupWeek> {
    /**
     * Both bounds are kept as given; nothing here checks that the photos fall inside them.
     */
    private DateTime dateFrom;
    private DateTime dateTo;
    private List<PhotoGallery> photoItems;

    public PhotoGroupWeek(DateTime dateFrom, DateTime dateTo, List<PhotoGallery> photoItems) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.photoItems = photoItems;
    }

    public DateTime getDateFrom() {
        return dateFrom;
    }

    public DateTime getDateTo() {
        return dateTo;
    }

    public List<PhotoGallery> getPhotoItems() {
        return photoItems;
    }

    @Override
    public int compareTo(PhotoGroupWeek other) {
        // The arguments are reversed to sort in descending order. A week starting on the 8th
        // against one starting on the 1st gives a negative result, so the 8th comes first. Equal
        // start dates give 0, and end dates are ignored.
        return other.dateFrom.compareTo(dateFrom);
    }
}
